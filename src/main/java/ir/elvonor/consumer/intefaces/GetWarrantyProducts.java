/*
 * Retrofit contract that posts an operation type and the long userid and returns WarrantedProducts
 * rows. The products screen turns the type and validity codes of those rows into its labels and
 * its expiry mark.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.WarrantedProducts;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetWarrantyProducts {
    /**
     * The user's warranted products; callers always send optype 1.
     */
    @FormUrlEncoded
    @POST("/api/GetWarrantyProducts")
    Call<List<WarrantedProducts>> sendParameters(
            @Field("optype") int operationType,
            @Field("userid") long userId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
