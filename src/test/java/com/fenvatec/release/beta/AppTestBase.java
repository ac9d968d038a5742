package com.fenvatec.release.beta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import unnamed.GlobalClock;
import unnamed.LoopEngine;
import unnamed.PlaybackStatus;
import unnamed.TrackPlayer;

/** Starts the app as the host does (permissions granted, storage mounted) and waits on its threads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAudioTrackOutput.class)
public abstract class AppTestBase {
    /** How long recordTrack holds a recording: the first track recorded loops this long. */
    protected static final long RECORD_MILLIS = 1000;
    private static final long STOP_LATENCY_MILLIS = 200;

    protected Application app;
    protected ActivityController<FullscreenActivity> controller;
    protected FullscreenActivity activity;
    /** The device microphone: it plays a tone into every AudioRecord the app makes. */
    protected final Microphone mic = new Microphone();
    @Rule
    public final TestName name = new TestName();

    @Before
    public void grantHost() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.GET_ACCOUNTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSourceProvider(mic);
        freshEngine();
        if (Boolean.getBoolean("app.log")) {
            try {
                new java.io.File("target/logs").mkdirs();
                ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("target/logs/" + name.getMethodName() + ".log"), true);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The engine outlives an app in the test JVM as it outlives an activity in a process, but each
     * test starts with new app data, as a new process: the engine gets new players, a stopped clock and
     * the state of a new start.
     */
    private static void freshEngine() {
        try {
            Field inst = LoopEngine.class.getDeclaredField("inst");
            inst.setAccessible(true);
            if (inst.get(null) == null) {
                return;
            }
            Method createTracks = LoopEngine.class.getDeclaredMethod("createTracks");
            createTracks.setAccessible(true);
            createTracks.invoke(inst.get(null));
            GlobalClock clock = GlobalClock.getInstance();
            Future<?> tick = (Future<?>) field(GlobalClock.class, "scheduledTask").get(clock);
            if (tick != null) {
                tick.cancel(false);
            }
            field(GlobalClock.class, "started").set(clock, false);
            field(GlobalClock.class, "globalTime").set(clock, -1L);
            field(GlobalClock.class, "length").set(clock, 0L);
            Constructor<PlaybackStatus> made = PlaybackStatus.class.getDeclaredConstructor();
            made.setAccessible(true);
            PlaybackStatus fresh = made.newInstance();
            for (Field f : PlaybackStatus.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(PlaybackStatus.getInstance(), f.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @After
    public void stopApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        mic.close();
    }

    protected FullscreenActivity startApp() {
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        idle(500);
        return activity;
    }

    /** Runs the main looper for the given time of the app's clock. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the app's own threads work while the main looper runs, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(20);
        }
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle(100);
    }

    /** A short touch on the view, down and up, as a finger gives it. */
    protected void press(int id) {
        tap(id);
        idle(100);
    }

    /** A finger down and up on a view, as the track rows read touches, not clicks. */
    protected void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
    }

    /** A short touch on the view while the app's clock stands. */
    protected void tap(int id) {
        View v = view(id);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /**
     * Records a track from the main screen as a user does: presses the track's main button while the
     * microphone plays the track's tone, holds RECORD_MILLIS, presses again, and waits until the new
     * loop plays. The first track recorded loops RECORD_MILLIS long and sets the tempo; the app snaps
     * a later one to the first one's length. The presses fall where a microphone buffer ends
     * STOP_LATENCY_MILLIS after the second one, as the short buffers of a device do.
     */
    protected void recordTrack(int track) {
        mic.frequency = tone(track);
        alignMicrophone(RECORD_MILLIS + STOP_LATENCY_MILLIS);
        long pressed = SystemClock.uptimeMillis();
        tap(track);
        if (PlaybackStatus.getInstance().getTrackStatus(track) != 1) {
            throw new AssertionError("track " + track + " did not start recording: " + state(track));
        }
        idle(pressed + RECORD_MILLIS - SystemClock.uptimeMillis());
        alignMicrophone(STOP_LATENCY_MILLIS);
        tap(track);
        try {
            waitFor("track " + track + " to loop", () -> loops(track));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ": " + state(track));
        }
    }

    private static String state(int track) {
        PlaybackStatus status = PlaybackStatus.getInstance();
        AudioTrack out = player(track).audioTrack1;
        return "status " + status.getTrackStatus(track) + ", progress block " + status.isProgressBlock()
                + ", busy " + status.isBusy() + ", loop output " + (out == null ? "none" : out.getPlayState());
    }

    /** The tone recordTrack plays into a track, in Hz. */
    protected static double tone(int track) {
        return 250.0 * (track + 1);
    }

    /** True while the track plays its loop and the app takes presses again. */
    protected static boolean loops(int track) {
        PlaybackStatus status = PlaybackStatus.getInstance();
        AudioTrack out = player(track).audioTrack1;
        return status.getTrackStatus(track) == 2 && !status.isProgressBlock() && !status.isBusy()
                && out != null && out.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    /** The frequency of a tone, from its zero crossings, in Hz. */
    protected static double frequencyOf(short[] sound) {
        int crossings = 0;
        for (int i = 1; i < sound.length; i++) {
            if ((sound[i - 1] < 0) != (sound[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 * 44100 / sound.length;
    }

    /** How strongly a sound holds a frequency: the amplitude of that sine in it. */
    protected static double levelOf(short[] sound, double frequency) {
        double re = 0;
        double im = 0;
        for (int i = 0; i < sound.length; i++) {
            double phase = 2 * Math.PI * frequency * i / 44100;
            re += sound[i] * Math.cos(phase);
            im += sound[i] * Math.sin(phase);
        }
        return 2 * Math.hypot(re, im) / sound.length;
    }

    /** Moves of one finger on a view, from the first x to the last, at its vertical middle. */
    protected void drag(View v, float... xs) {
        long now = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(now, now, action, xs[i], y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The first view in a view tree, depth first, that the test accepts. */
    protected static View find(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), p);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The engine's player of a track. */
    protected static TrackPlayer player(int track) {
        try {
            Field tracks = LoopEngine.class.getDeclaredField("tracks");
            tracks.setAccessible(true);
            return ((TrackPlayer[]) tracks.get(LoopEngine.getInstance()))[track];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What a track's looping output holds. */
    protected static ShadowAudioTrackOutput output(int track) {
        return Shadow.extract(player(track).audioTrack1);
    }

    /**
     * Lets the app's clock run until the app's thread waits in a microphone read that ends the given
     * time from now and began before now.
     */
    private void alignMicrophone(long left) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app does not read the microphone");
            }
            long now = SystemClock.uptimeMillis();
            long until = mic.readUntil();
            if (until <= now) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else if (until - now > left) {
                idle(until - now - left);
            } else if (until - now == left && mic.readSince() < now) {
                return;
            } else {
                idle(until - now);
            }
        }
    }

    /**
     * A microphone that hears a steady sine tone. Each AudioRecord gets its own stream; a read blocks
     * until the app's clock has reached the end of the samples it returns, so sound comes in at the
     * rate of the clock the app measures its recordings with.
     */
    protected static class Microphone implements ShadowAudioRecord.AudioRecordSourceProvider {
        private static final int RATE = 44100;
        private static final double AMPLITUDE = 8000;
        public volatile double frequency = 440;
        private final Map<AudioRecord, Stream> streams = new WeakHashMap<>();
        private volatile Stream current;
        private volatile boolean closed;

        @Override
        public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
            Stream stream = streams.get(record);
            if (stream == null) {
                stream = new Stream();
                streams.put(record, stream);
                current = stream;
            }
            return stream;
        }

        /** The app-clock time the pending read returns at, -1 while no read waits. */
        long readUntil() {
            Stream stream = current;
            return stream == null ? -1 : stream.until;
        }

        long readSince() {
            Stream stream = current;
            return stream == null ? -1 : stream.since;
        }

        void close() {
            closed = true;
        }

        /** Sound of one AudioRecord; a read returns no sound from before it was called, as after an overrun. */
        private class Stream implements ShadowAudioRecord.AudioRecordSource {
            private long frames;
            private volatile long since = -1;
            private volatile long until = -1;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                long now = SystemClock.uptimeMillis();
                frames = Math.max(frames, now * RATE / 1000);
                int count = sizeInBytes / 2;
                long end = (frames + count) * 1000 / RATE;
                since = now;
                until = end;
                try {
                    while (SystemClock.uptimeMillis() < end) {
                        if (closed) {
                            return AudioRecord.ERROR;
                        }
                        Thread.sleep(2);
                    }
                } catch (InterruptedException e) {
                    return AudioRecord.ERROR;
                } finally {
                    until = -1;
                }
                for (int i = 0; i < count; i++) {
                    short s = (short) Math.round(AMPLITUDE * Math.sin(2 * Math.PI * frequency * (frames + i) / RATE));
                    audioData[offsetInBytes + 2 * i] = (byte) s;
                    audioData[offsetInBytes + 2 * i + 1] = (byte) (s >> 8);
                }
                frames += count;
                return count * 2;
            }
        }
    }
}
