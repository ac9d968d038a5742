package unnamed;

import android.util.Log;

/**
 * Notes an error the app recovers from: the text goes into the crash report that
 * CrashReporter sends on request, and into the log.
 */
public class ErrorReporter {

    public static void report(String message) {
        String report = CrashReporter.buildReport(message);
        Log.e("ErrorReporter", "ErrorReporter report() " + report);
    }
}
