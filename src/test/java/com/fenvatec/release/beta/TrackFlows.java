package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import unnamed.PlaybackStatus;

/** The user's ways through the main screen that the persistence tests share. */
public abstract class TrackFlows extends AppTestBase {

    /** The folders outlive a test in the test JVM: each test starts with a new device's storage. */
    @Before
    public void emptyStorage() {
        for (File dir : new File[] {new File(FullscreenActivity.beatsDirectory), new File(FullscreenActivity.soundsDirectory),
                RuntimeEnvironment.getApplication().getExternalFilesDir(null)}) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    protected static PlaybackStatus status() {
        return PlaybackStatus.getInstance();
    }

    /** The menu button of a track row. */
    protected View menuButton(int track) {
        return view(FullscreenActivity.trackCount + track);
    }

    /** Opens the beat menu from an empty track and returns its list. */
    protected ListView openBeatMenu(int track) {
        touch(menuButton(track));
        ListView list = (ListView) activity.findViewById(R.id.listViewBeats);
        if (list == null) {
            throw new AssertionError("beat menu did not open");
        }
        return list;
    }

    /** The beat list as it shows now (it is built anew after a change). */
    protected ListView beatList() {
        ListView list = (ListView) activity.findViewById(R.id.listViewBeats);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The names the beat list shows, top to bottom. */
    protected List<String> beatNames() {
        ListView list = beatList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The shown row of the beat list whose name is the given file name. */
    protected View beatRow(String name) {
        ListView list = beatList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Loads a bundled beat into an empty track from the beat menu (its OK button) and waits until it plays. */
    protected void loadBeat(int track, String name) {
        openBeatMenu(track);
        beatRow(name).findViewById(R.id.okLoad).performClick();
        waitFor("beat loaded into track " + track, () -> status().getTrackStatus(track) == 2
                && !status().isProgressBlock());
        idle(500);
    }

    /** Opens the options dialog of a track with audio (menu button, then the options button). */
    protected Dialog openTrackOptions(int track) {
        View options = activity.findViewById(R.id.trackOptionsButton);
        if (options == null) {
            touch(menuButton(track));
            idle(200);
            options = activity.findViewById(R.id.trackOptionsButton);
        }
        if (options == null) {
            throw new AssertionError("track menu did not open");
        }
        options.performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for an alert dialog of the given kind, other than the one given, that a worker thread of the app shows. */
    protected AlertDialog waitForAlert(AlertDialog other, Predicate<AlertDialog> kind) {
        waitFor("a dialog", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != other && d.isShowing() && kind.test(d);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Does what a user does and waits for the dialog that asks for a name. */
    protected AlertDialog waitForNameDialog(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        return waitForAlert(before, d -> d.findViewById(R.id.editText) != null);
    }

    protected static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
    }

    protected static void pressButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(100);
    }

    /** Swipes over a track's volume area from its left end by the given distance. */
    protected void swipeVolume(int track, float dx) {
        View area = view(100 + track * FullscreenActivity.trackCount);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 5, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, dx, 5, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, dx, 5, 0));
        idle(100);
    }

    /** Turns the sequencer view on or off (the title's steps button). */
    protected void toggleSteps() {
        view(R.id.titleright_6).performClick();
        idle(300);
    }

    /** Taps a step of a track's sequencer while the sequencer shows. */
    protected void tapStep(int track, int step) {
        View steps = view(13000 + track);
        steps.findViewById(1100 * track + step).performClick();
        idle(100);
    }

    /** Sets a seek bar of the open track menu. */
    protected void slide(Class<? extends View> control, int progress) {
        View menu = activity.findViewById(R.id.trackOptionsButton).getRootView();
        View found = find(menu, control::isInstance);
        ((android.widget.SeekBar) found.findViewById(R.id.seekBar)).setProgress(progress);
        idle(100);
    }

    /** Closes the open track menu with the title's back button. */
    protected void closeTrackMenu() {
        view(R.id.titleleft).performClick();
        idle(500);
    }

    /** Taps the row of a list whose item shows the given text. */
    protected static void tapRow(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private ActivityController<? extends Activity> selector;
    private ShadowActivity.IntentForResult request;

    /** Takes the main screen to the background and brings up the selector it started. */
    protected <T extends Activity> T openSelector(Class<T> type, int requestCode) {
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        controller.pause().stop();
        ActivityController<T> c = Robolectric.buildActivity(type, request.intent).setup();
        selector = c;
        return c.get();
    }

    /** Closes the finished selector and hands its result back to the main screen, as the system does. */
    protected void returnFrom(Activity finished) {
        assertTrue("the selector finished", finished.isFinishing());
        ShadowActivity result = shadowOf(finished);
        selector.pause().stop().destroy();
        controller.restart();
        shadowOf(activity).receiveResult(request.intent, result.getResultCode(), result.getResultIntent());
        controller.resume();
        idle(500);
    }

    /** A value the app saved for a track in a project file, -1 while there is none. */
    protected static int saved(File db, int track, String column) {
        if (!db.isFile()) {
            return -1;
        }
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT " + column + " FROM MY_TABLE WHERE ID = ?", new String[] {String.valueOf(track)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            d.close();
        }
    }

    /** Sample rate, channels and frame count of a 16-bit PCM WAV file with a 44-byte header. */
    protected static int[] wavInfo(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] h = new byte[44];
            in.readFully(h);
            int channels = (h[22] & 0xff) | (h[23] & 0xff) << 8;
            int rate = (h[24] & 0xff) | (h[25] & 0xff) << 8 | (h[26] & 0xff) << 16 | (h[27] & 0xff) << 24;
            int data = (h[40] & 0xff) | (h[41] & 0xff) << 8 | (h[42] & 0xff) << 16 | (h[43] & 0xff) << 24;
            return new int[] {rate, channels, data / 2 / channels, (int) in.length() - 44};
        }
    }

    /** Writes a 16-bit mono 44.1 kHz WAV file. */
    protected static void writeWav(File file, short[] samples) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples.length * 2);
        b.asShortBuffer().put(samples);
        Files.write(file.toPath(), b.array());
    }

    /** The samples of a 16-bit mono WAV file. */
    protected static short[] samplesOf(File file) throws IOException {
        byte[] wav = Files.readAllBytes(file.toPath());
        short[] sound = new short[(wav.length - 44) / 2];
        ByteBuffer.wrap(wav, 44, sound.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sound);
        return sound;
    }

    /** Loads Loud.wav into the track: one second of a 50 Hz square wave at full scale, 441 samples high, 441 low. */
    protected void loadLoudBeat(int track) throws IOException {
        short[] square = new short[44100];
        for (int i = 0; i < square.length; i++) {
            square[i] = (short) ((i / 441) % 2 == 0 ? 32767 : -32767);
        }
        writeWav(new File(FullscreenActivity.beatsDirectory, "Loud.wav"), square);
        loadBeat(track, "Loud.wav");
    }
}
