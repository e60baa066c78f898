/*
 * Data holder for one menu entry read from or written to JSON with Gson. Every field carries
 * @Expose and a @SerializedName key, so Gson maps each field to that key even when it is set to
 * skip fields without @Expose. An instance comes either from Gson, which fills the fields by
 * reflection without running the constructor or setters, or from the constructor, which passes
 * each argument through its setter. No method checks or derives a value; the setters only assign.
 * Serializable lets a whole instance be written out as Java bytes.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * id, level, serviceGroupid, returnValue and parentId are Integer and can hold null when the JSON
 * omits the key or carries null. The primitive fields fall back to 0 or false instead.
 */
public class Menu implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("level")
    private Integer level;
    /**
     * The JSON key is serviceGroupid with a lower-case i, while the getter and setter are spelled
     * ServiceGroupId. Renaming the field is harmless, but changing the key string stops that value
     * from being read.
     */
    @Expose
    @SerializedName("serviceGroupid")
    private Integer serviceGroupid;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("logo")
    private String logo;
    /**
     * The constructor never sets returnValue, so an object built by it keeps null here until
     * setReturnValue is called or Gson fills it.
     */
    @Expose
    @SerializedName("returnValue")
    private Integer returnValue;
    @Expose
    @SerializedName("banners")
    private String banners;
    @Expose
    @SerializedName("parentId")
    private Integer parentId;
    @Expose
    @SerializedName("logesticTell")
    private String logesticTell;
    @Expose
    @SerializedName("isLast")
    private boolean isLast;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("pic")
    private String pic;
    @Expose
    @SerializedName("versionName")
    private String versionName;
    @Expose
    @SerializedName("avatarLogo")
    private String avatarLogo;
    @Expose
    @SerializedName("creditAmount")
    private long creditAmount;
    @Expose
    @SerializedName("mustDownload")
    private boolean mustDownload;
    @Expose
    @SerializedName("userLock")
    private boolean userLock;
    @Expose
    @SerializedName("newVersionFirstView")
    private boolean newVersionFirstView;
    /**
     * cityId is a primitive int while its getter and setter use Integer. The getter boxes the
     * value, and setCityId unboxes it, so passing null throws NullPointerException.
     */
    @Expose
    @SerializedName("cityId")
    private int cityId;
    @Expose
    @SerializedName("cityTitle")
    private String cityTitle;
    @Expose
    @SerializedName("isElvonorSaraConsumer")
    private boolean isElvonorSaraConsumer;

    /**
     * serviceGroupId and parentId arrive as int and are boxed into the Integer fields, so this
     * path never stores null in them. decriprion is stored in description through setDecription.
     * Since the setters only assign, the order of the calls has no effect.
     */
    public Menu(Integer id, Integer level, int serviceGroupId, String title, String logo, String banners, int parentId, String logesticTell, boolean isLast, String decriprion, String pic, String versionName, String avatarLogo, long creditAmount, boolean mustDownload, boolean userLock, boolean newVersionFirstView, int cityId, String cityTitle, boolean isElvonorSaraConsumer) {
        this.setId(id);
        this.setLevel(level);
        this.setServiceGroupId(serviceGroupId);
        this.setTitle(title);
        this.setLogo(logo);
        this.setBanners(banners);
        this.setParentId(parentId);
        this.setLogesticTell(logesticTell);
        this.setIsLast(isLast);
        this.setDecription(decriprion);
        this.setPic(pic);
        this.setVersionName(versionName);
        this.setAvatarLogo(avatarLogo);
        this.setCreditAmount(creditAmount);
        this.setMustDownload(mustDownload);
        this.setUserLock(userLock);
        this.setNewVersionFirstView(newVersionFirstView);
        this.setCityId(cityId);
        this.setCityTitle(cityTitle);
        this.setElvonorSaraConsumer(isElvonorSaraConsumer);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getServiceGroupId() {
        return serviceGroupid;
    }

    public void setServiceGroupId(Integer serviceGroupid) {
        this.serviceGroupid = serviceGroupid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Integer returnValue) {
        this.returnValue = returnValue;
    }

    public String getBanners() {
        return banners;
    }

    public void setBanners(String banners) {
        this.banners = banners;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getLogesticTell() {
        return logesticTell;
    }

    public void setLogesticTell(String logesticTell) {
        this.logesticTell = logesticTell;
    }

    public boolean getIsLast() {
        return isLast;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    /**
     * Spelled Decription, but reads and writes the description field, whose JSON key is
     * description.
     */
    public String getDecription() {
        return description;
    }

    public void setDecription(String decripton) {
        this.description = decripton;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAvatarLogo() {
        return avatarLogo;
    }

    public void setAvatarLogo(String avatarLogo) {
        this.avatarLogo = avatarLogo;
    }

    public long getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(long creditAmount) {
        this.creditAmount = creditAmount;
    }

    public boolean getMustDownload() {
        return mustDownload;
    }

    public void setMustDownload(boolean mustDownload) {
        this.mustDownload = mustDownload;
    }

    public boolean getUserLock() {
        return userLock;
    }

    public void setUserLock(boolean userLock) {
        this.userLock = userLock;
    }

    public boolean getNewVersionFirstView() {
        return newVersionFirstView;
    }

    public void setNewVersionFirstView(boolean newVersionFirstView) {
        this.newVersionFirstView = newVersionFirstView;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getCityTitle() {
        return cityTitle;
    }

    public void setCityTitle(String cityTitle) {
        this.cityTitle = cityTitle;
    }

    /**
     * The getter is named isElvonorSaraConsumer, unlike getIsLast and getMustDownload for the
     * other booleans, and its setter drops the is prefix.
     */
    public boolean isElvonorSaraConsumer() {
        return isElvonorSaraConsumer;
    }

    public void setElvonorSaraConsumer(boolean elvonorSaraConsumer) {
        isElvonorSaraConsumer = elvonorSaraConsumer;
    }
}
