/*
 * Retrofit contract that returns the City list with no filter. The int cityid field of
 * GetDataParish, GetTotalServiceGroup and GetDataMenu is what ties those later calls to one chosen
 * city.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.City;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetDataCity {
    /**
     * Every city; only the credentials are sent.
     */
    @FormUrlEncoded
    @POST("/api/GetDataCity")
    Call<List<City>> sendParameters(
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
