/*
 * Retrofit service identical in fields and reply type to RequestDetailCancelByUser but posting to
 * /api/RequestExtDetailDone.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Order;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestDetailDone {
    /**
     * requestid is a long, written in plain decimal form in the body.
     */
    @FormUrlEncoded
    @POST("/api/RequestExtDetailDone")
    Call<List<Order>> sendParameters(
            @Field("requestid") long requestId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
