/*
 * Retrofit contract that posts the long userid and returns membership detail rows parsed by Gson.
 * The credit, code and expiry in those rows are what the membership screen opened from the account
 * page shows.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.ElvonorSaraDetails;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetElvonorSaraDetails {
    /**
     * The user's ElvonorSara credit, discount code and support number.
     */
    @FormUrlEncoded
    @POST("/api/GetElvonorSaraDetails")
    Call<List<ElvonorSaraDetails>> sendParameters(
            @Field("userid") long userId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
