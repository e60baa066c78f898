/*
 * Retrofit contract that posts an int servicetypeid and the long userid with the shared
 * credentials and returns QuestionAnswer rows. An empty reply has no first row, so callers must
 * check the size before reading it.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.QuestionAnswer;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetDataQuestionAnswer {
    /**
     * The order questionnaire of a service; the first row's isUserActive gates the order flow.
     */
    @FormUrlEncoded
    @POST("/api/GetDataQuestionAnswer")
    Call<List<QuestionAnswer>> sendParameters(
            @Field("servicetypeid") int serviceTypeId,
            @Field("userid") long userId,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
