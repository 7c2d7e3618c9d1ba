/*
 * Stand-in for the engine's utilities (the engine is not here).
 */
package cube.core.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Utils {

    private static final AtomicLong lastSN = new AtomicLong(0);

    /**
     * A new positive serial number on each call.
     */
    public static long createSN() {
        return lastSN.incrementAndGet();
    }
}
