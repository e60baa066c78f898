/*
 * Retrofit contract that cancels a request by requestno, a String, unlike the long requestid used
 * elsewhere. The reasons come from ConsumerCancelItem and are sent joined by commas; for example,
 * ids 3 and 7 go out as "3,7". The reply is a Result list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CancelOrder {
    /**
     * Cancels a request; cancelitemids is the comma-joined ids of the chosen CancelItem reasons.
     * The last row's returnValue 1 means cancelled.
     */
    @FormUrlEncoded
    @POST("/api/CancelOrder")
    Call<List<Result>> sendParameters(
            @Field("requestno") String requestNo,
            @Field("cancelitemids") String cancelItemIds,
            @Field("userid") long userId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
