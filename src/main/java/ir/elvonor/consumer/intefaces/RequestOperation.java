/*
 * Retrofit service posting a request id, technician id and status id to
 * /api/ConfirmRequestTechnician, reading the reply as a Result list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestOperation {
    /**
     * technicianid is an int while requestid is a long, matching the other interfaces in this
     * package.
     */
    @FormUrlEncoded
    @POST("/api/ConfirmRequestTechnician")
    Call<List<Result>> sendParameters(
            @Field("requestid") long requestId,
            @Field("technicianid") int technicianId,
            @Field("statusid") int statusId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
