package unnamed;

import android.util.Log;

/**
 * Log for crash reports: messages and flags go to the system log
 */
public class DebugLog {

    private static final String logTag = "DebugLog";

    public DebugLog() {
    }

    public static void log(String message) {
        Log.i(logTag, logTag + " log() " + message);
    }

    public static void write(String message) {
        Log.w(logTag, logTag + " write() " + message);
    }

    public static void logFlag(String key, boolean value) {
        Log.i(logTag, logTag + " logFlag() " + key + " = " + value);
    }
}
