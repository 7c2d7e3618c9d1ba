/*
 * Stand-in for the engine's asynchronous REST calls (the REST API is not here).
 */
package cube.data.api;

import cube.data.model.common.DataCallback;
import cube.data.model.common.ResultData;
import cube.data.model.reponse.QueryShareDeskeTopData;

import java.util.List;

public class ApiFactory {

    private static final ApiFactory instance = new ApiFactory();

    public static ApiFactory getInstance() {
        return instance;
    }

    public void queryShareDesktopBatch(List<Long> ids, DataCallback<ResultData<QueryShareDeskeTopData>> callback) {
        ShareDesktopApi.create().queryShareDesktopBatch(ids).enqueue(callback);
    }
}
