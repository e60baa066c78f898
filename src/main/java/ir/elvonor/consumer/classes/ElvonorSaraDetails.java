/*
 * Carries the credit and discount details of one reply as plain read-only data. Gson fills the
 * four exposed fields by their serialized names, and with no setters or constructor every value
 * comes only from deserialization.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The GetElvonorSaraDetails reply. Serializable because the list travels to ElvonorSaraActivity
 * as elvonorSrarDetailsList.
 */
public class ElvonorSaraDetails implements Serializable {

    /**
     * A long, so credits beyond the int range still fit. A missing key leaves it at 0.
     */
    @Expose
    @SerializedName("elvonorSaraCreditAmount")
    private long elvonorSaraCreditAmount;
    @Expose
    @SerializedName("discountCode")
    private String discountCode;
    @Expose
    @SerializedName("discountExpireDate")
    private String discountExpireDate;
    @Expose
    @SerializedName("firstOperatorTel")
    private String firstOperatorTel;

    public long getElvonorSaraCreditAmount() {
        return elvonorSaraCreditAmount;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public String getDiscountExpireDate() {
        return discountExpireDate;
    }

    public String getFirstOperatorTel() {
        return firstOperatorTel;
    }
}
