/*
 * Retrofit contract that posts the long userid with the shared credentials and receives
 * ConsumerTransaction rows parsed by Gson. No paging field is sent, so each call asks for the
 * whole list in one response.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.ConsumerTransaction;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetDataConsumerTransaction {
    /**
     * The user's wallet transactions.
     */
    @FormUrlEncoded
    @POST("/api/GetDataConsumerTransaction")
    Call<List<ConsumerTransaction>> sendParameters(
            @Field("userid") long userId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
