/*
 * Retrofit contract that fetches the CancelItem reasons a user picks from; the ids of the chosen
 * reasons are what CancelOrder's cancelitemids field carries.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.CancelItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ConsumerCancelItem {
    /**
     * The list of cancel reasons; only the credentials are sent.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerCancelItem")
    Call<List<CancelItem>> sendParameters(
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
