/*
 * Stand-in for the engine's worker pool (the engine is not here).
 */
package cube.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void request(Runnable task) {
        pool.execute(task);
    }
}
