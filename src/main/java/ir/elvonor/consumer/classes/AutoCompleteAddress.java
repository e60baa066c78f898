/*
 * Wraps a list of Address entries, storing and returning the caller's list itself rather than a
 * copy.
 */
package ir.elvonor.consumer.classes;

import java.util.ArrayList;

public class AutoCompleteAddress {
    private ArrayList<Address> value;

    public AutoCompleteAddress(ArrayList<Address> Value) {
        setValue(Value);
    }

    public ArrayList<Address> getValue() {
        return value;
    }

    public void setValue(ArrayList<Address> value) {
        this.value = value;
    }
}
