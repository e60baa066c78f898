/*
 * Carries one consumer invoice: who placed it, the request number and technician, address, dates
 * and payment type as strings, and the money parts (wage, consumables, transportation, other cost,
 * discount and final price) as ints. It is Serializable, so it can be passed whole, and Gson maps
 * each field to the JSON key given in @SerializedName. The class does no arithmetic. finalPrice is
 * stored as given and is never checked against the other amounts.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumerFactor implements Serializable {
    @SerializedName("consumerName")
    @Expose
    private String consumerName;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("serviceGroupDetailTitle")
    @Expose
    private String serviceGroupDetailTitle;
    @SerializedName("requestNo")
    @Expose
    private String requestNo;
    @SerializedName("technicianName")
    @Expose
    private String technicianName;
    @SerializedName("addressTxt")
    @Expose
    private String addressTxt;
    /**
     * Dates are kept as the raw strings received. No parsing or format check is done.
     */
    @SerializedName("requestDate")
    @Expose
    private String requestDate;
    /**
     * Payment type is free text. Nothing here limits it to a fixed set of values.
     */
    @SerializedName("paymentType")
    @Expose
    private String paymentType;
    @SerializedName("createDate")
    @Expose
    private String createDate;
    /**
     * Each money amount is an int, so it holds at most 2,147,483,647.
     */
    @SerializedName("otherCost")
    @Expose
    private int otherCost;
    @SerializedName("technicianDescription")
    @Expose
    private String technicianDescription;
    @SerializedName("discountPrice")
    @Expose
    private int discountPrice;
    @SerializedName("finalPrice")
    @Expose
    private int finalPrice;
    @SerializedName("transportationCost")
    @Expose
    private int transportationCost;
    @SerializedName("consumablesPriceInConsumerInvoice")
    @Expose
    private int consumablesPriceInConsumerInvoice;
    @SerializedName("wage")
    @Expose
    private int wage;

    /**
     * The argument order differs from the field order. addressTxt comes third, and the amounts run
     * wage, consumablesPriceInConsumerInvoice, transportationCost, otherCost, then
     * technicianDescription, discountPrice, finalPrice. With this many ints side by side, a
     * swapped pair still compiles. The setters run in yet another order, which does no harm
     * because each touches only its own field.
     */
    public ConsumerFactor(String consumerName, String mobile, String addressTxt, String serviceGroupDetailTitle, String requestNo, String technicianName, String requestDate, String paymentType, String createDate, int wage, int consumablesPriceInConsumerInvoice, int transportationCost, int otherCost, String technicianDescription, int discountPrice, int finalPrice) {
        setConsumerName(consumerName);
        setMobile(mobile);
        setAddressTxt(addressTxt);
        setServiceGroupDetailTitle(serviceGroupDetailTitle);
        setRequestNo(requestNo);
        setTechnicianName(technicianName);
        setRequestDate(requestDate);
        setPaymentType(paymentType);
        setCreateDate(createDate);
        setOtherCost(otherCost);
        setTechnicianDescription(technicianDescription);
        setDiscountPrice(discountPrice);
        setFinalPrice(finalPrice);
        setTransportationCost(transportationCost);
        setWage(wage);
        setConsumablesPriceInConsumerInvoice(consumablesPriceInConsumerInvoice);
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddressTxt() {
        return addressTxt;
    }

    public void setAddressTxt(String addressTxt) {
        this.addressTxt = addressTxt;
    }

    public String getServiceGroupDetailTitle() {
        return serviceGroupDetailTitle;
    }

    public void setServiceGroupDetailTitle(String serviceGroupDetailTitle) {
        this.serviceGroupDetailTitle = serviceGroupDetailTitle;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public void setTechnicianName(String technicianName) {
        this.technicianName = technicianName;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Boxes the int field, so the result is never null.
     */
    public Integer getOtherCost() {
        return otherCost;
    }

    /**
     * Takes an Integer but stores it in an int field, so passing null throws NullPointerException
     * on unboxing. The same holds for setDiscountPrice and setFinalPrice.
     */
    public void setOtherCost(Integer otherCost) {
        this.otherCost = otherCost;
    }

    public String getTechnicianDescription() {
        return technicianDescription;
    }

    public void setTechnicianDescription(String technicianDescription) {
        this.technicianDescription = technicianDescription;
    }

    public Integer getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Integer discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Integer getFinalPrice() {
        return finalPrice;
    }

    public void setFinalPrice(Integer finalPrice) {
        this.finalPrice = finalPrice;
    }

    /**
     * Unlike the three Integer accessors above, this accessor and the remaining amount accessors
     * use int directly.
     */
    public int getTransportationCost() {
        return transportationCost;
    }

    public void setTransportationCost(int transportationCost) {
        this.transportationCost = transportationCost;
    }

    public int getConsumablesPriceInConsumerInvoice() {
        return consumablesPriceInConsumerInvoice;
    }

    public void setConsumablesPriceInConsumerInvoice(int consumablesPriceInConsumerInvoice) {
        this.consumablesPriceInConsumerInvoice = consumablesPriceInConsumerInvoice;
    }

    public int getWage() {
        return wage;
    }

    public void setWage(int wage) {
        this.wage = wage;
    }
}
