/*
 * Retrofit contract for the discount check. One form-encoded POST carries requestid and
 * discountcode along with the shared credential fields, and Gson reads the reply as a list of
 * Result rows. The returnValue it yields is what FinalRegistration later posts as discountresult.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CalculateDiscounts {
    /**
     * Checks a discount code for a pre-registered request. The last row's returnValue 0 means
     * accepted; the first row's stringReturnValue is the message shown.
     */
    @FormUrlEncoded
    @POST("/api/CalculateDiscounts")
    Call<List<Result>> sendParameters(
            @Field("requestid") long requestId,
            @Field("discountcode") String discountCode,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
