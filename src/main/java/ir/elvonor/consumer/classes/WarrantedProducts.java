/*
 * Gson-mapped warranty record: type, validity, product, brand, model, serial and end date are
 * filled from the reply keys and returned unchanged. Type and validity stay ints, so callers
 * compare them against the codes named in the class comment. An absent key gives 0, which matches
 * neither type and counts as not in force.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One product of the GetWarrantyProducts reply (warrantyTypeId 1 gold, 2 silver; isValid 1 = in
 * force). Serializable because the list travels as warrantedProductsList.
 */
public class WarrantedProducts implements Serializable {

    @Expose
    @SerializedName("warrantyTypeId")
    private int warrantyTypeId;
    @Expose
    @SerializedName("isValid")
    private int isValid;
    @Expose
    @SerializedName("productTitle")
    private String productTitle;
    @Expose
    @SerializedName("brandTitle")
    private String brandTitle;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("serial")
    private String serial;
    /**
     * Kept as text exactly as sent; nothing here parses or compares the date.
     */
    @Expose
    @SerializedName("endDate")
    private String endDate;

    public int getWarrantyTypeId() {
        return warrantyTypeId;
    }

    public int getIsValid() {
        return isValid;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getBrandTitle() {
        return brandTitle;
    }

    public String getModel() {
        return model;
    }

    public String getSerial() {
        return serial;
    }

    public String getEndDate() {
        return endDate;
    }
}
