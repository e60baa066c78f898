/*
 * Retrofit service that posts the qalist text, user, mobile, city, service group detail, service
 * type, brand and description to /api/PreRegisterService; the reply is read as an Order list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Order;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PreRegisterService {
    /**
     * qalist is sent as one form value, so any structure inside it must already be serialized by
     * the caller.
     */
    @FormUrlEncoded
    @POST("/api/PreRegisterService")
    Call<List<Order>> sendParameters(
            @Field("qalist") String qalList,
            @Field("userid") long userId,
            @Field("mobile") String mobile,
            @Field("cityid") int cityId,
            @Field("servicegroupdetailid") int servicegroupdetailid,
            @Field("servicetypeid") int serviceTypeId,
            @Field("brandid") int brandId,
            @Field("consumerdescription") String consumerDescription,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
