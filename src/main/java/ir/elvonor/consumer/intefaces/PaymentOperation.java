/*
 * Retrofit service that posts a payment record, with ids, total amount, refid, result code and
 * creator, to /api/Payment together with an optype code; the reply is read as a Payment list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Payment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PaymentOperation {

    /**
     * The createdBy key keeps its capital B, unlike the other lowercase keys; form keys are sent
     * exactly as written.
     */
    @FormUrlEncoded
    @POST("/api/Payment")
    Call<List<Payment>> sendParameters(
            @Field("paymentid") long paymentId,
            @Field("userid") long userId,
            @Field("techid") int techId,
            @Field("totalamount") long totalAmount,
            @Field("refid") String refId,
            @Field("resultcode") int resultCode,
            @Field("createdBy") String createdBy,
            @Field("optype") int operationType,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionname);
}
