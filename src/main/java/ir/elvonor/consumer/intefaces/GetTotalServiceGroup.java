/*
 * Retrofit contract that posts a city id and a parent id with the shared credentials and returns
 * ServiceGroup rows. Both ids go as int form fields, and the whole group list arrives in one
 * reply.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.ServiceGroup;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetTotalServiceGroup {
    /**
     * The service groups of a city; callers always send parentid 0.
     */
    @FormUrlEncoded
    @POST("/api/GetTotalServiceGroup")
    Call<List<ServiceGroup>> sendParameters(
            @Field("cityid") int cityId,
            @Field("parentid") int parentId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
