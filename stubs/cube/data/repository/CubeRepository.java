/*
 * Stand-in for the engine's blocking REST calls (the REST API is not here).
 */
package cube.data.repository;

import cube.data.api.ShareDesktopApi;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.QueryShareDeskeTopData;
import cube.service.sharedesktop.model.ShareDesktop;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class CubeRepository {

    private static final CubeRepository instance = new CubeRepository();

    public static CubeRepository getInstance() {
        return instance;
    }

    /**
     * The desktops of the user, a page of count rows; throws where the call fails or the state is
     * not 200.
     */
    public List<ShareDesktop> syncShareDesktop(String cubeId, int page, int count) throws IOException {
        Response<ResultData<QueryShareDeskeTopData>> response = ShareDesktopApi.create().syncShareDesktop(cubeId, page, count).execute();
        ResultData<QueryShareDeskeTopData> result = response.body();
        if (!response.isSuccessful() || null == result || null == result.state || result.state.code != 200) {
            throw new IOException(null == result || null == result.state ? "HTTP " + response.code() : result.state.desc);
        }
        return result.data.getSds();
    }
}
