/*
 * Gson model for one row of the avatar replies. Gson fills the fields from JSON by name, and the
 * app only reads them through the getters.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Row of the avatar replies of /api/Users (UserAvatar): one avatar to choose from (avatarId,
 * avatarLogo), or the result of setting one (returnValue 1 = changed, with the new avatarLogo).
 */
public class Avatar implements Serializable {

    /**
     * A key missing from the JSON leaves an int at 0 and a String at null. A missing returnValue
     * therefore counts as not changed, and a missing avatarLogo shows the default image.
     */
    @Expose
    @SerializedName("returnValue")
    private int returnValue;
    @Expose
    @SerializedName("avatarId")
    private int avatarId;
    @Expose
    @SerializedName("avatarLogo")
    private String avatarLogo;

    public int getReturnValue() {
        return returnValue;
    }

    public int getAvatarId() {
        return avatarId;
    }

    public String getAvatarLogo() {
        return avatarLogo;
    }
}
