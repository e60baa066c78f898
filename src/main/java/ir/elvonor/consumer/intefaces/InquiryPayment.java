/*
 * Retrofit service posting a form-encoded payment inquiry to /api/InquiryPayment; each argument
 * becomes the form field named in its annotation, and the reply is read as a Payment list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Payment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InquiryPayment {

    /**
     * A leading slash makes the path resolve against the base URL's host, replacing any path the
     * base URL carries.
     */
    @FormUrlEncoded
    @POST("/api/InquiryPayment")
    Call<List<Payment>> sendParameters(
            @Field("userid") long userId,
            @Field("techid") int techId,
            @Field("amount") long amount,
            @Field("merchantid") String merchantId,
            @Field("authority") String authority,
            @Field("optype") int operationType,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionname);
}
