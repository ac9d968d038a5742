/*
 * Runs a timed count-in for one track as a chain of delayed posts on a Handler. startCountInTime
 * lines the first post up with a beat time and sets the step to 2. stepRunnable then reports each
 * step to the listener and reposts itself until step 5, where it updates PlaybackStatus and stops.
 * stopCounting and release remove the pending post.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.fenvatec.release.beta.FullscreenActivity;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class CountExecutor extends Thread implements AllButtonsListener {
    public AllButtonsListener listener = null;
    private int id;
    private int beatIndex = 1;
    private PlaybackStatus playbackStatus = PlaybackStatus.getInstance();
    private int loopCount = 1;
    private int step = 0;
    private TimerTask tickTask = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * every step runs on that thread; building it on a thread without a Looper throws.
     */
    private final Handler handler = new Handler();
    private ScheduledFuture<?> scheduledTask;
    private ScheduledExecutorService executor;
    private static CountExecutor instance;

    private Runnable stepRunnable = new Runnable() {

        @Override
        public void run() {
            // Steps 2, 3 and 4 are reported and reposted. Step 5 is reported once, after the
            // status updates, and is not reposted, which ends the chain.
            if (step != 5) {
                notifyListener(step);
                step++;

                // The interval is read again on every step, so a length change during the count-in
                // affects the next gap; a zero result falls back to 600.
                long countDelay = playbackStatus.getReadableAudioLength() / 1000L;
                if (countDelay == 0)
                    countDelay = 600;
                handler.postDelayed(stepRunnable, countDelay);

            } else {
                playbackStatus.setActivityStatus(13);
                playbackStatus.setTrackStatus(id, 0);
                notifyListener(step);

            }
        }

    };

    private CountExecutor() {
        executor = Executors.newScheduledThreadPool(1);
        tickTask = new TimerTask() {
            @Override
            public void run() {
                // beatIndex wraps back to 1 when it reaches loopCount; with loopCount 1 it is
                // reset on every run.
                beatIndex++;
                if (beatIndex >= loopCount) {
                    beatIndex = 1;
                }

            }
        };
        super.start();
    }

    public synchronized static CountExecutor getInstance() {
        if (instance == null) {
            instance = new CountExecutor();
        }
        return instance;
    }

    public void startCountInTime(long firstBeatTime, int id) {

        step = 2;
        this.id = id;
        long countDelay = playbackStatus.getReadableAudioLength() / 1000L;
        if (countDelay == 0)
            countDelay = 600;
        // Subtracting the time already elapsed since firstBeatTime makes the first step land one
        // interval after that beat. With an interval of 500 and the beat 120 ms ago, the post
        // fires in 380 ms. Handler treats a negative delay as zero and runs the step at once.
        long startInTime = countDelay - (SystemClock.uptimeMillis() - firstBeatTime);
        Log.i("Executor", "runCountExecutorInTime startInTime: " + startInTime + " " + countDelay);
        handler.postDelayed(stepRunnable, startInTime);
    }

    public void stopCounting() {
        Log.i("Executor", "stopCountExecutor() shutdown ");
        try {
            handler.removeCallbacks(stepRunnable);
        } catch (Exception e) {
            Log.e("Executor", "ERROR stopCountExecutor() shutdown -failed");
        }
    }

    @Override
    public void onCountStep(int id, int step) {

    }

    /**
     * The removal and the interrupt sit in separate try blocks, so a failure in the first still
     * lets the thread be interrupted.
     */
    public void release() {
        try {
            handler.removeCallbacks(stepRunnable);
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
            }
        } catch (Exception e) {
            Log.e("ERROR", "RRRRecorder: AudioRecord: release Recorder failed!");
            e.printStackTrace();
        }
        try {
            this.interrupt();
        } catch (Exception e) {
            Log.e("ERROR", "RRRPlayer " + id + " ex.shutdownNow( failed");
        }

    }

    /**
     * The activity is stored in an AllButtonsListener field, so it must implement that interface.
     */
    public void setListener(FullscreenActivity listener) {
        this.listener = listener;
    }

    private void notifyListener(int step) {
        if (listener != null) {

            listener.onCountStep(id, step);
        } else {

            Log.e("ERROR", "listener not activated");
        }
    }
}
