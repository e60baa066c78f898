/*
 * Retrofit service that fetches order detail by posting requestno and statusid, plus the username,
 * password and connectionname sent with every request here, to /api/ConsumerExtRequestDetail.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Order;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface OrderDetail {
    /**
     * The returned Call sends nothing until execute() or enqueue() is invoked, and each Call
     * instance runs only once.
     */
    @FormUrlEncoded
    @POST("/api/ConsumerExtRequestDetail")
    Call<List<Order>> sendParameters(
            @Field("requestno") String requestId,
            @Field("statusid") int statusId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
