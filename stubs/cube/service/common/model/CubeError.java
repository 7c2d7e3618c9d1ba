/*
 * Stand-in for the engine's error model (the engine is not here).
 */
package cube.service.common.model;

public class CubeError {

    public int code;
    public String desc;

    public CubeError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
