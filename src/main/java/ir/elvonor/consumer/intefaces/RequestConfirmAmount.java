/*
 * Retrofit service posting a request id, payment id and final price to
 * /api/ConsumerConfirmationOfAmount, reading the reply as a UserPaymentResult list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.UserPaymentResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestConfirmAmount {
    /**
     * paymentid and finalprice are int here, so values above 2147483647 cannot be passed.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerConfirmationOfAmount")
    Call<List<UserPaymentResult>> sendParameters(
            @Field("requestid") long requestId,
            @Field("paymentid") int paymentId,
            @Field("finalprice") int finalPrice,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
