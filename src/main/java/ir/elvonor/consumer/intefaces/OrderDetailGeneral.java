/*
 * Retrofit service with the same five form fields and Order list reply as OrderDetail, but posting
 * to /api/ConsumerExtRequestDetailGeneral.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Order;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OrderDetailGeneral {
    /**
     * statusid is a primitive int, so it is always sent, while null Strings are omitted.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerExtRequestDetailGeneral")
    Call<List<Order>> sendParameters(
            @Field("requestno") String requestId,
            @Field("statusid") int statusId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
