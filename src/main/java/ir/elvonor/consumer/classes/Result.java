package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Generic result row of many endpoints: returnValue is the status code, stringReturnValue a
 * message or, for UsedGiftCode, the credited amount in digits.
 */
public class Result implements Serializable {

    @Expose
    @SerializedName("returnValue")
    private long returnValue;
    @Expose
    @SerializedName("stringReturnValue")
    private String stringReturnValue;

    public long getReturnValue() {
        return returnValue;
    }

    public String getStringReturnValue() {
        return stringReturnValue;
    }
}
