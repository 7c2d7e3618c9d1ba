/*
 * Stand-in for the engine's stored settings (the engine is not here): the signed-in cube id.
 */
package cube.utils;

import cube.service.CubeEngine;

public class SpUtil {

    public static String getCubeId() {
        CubeEngine.Session session = CubeEngine.getInstance().getSession();
        return null == session.user ? null : session.user.cubeId;
    }
}
