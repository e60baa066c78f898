/*
 * Retrofit contract that posts an int cityid with the shared credentials and returns that city's
 * Parish rows. The address flow lists these rows before it opens the map.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Parish;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetDataParish {
    /**
     * The parishes of one city.
     */
    @FormUrlEncoded
    @POST("/api/GetDataParish")
    Call<List<Parish>> sendParameters(
            @Field("cityid") int cityId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
