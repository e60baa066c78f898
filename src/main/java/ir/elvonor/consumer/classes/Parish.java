/*
 * A plain parish record, filled either by Gson through the exposed fields or by the constructor
 * from a database row. Fields are set once and only read through getters, so both sources yield
 * the same shape.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One parish of the GetDataParish reply, or a row read back from the SQLite Parish table.
 */
public class Parish implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("cityId")
    private int cityId;
    /**
     * Kept as the raw text received; no date parsing happens here.
     */
    @Expose
    @SerializedName("modifiedDate")
    private String modifiedDate;
    /**
     * Latitude and longitude are doubles here, unlike PersonalAddress, which keeps them as
     * strings. A missing key leaves 0.0.
     */
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;

    /**
     * Built from a SQLite Parish row, whose CreatedDate column holds the modifiedDate.
     */
    public Parish(int id, String title, int cityId, String modifiedDate, double latitude, double longitude) {
        this.id = id;
        this.title = title;
        this.cityId = cityId;
        this.modifiedDate = modifiedDate;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCityId() {
        return cityId;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
