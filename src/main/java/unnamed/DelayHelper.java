/*
 * Singleton stopwatch that logs the uptime elapsed since the last reset, minus a correction,
 * tagged with the label given at the reset.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

public class DelayHelper {

    private long startTime = 0;
    private String label;
    int counter = 1;

    private static DelayHelper instance;

    private DelayHelper() {

    }

    public synchronized static DelayHelper getInstance() {
        if (instance == null) {
            instance = new DelayHelper();
        }
        return instance;
    }


    public void resetDelay(String text,  long delay) {
        // Back-dating the start counts a delay that has already passed. A reset with 20 at uptime
        // 1000 gives 980, and logDelay at 1100 with correction 30 logs 120 − 30 = 90.
        startTime = SystemClock.uptimeMillis() - delay;
        label = text;
        Log.d("DelayHelper", "Delay: reset --- " + text);

    }

    public void logDelay(String text, long delayCorrection) {
        long fullTime = SystemClock.uptimeMillis() - startTime;
        Log.i("DelayHelper", "Delay: " + (fullTime - delayCorrection) + "   --- " + text + " to " + label  + " = " + fullTime + " - " + delayCorrection);
    }
}
