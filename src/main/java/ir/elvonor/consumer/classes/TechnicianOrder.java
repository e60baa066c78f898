/*
 * Gson-mapped offer of one technician for a request. Fields are filled by their SerializedName
 * keys and exposed through plain getters, with no logic or checks, so an absent key leaves zero or
 * null. The keys differ from Technician's, for example technicianName against techName, so the two
 * models are not interchangeable.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One technician's offer of the RequestTechnicians reply. Serializable because the list travels
 * as TechnicianOrderList.
 */
public class TechnicianOrder implements Serializable {

    /**
     * Offer row id; it sits apart from the technician data that CustomerRatingsAndComments reads
     * by technicianid.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("technicianName")
    private String technicianName;
    @Expose
    @SerializedName("techPic")
    private String techPic;
    @Expose
    @SerializedName("technicianScore")
    private int technicianScore;
    @Expose
    @SerializedName("priceType")
    private int priceType;
    /**
     * An int amount, unlike the long credit amounts carried by Users and Technician.
     */
    @Expose
    @SerializedName("proposedPrice")
    private int proposedPrice;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("technicianDesc")
    private String technicianDesc;

    public int getId() {
        return id;
    }

    public String getTechnicianName() {
        return technicianName;
    }

    public String getTechPic() {
        return techPic;
    }

    public int getTechnicianScore() {
        return technicianScore;
    }

    public int getPriceType() {
        return priceType;
    }

    public int getProposedPrice() {
        return proposedPrice;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTechnicianDesc() {
        return technicianDesc;
    }
}
