/*
 * Stand-in for the engine's REST API (the REST API is not here): the two calls of the shared
 * desktops, built with Retrofit and Gson against the base URL that the setting
 * "cube.api.baseUrl" (a system property) names when a call is made.
 */
package cube.data.api;

import cube.data.model.common.ResultData;
import cube.data.model.reponse.QueryShareDeskeTopData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ShareDesktopApi {

    public static final String BASE_URL_SETTING = "cube.api.baseUrl";

    @GET("sharedesktop/query")
    Call<ResultData<QueryShareDeskeTopData>> queryShareDesktopBatch(@Query("ids") List<Long> ids);

    @GET("sharedesktop/sync")
    Call<ResultData<QueryShareDeskeTopData>> syncShareDesktop(@Query("cubeId") String cubeId,
                                                              @Query("page") int page,
                                                              @Query("count") int count);

    public static ShareDesktopApi create() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_SETTING, "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ShareDesktopApi.class);
    }
}
