/*
 * Retrofit service posting userid and a type code to /api/ConsumerExtRequest, reading the reply as
 * an Order list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Order;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SearchOrder {
    /**
     * The type value goes out unchanged as its int text.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerExtRequest")
    Call<List<Order>> sendParameters(
            @Field("userid") long userId,
            @Field("type") int type,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
