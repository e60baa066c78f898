/*
 * Retrofit service posting a form-encoded inquiry to /api/InquiryPaymentMellat, identified by
 * refid and paymentid rather than the merchantid and authority that InquiryPayment sends; the
 * reply is read as a Payment list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Payment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface InquiryPaymentMellat {
    /**
     * Null String arguments are left out of the form body rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/api/InquiryPaymentMellat")
    Call<List<Payment>> sendParameters(
            @Field("userid") long userId,
            @Field("techid") int techId,
            @Field("amount") long amount,
            @Field("refid") String refId,
            @Field("paymentid") long paymentId,
            @Field("optype") int operationType,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
