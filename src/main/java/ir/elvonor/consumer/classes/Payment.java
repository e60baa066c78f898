/*
 * Data holder for one payment record exchanged as JSON through Gson, with each field marked
 * @Expose and mapped to its @SerializedName key, and Java-serializable as a whole. The single
 * constructor sets all seven fields through their setters, so an instance built in code leaves
 * none at a default. Gson instead fills the same fields directly from the JSON keys. No method
 * parses or checks a value.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Payment implements Serializable  {

    @Expose
    @SerializedName("paymentId")
    private long paymentId;
    @Expose
    @SerializedName("returnValue")
    private int returnValue;
    @Expose
    @SerializedName("merchantId")
    private String merchantId;
    /**
     * amount is a long, unlike Order's int price, so values above 2,147,483,647 fit.
     */
    @Expose
    @SerializedName("amount")
    private long amount;
    @Expose
    @SerializedName("authority")
    private String authority;
    @Expose
    @SerializedName("paymentTime")
    private String paymentTime;
    @Expose
    @SerializedName("refId")
    private String refId;
    /**
     * Arguments follow the field order. merchantId, authority, paymentTime and refId are stored as
     * given, so their format is whatever the caller or the JSON supplies.
     */
    public Payment(long paymentId, int returnValue, String merchantId,long amount,String authority,String paymentTime,String refId) {
        this.setPaymentId(paymentId);
        this.setReturnValue(returnValue);
        this.setMerchantId(merchantId);
        this.setAmount(amount);
        this.setAuthority(authority);
        this.setPaymentTime(paymentTime);
        this.setRefId(refId);
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public int getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(int returnValue) {
        this.returnValue = returnValue;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }


    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(String paymentTime) {
        this.paymentTime = paymentTime;
    }

    /**
     * The getters and setters come in a different order from the fields: amount follows
     * paymentTime here but sits before authority among the fields.
     */
    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }
}
