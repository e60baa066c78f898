/*
 * Gson-mapped technician record. Each field is filled from the JSON key named in its
 * SerializedName, and the getters hand the values to the screens unchanged. Nothing here computes
 * or checks a value, so a key missing from the reply leaves its field at the Java default: zero,
 * false or null. Callers therefore have to treat an empty name, picture or mobile as possible.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Technician row of the TechnicianProfile and RequestWaitingPayment replies. Serializable because
 * the list travels as TechnicianList.
 */
public class Technician implements Serializable {

    /**
     * Technician id, an int like the technicianid field that CustomerRatingsAndComments posts to
     * fetch this technician's comments.
     */
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * Stored as "first_last".
     */
    @Expose
    @SerializedName("techName")
    private String techName;
    @Expose
    @SerializedName("techPic")
    private String techPic;
    /**
     * 0 to 100; callers divide by 20 for stars.
     */
    @Expose
    @SerializedName("technicianScore")
    private int technicianScore;
    /**
     * An int: callers pass it where an int amount is expected.
     */
    @Expose
    @SerializedName("suggestedCost")
    private int suggestedCost;
    /**
     * A long, the same width as creditAmount in Users, while suggestedCost beside it stays an int.
     */
    @Expose
    @SerializedName("userCreditAmount")
    private long userCreditAmount;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("biography")
    private String biography;
    @Expose
    @SerializedName("proficiency")
    private String proficiency;
    @Expose
    @SerializedName("commentsQty")
    private int commentsQty;
    @Expose
    @SerializedName("successTaskQty")
    private int successTaskQty;

    public int getId() {
        return id;
    }

    public String getTechName() {
        return techName;
    }

    public String getTechPic() {
        return techPic;
    }

    /**
     * Raw 0 to 100 value; at the caller, 80 becomes 80 / 20 = 4 stars and 50 becomes 2 because the
     * division is integer division.
     */
    public int getTechnicianScore() {
        return technicianScore;
    }

    public int getSuggestedCost() {
        return suggestedCost;
    }

    public long getUserCreditAmount() {
        return userCreditAmount;
    }

    /**
     * Reads the mobile field despite the spelling; the wire key is "mobile".
     */
    public String getMoblie() {
        return mobile;
    }

    public String getBiography() {
        return biography;
    }

    public String getProficiency() {
        return proficiency;
    }

    public int getCommentsQty() {
        return commentsQty;
    }

    public int getSuccessTaskQty() {
        return successTaskQty;
    }
}
