/*
 * Retrofit service posting an emergency call, with optype, mobile, user id, a type code and
 * description, to /api/EmergencyCall, reading a Result list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestEmergency {
    /**
     * optype and type are separate form keys, each sent as its int value.
     */
    @FormUrlEncoded
    @POST("/api/EmergencyCall")
    Call<List<Result>> sendParameters(
            @Field("optype") int opType,
            @Field("mobile") String mobile,
            @Field("userid") long userId,
            @Field("type") int type,
            @Field("description") String description,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
