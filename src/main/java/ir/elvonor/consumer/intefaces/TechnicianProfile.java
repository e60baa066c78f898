/*
 * Retrofit service posting a technician id and request id to /api/TechnicianProfile and reading
 * the reply as a Technician list.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Technician;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TechnicianProfile {

    /**
     * Both ids are primitives, so both keys are always present in the body.
     */
    @FormUrlEncoded
    @POST("/api/TechnicianProfile")
    Call<List<Technician>> sendParameters(
            @Field("technicianid") int technicianId,
            @Field("requestid") long requestid,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
