/*
 * Retrofit contract that posts a technician's int id and receives UserComment rows. The id matches
 * what Technician.getId returns, so the two ints must stay the same width.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.UserComment;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CustomerRatingsAndComments {
    /**
     * The customers' ratings and comments of one technician.
     */
    @FormUrlEncoded
    @POST("/api/CustomerRatingsAndComments")
    Call<List<UserComment>> sendParameters(
            @Field("technicianid") int technicianId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
