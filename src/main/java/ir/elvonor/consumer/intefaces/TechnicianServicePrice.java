/*
 * Retrofit service posting request, technician and service group detail ids with an optype code to
 * /api/PriceOfService, reading a ServicePrice list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.ServicePrice;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TechnicianServicePrice {
    /**
     * The parameter named type fills the optype key; the key, not the parameter name, is what the
     * server receives.
     */
    @FormUrlEncoded
    @POST("/api/PriceOfService")
    Call<List<ServicePrice>> sendParameters(
            @Field("requestid") long requestId,
            @Field("technicianid") int technicianId,
            @Field("servicegroupdetailid") int servicegroupdetailid,
            @Field("optype") int type,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
