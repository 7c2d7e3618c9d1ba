/*
 * Stand-in for the network library's logger (the library is not here), onto android.util.Log.
 */
package genie.util.log;

import android.util.Log;

public class Logger {

    public static void d(Class<?> type, String message) {
        Log.d(type.getSimpleName(), message);
    }

    public static void w(Class<?> type, String message) {
        Log.w(type.getSimpleName(), message);
    }
}
