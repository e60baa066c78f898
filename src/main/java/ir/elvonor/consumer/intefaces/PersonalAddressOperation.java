/*
 * Retrofit service posting one personal address, with its id, phone, title, text, default flag,
 * city, parish and coordinates, to /api/PersonalAddress along with an optype code; the reply is
 * read as a PersonalAddress list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.PersonalAddress;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PersonalAddressOperation {

    /**
     * isdefault is sent as the text true or false, and latitude and longitude travel as the
     * caller's Strings with no numeric formatting.
     */
    @FormUrlEncoded
    @POST("/api/PersonalAddress")
    Call<List<PersonalAddress>> sendParameters(
            @Field("optype") int operationType,
            @Field("userid") long userId,
            @Field("personaladdressid") long personalAddressId,
            @Field("hometel") String homeTel,
            @Field("title") String title,
            @Field("address") String address,
            @Field("isdefault") boolean isDefault,
            @Field("cityid") int cityId,
            @Field("parishid") int parishId,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);

}
