/*
 * Retrofit service posting a user's profile, token key, package name, version code and optype to
 * /api/Users, reading the reply as a Users list; UserAvatar posts the same keys to the same path
 * but expects Avatar entries.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Users;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserOperation {

    /**
     * gender is a boolean sent as true or false, and birthdate is passed through as the caller's
     * String with no date formatting; null Strings such as email are omitted from the body.
     */
    @FormUrlEncoded
    @POST("/api/Users")
    Call<List<Users>> sendParameters(@Field("optype") int optype,
                                     @Field("userid") long userid,
                                     @Field("mobile") String mobile,
                                     @Field("firstname") String firstName,
                                     @Field("lastname") String lastName,
                                     @Field("cityid") int cityId,
                                     @Field("email") String email,
                                     @Field("birthdate") String birthDate,
                                     @Field("gender") boolean gender,
                                     @Field("avatarid") int avatarId,
                                     @Field("packagename") String packageName,
                                     @Field("versioncode") int versionCode,
                                     @Field("tokenkey") String tokenKey,
                                     @Field("username") String username,
                                     @Field("password") String password,
                                     @Field("connectionname") String connectionName);
}
