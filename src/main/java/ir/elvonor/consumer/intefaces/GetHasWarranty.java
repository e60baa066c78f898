/*
 * Retrofit contract queried before the account page opens. Its answer decides whether that page
 * lists the warranted-products row, and it travels on to the page as the HasWarranty extra.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetHasWarranty {
    /**
     * Whether the user has warranted products: the last row's returnValue 1 = yes, 2 = no.
     * Callers always send clienttypeid 2.
     */
    @FormUrlEncoded
    @POST("/api/GetHasWarranty")
    Call<List<Result>> sendParameters(
            @Field("clienttypeid") int clientTypeId,
            @Field("userid") long userId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
