/*
 * Retrofit service posting the full user profile field set, with optype, to /api/Users, the same
 * endpoint as UserOperation, but reading the reply as an Avatar list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Avatar;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserAvatar {

    /**
     * tokenKey precedes packageName and versionCode here, while UserOperation takes tokenKey last;
     * arguments bind by position, so each interface's own order must be followed.
     */
    @FormUrlEncoded
    @POST("/api/Users")
    Call<List<Avatar>> sendParameters(
            @Field("optype") int optype,
            @Field("userid") long userid,
            @Field("mobile") String mobile,
            @Field("firstname") String firstName,
            @Field("lastname") String lastName,
            @Field("cityid") int cityId,
            @Field("email") String email,
            @Field("birthdate") String birthDate,
            @Field("gender") boolean gender,
            @Field("avatarid") int avatarId,
            @Field("tokenkey") String tokenKey,
            @Field("packagename") String packageName,
            @Field("versioncode") int versionCode,
            @Field("username") String userName,
            @Field("password") String password,
            @Field("connectionname") String connectionName);


}
