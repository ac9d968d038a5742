/*
 * Keeps a shared loop clock. A single-thread scheduler runs tickTask at a fixed rate, and each
 * tick stores the current uptime in globalTime, which callers read to line up with the loop. The
 * period is a loop length in microseconds, doubled until it is at least three seconds.
 * startGlobalClock sets the first phase, either aligned to a saved time or starting now. setLength
 * and rescheduleClock later change the period while keeping the next tick one new period after the
 * last one, and a zero length stops the ticks.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GlobalClock extends Thread implements ClockListener {
    public ClockListener listener = null;
    private ScheduledFuture<?> scheduledTask;
    /**
     * With one thread, ticks never overlap, and fixed-rate scheduling keeps them on a grid even if
     * one runs late.
     */
    private ScheduledExecutorService executor;
    private AppSettings settings = AppSettings.getInstance();
    /**
     * Uptime in milliseconds of the latest tick, or -1 before any start. It is volatile because
     * the scheduler thread writes it and other threads read it.
     */
    private volatile long globalTime = -1;
    private boolean started;
    private long length = 0;
    private DelayHelper delayHelper;
    private static GlobalClock instance;

    private GlobalClock() {
        delayHelper = DelayHelper.getInstance();
        /**
         * new SCHEDULED EXECUTOR: 1 scheduled execution
         */
        executor = Executors.newScheduledThreadPool(1);


        super.start();
    }

    public synchronized static GlobalClock getInstance() {
        if (instance == null) {
            instance = new GlobalClock();
        }
        return instance;
    }

    public void startGlobalClock(long lengthMicrosX, long globalSaveTimeX) {
        /**
         * Starts the global clock aligned to globalSaveTimeX, or reschedules it if it is already running.
         */


        Log.i("ClockSync", "ClockSync ***************************************************************** ");
        Log.i("ClockSync", "ClockSync ***************************************************************** ");

        Log.i("ClockSync", "ClockSync startGlobalClock() is called with globalSaveTimeX: " + globalSaveTimeX);
        //if it takes less than 3 seconds, multiply the length to make it longer.

        long nowTime = SystemClock.uptimeMillis();
        // Doubling example: 750000 µs becomes 1500000 and then 3000000, where the loop stops. A
        // zero or negative length leaves the method without starting or rescheduling anything.
        while (lengthMicrosX < 3000000L) {
            Log.i("ClockSync", "ClockSync startGlobalClock() lengthMicrosX < MINIMUMCLOCKTIME.... *********************************While*1*** " + lengthMicrosX);
            if (lengthMicrosX > 0) {
                lengthMicrosX = lengthMicrosX * 2;
            } else {
                Log.e("ClockSync", "ClockSync startGlobalClock() lengthMicrosX is NEGATIV!!!! ********************************** " + lengthMicrosX);
                Log.e("ClockSync", "ClockSync startGlobalClock() lengthMicrosX is NEGATIV!!!! ********************************** " + lengthMicrosX);
                Log.e("ClockSync", "ClockSync startGlobalClock() lengthMicrosX is NEGATIV!!!! ********************************** " + lengthMicrosX);
                Log.e("ClockSync", "ClockSync startGlobalClock() lengthMicrosX is NEGATIV!!!! ********************************** " + lengthMicrosX);
                return;
            }
        }

        if (globalSaveTimeX != -1 && globalSaveTimeX != 0) {
            // Advances the saved time by whole periods until it lies within one period before now.
            // With a 3000 ms period, a saved time of 1000 and now at 8500, it steps 1000, 4000,
            // 7000.
            while (globalSaveTimeX < nowTime - (lengthMicrosX / 1000.0)) {
                Log.i("ClockSync", "ClockSync startGlobalClock() is called *********************************While*2*** delay: " + (nowTime - globalSaveTimeX));
                globalSaveTimeX = (long) (globalSaveTimeX + lengthMicrosX / 1000.0);
            }
            Log.i("ClockSync", "ClockSync startGlobalClock() globalSaveTimeX: " + globalSaveTimeX);

            //synchrone time

            if (started) {
                // When the clock is already running, the aligned saved time is not applied;
                // rescheduleClock keeps the phase of the last tick and only changes the period.
                rescheduleClock(lengthMicrosX);
            } else {
                Log.i("ClockSync", "ClockSync startGlobalClock() started == false *********************************FIRST*FIRST*FIRST*** ");
                globalTime = globalSaveTimeX;
                Log.i("ClockSync", "ClockSync startGlobalClock() nowTime: " + nowTime);
                //set the starttime relative to nowtime and the Offset globalTime

                long startSchedulerInTiming = lengthMicrosX - ((nowTime - globalTime) * 1000L);
                Log.i("ClockSync", "ClockSync startGlobalClock() scheduleAtFixedRate: startSchedulerInTiming(mS)" + (int) ((float) startSchedulerInTiming / 1000.0f));
                scheduledTask = executor.scheduleAtFixedRate(tickTask, startSchedulerInTiming, lengthMicrosX, TimeUnit.MICROSECONDS);
                started = true;
                length = lengthMicrosX;
                Log.i("ClockSync", "ClockSync startGlobalClock() length in microseconds: " + length + " delayedStart in (mS): " + startSchedulerInTiming / 1000);


            }
        } else {
            Log.e("ClockSync", "ClockSync startGlobalClock() WRONG CALL! ");


            if (started) {
                rescheduleClock(lengthMicrosX);
            } else {
                // Without a usable saved time, the grid starts now and the first tick runs
                // immediately.
                globalTime = SystemClock.uptimeMillis();
                scheduledTask = executor.scheduleAtFixedRate(tickTask, 0, lengthMicrosX, TimeUnit.MICROSECONDS);
                started = true;
                length = lengthMicrosX;
                Log.i("ClockSync", "ClockSync startGlobalClock() milliseconds: " + (float) lengthMicrosX / 1000.0f);

            }

        }
    }

    public void setLength(long lengthMicrosX) {
        /**
         * Doubles a non-zero length until it reaches the minimum clock time, then reschedules the clock.
         */

        Log.i("ClockSync", "ClockSync ***************************************************************** ");
        Log.i("ClockSync", "ClockSync ***************************************************************** ");
        Log.i("ClockSync", "ClockSync lengthChanged() length= " + lengthMicrosX);
        if (lengthMicrosX != 0) {
            while (lengthMicrosX < 3000000L) {
                /** the minimum length is THREE SECONDS **/
                lengthMicrosX = lengthMicrosX * 2;
                Log.i("ClockSync", "ClockSync lengthChanged() WHILE : length in microSeconds x 2 = " + lengthMicrosX);
            }
        }
        // A zero length skips the doubling and stops the clock in rescheduleClock.
        rescheduleClock(lengthMicrosX);
    }

    private void rescheduleClock(long lengthMicrosX) {
        Log.i("ClockSync", "ClockSync ***************************************************************** ");
        Log.i("ClockSync", "ClockSync ***************************************************************** ");
        Log.i("ClockSync", "ClockSync changeLengthOfGlobalClockWhileRunning() is called " + lengthMicrosX);

        // length is stored even when the clock is not started; in that case a non-zero length
        // schedules nothing.
        length = lengthMicrosX;
        // lengthMillis drops the sub-millisecond part, so the new first delay is worked out in
        // whole milliseconds.
        long lengthMillis = (long) (lengthMicrosX / 1000.0);
        long nowTime = SystemClock.uptimeMillis();
        long xdelayMilli = nowTime - globalTime;


        if (lengthMicrosX != 0) {

            if (started) {

                try {
                    if (scheduledTask != null) {
                        /**
                         * false = don't interrupt a tick that is currently running
                         */
                        boolean mayInterruptIfRunning = false;
                        // Cancelling before rescheduling keeps a single fixed-rate task writing
                        // globalTime on the one thread.
                        scheduledTask.cancel(mayInterruptIfRunning);
                    }
                } catch (Exception e) {
                    Log.e("ClockSync", "ClockSync ERROR E4");
                    e.printStackTrace();
                }

                //bring the time since the last tick into the range of one period
                while (xdelayMilli > lengthMillis) {
                    Log.i("ClockSync", "ClockSync changeLengthOfGlobalClockWhileRunning " + xdelayMilli + " " + lengthMillis);
                    xdelayMilli = xdelayMilli - lengthMillis;
                    Log.i("ClockSync", "ClockSync changeLengthOfGlobalClockWhileRunning -------> xdelayMilli: " + xdelayMilli);
                }
                while (xdelayMilli < 0) {
                    Log.e("ClockSync", "ClockSync ERROR E6 xdelayMilli: " + xdelayMilli);
                    xdelayMilli = xdelayMilli + lengthMillis;
                    Log.i("ClockSync", "ClockSync ERROR E6 -------> xdelayMilli: " + xdelayMilli);
                }

                // xdelayMilli is now between 0 and lengthMillis, so 7000 ms since the last tick
                // with a 3000 ms period gives 1000. The new first tick then waits 3000 − 1000 =
                // 2000 ms, one new period after the last tick. An xdelayMilli equal to
                // lengthMillis gives an immediate tick.
                long xdelayMilliNeu = lengthMillis - xdelayMilli;
                Log.i("ClockSync", "ClockSync changeLengthOfGlobalClockWhileRunning() scheduleAtFixedRate: startSchedulerInTiming(mS)" + xdelayMilliNeu);

                // The millisecond delay is multiplied by 1000 because the schedule runs in
                // microseconds.
                scheduledTask = executor.scheduleAtFixedRate(tickTask, xdelayMilliNeu * 1000, lengthMicrosX, TimeUnit.MICROSECONDS);
                started = true;
            }
        } else {
            // A zero length marks the clock stopped; globalTime keeps the value of the last tick.
            started = false;
            try {
                if (scheduledTask != null) {


                    //false = dann nur bearbeitete Items
                    boolean mayInterruptIfRunning = false;
                    scheduledTask.cancel(mayInterruptIfRunning);

                }
            } catch (Exception e) {
                Log.e("ClockSync", "ClockSync ERROR E4");
                e.printStackTrace();
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    private Runnable tickTask = new TimerTask() {
        @Override
        public void run() {
            // Only records when the tick ran; the executor uses the TimerTask purely as a
            // Runnable.
            globalTime = SystemClock.uptimeMillis();

        }

    };


    public long getGlobalTime() {
        /**
         * globalTime is updated by tickTask on every tick
         */
        if (globalTime == -1) {
            String event = "ERROR: getGlobalTime() was called befor Sheduler was started!!";
            Log.e("ClockSync", "ClockSync " + event);
        }
        return globalTime;
    }


    public long getLength() {

        return length;
    }


    public void setListener(ClockListener listener) {

        this.listener = listener;
    }
}
