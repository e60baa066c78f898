/*
 * Retrofit contract for the final order confirmation: every field goes form-encoded in one POST,
 * and the reply is read as Result rows. It depends on an earlier CalculateDiscounts call. For
 * example, a code that call accepted with 0 is posted here as discountresult 0, next to the same
 * discountcode and requestid.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FinalRegistration {
    /**
     * Confirms a pre-registered request. paymenttype is 2 when the ElvonorSara credit is used, else 1;
     * discountresult is the last CalculateDiscounts returnValue; confirm is always true. The last
     * row's returnValue 1 means confirmed, -1 a refused discount (message in stringReturnValue).
     */
    @FormUrlEncoded
    @POST("/api/FinalRegistration")
    Call<List<Result>> sendParameters(
            @Field("requestid") long requestId,
            @Field("paymenttype") int paymentType,
            @Field("discountcode") String discountCode,
            @Field("discountresult") int discountResult,
            @Field("confirm") boolean confirm,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
