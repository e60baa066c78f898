/*
 * Gson-mapped user record from the sign-in reply. Account data, credit, city, version-update flags
 * and, on some rows, a menu item's id, title and logo all sit in one flat object. Gson fills each
 * field from its SerializedName key, and the getters return the values unchanged. Absent keys stay
 * zero, false or null, so every flag defaults to off.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Row of the /api/Users reply (UserOperation). Besides the user's own data, rows with a non-zero
 * id carry the items of the user's menu, as in Menu.
 */
public class Users implements Serializable {

    @Expose
    @SerializedName("returnValue")
    private int returnValue;
    @Expose
    @SerializedName("isUserActive")
    private boolean isUserActive;
    @Expose
    @SerializedName("isAllowed")
    private boolean isAllowed;
    /**
     * A long, matching the long userid field posted by GetWarrantyProducts, CancelOrder,
     * GetHasWarranty and the other user-scoped calls.
     */
    @Expose
    @SerializedName("userId")
    private long userId;
    @Expose
    @SerializedName("userName")
    private String userName;
    @Expose
    @SerializedName("firstName")
    private String firstName;
    @Expose
    @SerializedName("lastName")
    private String lastName;
    /**
     * An int, read back from the Intent with getIntExtra.
     */
    @Expose
    @SerializedName("cityId")
    private int cityId;
    @Expose
    @SerializedName("cityTitle")
    private String cityTitle;
    @Expose
    @SerializedName("avatarLogo")
    private String avatarLogo;
    /**
     * A long, read back from the Intent with getLong/getLongExtra.
     */
    @Expose
    @SerializedName("creditAmount")
    private long creditAmount;
    @Expose
    @SerializedName("inCompletePayment")
    private int inCompletePayment;
    /**
     * Menu item id, an int like GetDataMenu's menuid field, and unrelated to userId.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("logo")
    private String logo;
    @Expose
    @SerializedName("isElvonorSaraConsumer")
    private boolean isElvonorSaraConsumer;
    /**
     * Kept as one String exactly as received; nothing here splits it into separate banners.
     */
    @Expose
    @SerializedName("banners")
    private String banners;
    @Expose
    @SerializedName("logesticTell")
    private String logesticTell;
    /**
     * Version-check flags read together with versionName. Both are false when the reply omits
     * them, so a missing key never forces a download.
     */
    @Expose
    @SerializedName("newVersionFirstView")
    private boolean newVersionFirstView;
    @Expose
    @SerializedName("versionName")
    private String versionName;
    @Expose
    @SerializedName("mustDownload")
    private boolean mustDownload;

    public int getReturnValue() {
        return returnValue;
    }

    public boolean isUserActive() {
        return isUserActive;
    }

    public boolean isAllowed() {
        return isAllowed;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityTitle() {
        return cityTitle;
    }

    public String getAvatarLogo() {
        return avatarLogo;
    }

    public long getCreditAmount() {
        return creditAmount;
    }

    public int getInCompletePayment() {
        return inCompletePayment;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isElvonorSaraConsumer() {
        return isElvonorSaraConsumer;
    }

    public String getBanners() {
        return banners;
    }

    public String getLogesticTell() {
        return logesticTell;
    }

    /**
     * Uses a get prefix where isUserActive and isAllowed use is, so callers must use these exact
     * names.
     */
    public boolean getNewVersionFirstView() {
        return newVersionFirstView;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean getMustDownload() {
        return mustDownload;
    }
}
