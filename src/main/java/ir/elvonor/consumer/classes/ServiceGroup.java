/*
 * A service group record that Gson fills through the exposed fields and that is read through
 * getters. It has no constructor or setters, so every value comes from the reply.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One service group of the GetTotalServiceGroup reply (search suggestions and type-2 banners).
 */
public class ServiceGroup implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * The logo is kept as the text received; no loading happens here.
     */
    @Expose
    @SerializedName("logo")
    private String logo;
    @Expose
    @SerializedName("description")
    private String description;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }
}
