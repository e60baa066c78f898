/*
 * A read-only tariff row that Gson fills through the exposed fields. All four values are strings,
 * so any formatting or digit checks happen in the code that shows them.
 */
package ir.elvonor.consumer.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One tariff row of the TechnicianServicePrice reply. Serializable because the list travels to
 * ServiceTariffActivity as ServicePriceList.
 */
public class ServicePrice implements Serializable {

    @Expose
    @SerializedName("repairTitle")
    private String repairTitle;
    /**
     * A string: all digits is an amount in toman, anything else is shown as text.
     */
    @Expose
    @SerializedName("price")
    private String price;
    /**
     * unitPrice is text as well, and nothing here ties it to price.
     */
    @Expose
    @SerializedName("unitPrice")
    private String unitPrice;
    @Expose
    @SerializedName("description")
    private String description;

    public String getRepairTitle() {
        return repairTitle;
    }

    public String getPrice() {
        return price;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getDescription() {
        return description;
    }
}
