/*
 * Carries one account transaction for Gson: amount, type, date, reference number and remaining
 * amount. It is Serializable, so it can be passed whole between components. It does no
 * calculation; remainAmount is stored exactly as given.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumerTransaction implements Serializable {
    /**
     * Amounts are long, so values beyond the int range fit.
     */
    @SerializedName("transactionAmount")
    @Expose
    private long transactionAmount;
    @SerializedName("transactionType")
    @Expose
    private String transactionType;
    @SerializedName("transactionDate")
    @Expose
    private String transactionDate;
    /**
     * Gson matches this key exactly, so the string must stay as written even if the field is
     * renamed.
     */
    @SerializedName("refrenceNo")
    @Expose
    private String refrenceNo;
    @SerializedName("remainAmount")
    @Expose
    private long remainAmount;

    /**
     * The two long parameters come first and last, so swapping transactionAmount and remainAmount
     * still compiles.
     */
    public ConsumerTransaction(long transactionAmount, String transactionType, String transactionDate, String refrenceNo, long remainAmount) {
        setTransactionAmount(transactionAmount);
        setTransactionType(transactionType);
        setTransactionDate(transactionDate);
        setRefrenceNo(refrenceNo);
        setRemainAmount(remainAmount);
    }

    public long getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(long transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getRefrenceNo() {
        return refrenceNo;
    }

    public void setRefrenceNo(String refrenceNo) {
        this.refrenceNo = refrenceNo;
    }

    public long getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(long remainAmount) {
        this.remainAmount = remainAmount;
    }

}
