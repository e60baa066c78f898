/*
 * Retrofit service posting a request id to /api/RequestTechnicians and reading the reply as a
 * TechnicianOrder list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.TechnicianOrder;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestTechnicians {
    /**
     * Only requestid selects what is queried; the other three fields are the shared credentials.
     */
    @FormUrlEncoded
    @POST("/api/RequestTechnicians")
    Call<List<TechnicianOrder>> sendParameters(
            @Field("requestid") long requestId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
