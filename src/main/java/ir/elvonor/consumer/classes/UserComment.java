/*
 * Gson-mapped rating row. Name, avatar, text and score are filled from the reply keys and read
 * back through getters, with no check on range or null.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One rating of the CustomerRatingsAndComments reply; score is 0 to 100.
 */
public class UserComment implements Serializable {

    @Expose
    @SerializedName("avatarLogo")
    private String avatarLogo;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Same 0 to 100 scale as Technician.technicianScore.
     */
    @Expose
    @SerializedName("score")
    private int score;

    public String getAvatarLogo() {
        return avatarLogo;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getScore() {
        return score;
    }
}
