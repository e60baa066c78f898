/*
 * Retrofit contract with one endpoint for several menu operations, chosen by optype. Every field
 * is sent on every call, so callers must also fill the fields an operation ignores. For example,
 * optype 5 needs only menuid, yet mobile, cityid, packagename and versioncode still go out.
 */
package ir.elvonor.consumer.intefaces;

import ir.elvonor.consumer.classes.Menu;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface GetDataMenu {
    /**
     * optype 6 = sign-in and version check with the user's menu (mobile, packagename, versioncode),
     * 1 = top-level menu of cityid, 5 = children of menu item menuid.
     */
    @FormUrlEncoded
    @POST("/api/GetDataMenu")
    Call<List<Menu>> sendParameters(
            @Field("optype") int operationType,
            @Field("mobile") String mobile,
            @Field("cityid") int cityId,
            @Field("menuid") int menuId,
            @Field("packagename") String packageName,
            @Field("versioncode") int versionCode,
            @Field("username") String username,
            @Field("password") String password,
            @Field("connectionname") String connectionName);
}
