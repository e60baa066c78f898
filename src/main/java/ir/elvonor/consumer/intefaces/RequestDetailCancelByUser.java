/*
 * Retrofit service that posts only a request id, with the shared credential fields, to
 * /api/RequestExtDetailCanceledByUser and reads an Order list back.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Order;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestDetailCancelByUser {
    /**
     * Each returned Call executes once; clone() it to send the same request again.
     */
    @FormUrlEncoded
    @POST("/api/RequestExtDetailCanceledByUser")
    Call<List<Order>> sendParameters(
            @Field("requestid") long requestId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
