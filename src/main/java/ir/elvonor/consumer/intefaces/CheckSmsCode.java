/*
 * Retrofit contract that posts an SMS code and the mobile it was sent to, with the shared
 * credentials, and receives Result rows. The code is sent as a String, so leading zeros are kept.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CheckSmsCode {
    /**
     * Checks the SMS code sent to mobile. The last row's returnValue 1 means the code is right.
     */
    @FormUrlEncoded
    @POST("/api/CheckSmsCode")
    Call<List<Result>> sendParameters(
            @Field("code") String code,
            @Field("mobile") String mobile,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
