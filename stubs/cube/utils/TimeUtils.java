/*
 * Stand-in for the engine's clock (the engine is not here).
 */
package cube.utils;

public class TimeUtils {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
