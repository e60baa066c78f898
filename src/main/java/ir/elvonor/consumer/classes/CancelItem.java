/*
 * Gson model of one cancel reason: its numeric id and the title shown to the user.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One cancel reason of the ConsumerCancelItem reply. The ids of the ticked reasons are joined
 * with commas and sent to CancelOrder.
 */
public class CancelItem implements Serializable {

    /**
     * A missing id stays 0, and that 0 would be sent among the joined ids.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
