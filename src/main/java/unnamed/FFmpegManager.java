/*
 * Starts ffmpeg as a child process with stderr merged into stdout, drains that output on a
 * background thread and posts every callback through a main-looper Handler. loadBinary runs
 * "-version" to test the binary; execute runs one command at a time, tracked by the process field.
 * Output lines reach onProgress while they are read, the collected text goes to onSuccess or
 * onFailure by exit code, and onFinish comes last.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the machine's ffmpeg binary with the caller's arguments (ProcessBuilder) and reports to the
 * listeners on the main thread. The binary is the setting binaryPath: the system property
 * "ffmpeg.path", default "ffmpeg" (found on PATH); tests may set the field.
 */
public class FFmpegManager {

    /**
     * Read by start() at every launch, so a new value applies to the next process.
     */
    public static String binaryPath = System.getProperty("ffmpeg.path", "ffmpeg");

    private static FFmpegManager instance = null;

    /**
     * Bound to the main looper whatever thread posts, so the worker threads' callbacks run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last process started by execute; it stays set after that process ends, so the running
     * check depends on isAlive().
     */
    private Process process = null;

    private FFmpegManager() {
    }

    public static FFmpegManager getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegManager();
        }
        return instance;
    }

    /** Starts "ffmpeg -version": throws if the binary cannot be started, else reports its exit. */
    public void loadBinary(final FFmpegLoadListener listener) throws FFmpegNotSupportedException {
        Log.i("FFmpegManager", "FFmpegManager loadBinary() " + binaryPath);
        final Process check;
        try {
            // A launch failure throws at once; a nonzero exit of "-version" is reported later
            // through onFailure.
            check = start(new String[]{"-version"});
        } catch (IOException e) {
            throw new FFmpegNotSupportedException("ffmpeg cannot be started: " + binaryPath, e);
        }
        new Thread(() -> {
            // Output is discarded but still drained, so the process cannot block on a full pipe
            // before it exits.
            final boolean loaded = readUntilExit(check, null, null) == 0;
            handler.post(() -> {
                if (loaded) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
                listener.onFinish();
            });
        }).start();
    }

    public boolean isFFmpegCommandRunning() {
        return process != null && process.isAlive();
    }

    public void killRunningProcesses() {
        Log.i("FFmpegManager", "FFmpegManager killRunningProcesses() ");
        if (process != null) {
            process.destroy();
        }
    }

    public void execute(String[] cmd, final FFmpegExecuteListener listener) throws FFmpegRunningException {
        Log.i("FFmpegManager", "FFmpegManager execute() " + Arrays.toString(cmd));
        // Only processes from execute are tracked, so a loadBinary check in progress does not
        // block this.
        if (isFFmpegCommandRunning()) {
            throw new FFmpegRunningException("an ffmpeg command is still running");
        }
        final Process running;
        try {
            running = start(cmd);
        } catch (IOException e) {
            // Launch failures here go to the listener instead of being thrown, and onStart is
            // never posted.
            handler.post(() -> {
                listener.onFailure(e.toString());
                listener.onFinish();
            });
            return;
        }
        process = running;
        handler.post(listener::onStart);
        new Thread(() -> {
            final StringBuilder output = new StringBuilder();
            // Every onProgress is posted before this returns and on the same handler, so they all
            // run before onSuccess or onFailure.
            final int exitCode = readUntilExit(running, output, listener);
            handler.post(() -> {
                if (exitCode == 0) {
                    listener.onSuccess(output.toString());
                } else {
                    listener.onFailure(output.toString());
                }
                listener.onFinish();
            });
        }).start();
    }

    private Process start(String[] args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(binaryPath);
        command.addAll(Arrays.asList(args));
        // ffmpeg writes its log to stderr; merging it makes one stream carry all output.
        Process started = new ProcessBuilder(command).redirectErrorStream(true).start();
        started.getOutputStream().close(); // no input: ffmpeg must not wait on a question
        return started;
    }

    /** Reads the merged output line by line until the process ends; returns its exit code (-1 if interrupted). */
    private int readUntilExit(Process running, StringBuilder output, FFmpegExecuteListener listener) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (output != null) {
                    output.append(line).append('\n');
                }
                if (listener != null) {
                    final String progress = line;
                    handler.post(() -> listener.onProgress(progress));
                }
            }
            return running.waitFor();
        } catch (IOException | InterruptedException e) {
            Log.e("FFmpegManager", "FFmpegManager readUntilExit() " + e);
            // -1 counts as failure in both callers, like any nonzero exit.
            return -1;
        }
    }
}
