/*
 * Stand-in for the engine's callback type (the engine is not here).
 */
package cube.service.common;

import cube.service.common.model.CubeError;

public interface CubeCallback<T> {

    public void onSucceed(T data);

    public void onFailed(CubeError error);
}
