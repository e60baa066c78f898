/*
 * Retrofit contract that fetches the invoice of one request by its long requestid, the same id
 * CalculateDiscounts and FinalRegistration take. It returns ConsumerFactor rows parsed by Gson.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.ConsumerFactor;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConsumerFactorView {
    /**
     * The invoice of a request; callers use the first row only.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerFactorView")
    Call<List<ConsumerFactor>> sendParameters(
            @Field("requestid") long requestId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
