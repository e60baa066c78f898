/*
 * Wraps the single returnValue status of a payment confirmation. Gson fills it and getReturnValue
 * returns it; an absent key also reads as 0.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result row of RequestConfirmAmount: 1 = paid now, 0 = already paid.
 */
public class UserPaymentResult implements Serializable {

    @Expose
    @SerializedName("returnValue")
    private int returnValue;

    public int getReturnValue() {
        return returnValue;
    }
}
