/*
 * Stand-in for the engine's error codes (the engine is not here).
 */
package cube.service.common.model;

public enum CubeErrorCode {

    RemoteDeskTopNotExist(4404);

    public int code;

    CubeErrorCode(int code) {
        this.code = code;
    }
}
