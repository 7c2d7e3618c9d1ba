/*
 * Stand-in for the engine's main-thread poster (the engine is not here).
 */
package cube.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {

    public static void run(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
