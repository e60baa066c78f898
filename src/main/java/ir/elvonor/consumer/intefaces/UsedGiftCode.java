/*
 * Retrofit service posting a user id, gift code and city id to /api/UsedGiftCode, reading the
 * reply as a Result list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UsedGiftCode {
    /**
     * A null giftCode is omitted from the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("/api/UsedGiftCode")
    Call<List<Result>> sendParameters(
            @Field("userid") long userId,
            @Field("giftcode") String giftCode,
            @Field("cityid") int cityId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
