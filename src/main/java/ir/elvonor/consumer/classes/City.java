/*
 * Gson model of one city row, with its id, title, province id and modification date.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One city of the GetDataCity reply; StartActivity also writes the rows to the SQLite City table.
 */
public class City implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("provinceId")
    private int provinceId;
    /**
     * The date is kept as the raw string from the JSON and is not parsed here.
     */
    @Expose
    @SerializedName("modifiedDate")
    private String modifiedDate;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }
}
