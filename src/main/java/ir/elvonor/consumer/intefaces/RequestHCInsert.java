/*
 * Retrofit service posting a score and description for a request, with a type id, to
 * /api/RequestHCInsert and reading a Result list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestHCInsert {
    /**
     * score is a float sent through its string form, so 4.5f goes out as 4.5.
     */
    @FormUrlEncoded
    @POST("/api/RequestHCInsert")
    Call<List<Result>> sendParameters(
            @Field("requestid") long requestId,
            @Field("typeid") int typeId,
            @Field("score") float score,
            @Field("description") String description,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
