/*
 * A read-only address record. Gson fills the exposed fields, nothing here sets or validates them,
 * and the getters return them unchanged, including the location kept as text.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved address of the PersonalAddressOperation reply; the first row's returnValue is the
 * status of the operation. Serializable because the list travels as personalAddressList.
 */
public class PersonalAddress implements Serializable {

    /**
     * An int status. Gson leaves it at 0 when the key is absent, so callers cannot tell an absent
     * status from a 0 status.
     */
    @Expose
    @SerializedName("returnValue")
    private int returnValue;
    /**
     * A long, so server ids beyond the int range still fit.
     */
    @Expose
    @SerializedName("personalAddressId")
    private long personalAddressId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("cityTitle")
    private String cityTitle;
    @Expose
    @SerializedName("parishTitle")
    private String parishTitle;
    @Expose
    @SerializedName("address")
    private String address;
    /**
     * Kept as text, so a leading zero of a phone number is not lost.
     */
    @Expose
    @SerializedName("homeTel")
    private String homeTel;
    /**
     * Latitude and longitude are strings ("0" = no stored location); callers parse them
     * and compare them with the String extras MapsActivity returns.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;

    public int getReturnValue() {
        return returnValue;
    }

    public long getPersonalAddressId() {
        return personalAddressId;
    }

    public String getTitle() {
        return title;
    }

    public String getCityTitle() {
        return cityTitle;
    }

    public String getParishTitle() {
        return parishTitle;
    }

    public String getAddress() {
        return address;
    }

    public String getHomeTel() {
        return homeTel;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
