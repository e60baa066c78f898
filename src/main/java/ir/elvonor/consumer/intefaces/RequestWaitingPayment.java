/*
 * Retrofit service posting a request id to /api/RequestExtDetailWaitingPayment; unlike the other
 * request-detail calls, it reads the reply as a Technician list, not Order.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Technician;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestWaitingPayment {
    @FormUrlEncoded
    @POST("/api/RequestExtDetailWaitingPayment")
    Call<List<Technician>> sendParameters(
            @Field("requestid") long requestId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
