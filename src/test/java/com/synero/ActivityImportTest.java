/*
 * Robolectric tests of the MP3 import screen, following the user's path from the beat maker's
 * drawer. Setup points external storage at the beat maker's storage directory, creates a 6 s sine
 * MP3 with ffmpeg and an empty text file in Music/, registers the song's 6000 ms duration and
 * pauses the choreographer. The helpers build on each other in order: openImport, browseToMusic,
 * preview, chooseSong, convert and markLoop. Each test then checks one job: browsing, playback,
 * the length limit, conversion, failure, loop marking and undo, saving, or the fine-cut wheels.
 * WaveTrackManager, UserStatus and FFmpegManager.binaryPath are shared singletons or statics, so
 * closeImport restores the binary path.
 */
package com.synero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.release.beta.AppTestBase;
import com.fenvatec.release.beta.FullscreenActivity;
import com.fenvatec.release.beta.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import unnamed.FFmpegManager;
import unnamed.UserStatus;
import unnamed.WaveTrackManager;

/**
 * The MP3 import screen, reached from the beat maker's drawer as a user reaches it: a 6 s sine tone
 * made by ffmpeg lies in Music/ as the user's song.
 */
public class ActivityImportTest extends AppTestBase {

    /**
     * Captured once, so the test that points the binary path elsewhere can have it reset in
     * closeImport.
     */
    private static final String FFMPEG = FFmpegManager.binaryPath;

    private File storage;
    private File song;
    /**
     * Set by openImport; closeImport uses it to tear the screen down unless a test already
     * destroyed it.
     */
    private ActivityController<ActivityImport> importController;
    private ActivityImport screen;
    /**
     * The intent the beat maker started; saveWritesTheLoopAndTheBeatListShowsIt hands the screen's
     * result back with it.
     */
    private Intent started;

    @Before
    public void putSong() throws Exception {
        // one storage for the whole run, the one the beat maker took its Beats/ path from
        storage = new File(FullscreenActivity.beatsDirectory).getParentFile();
        // Makes the screen's folder tree and its tempFiles directory use the same storage that the
        // test inspects.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Clears leftovers from earlier tests, so Music holds only the new files and checks on
        // tempFiles start from nothing.
        delete(new File(storage, "Music"));
        delete(new File(storage, "tempFiles"));
        // Removes earlier saved loops, so a save writes x_loop.wav rather than a numbered name;
        // listFiles returns null when the directory is missing.
        File[] beats = new File(FullscreenActivity.beatsDirectory).listFiles((d, n) -> n.startsWith("x_loop"));
        for (File f : beats == null ? new File[0] : beats) {
            assertTrue(f.delete());
        }
        File music = new File(storage, "Music");
        // mkdirs returns true only if Music did not exist, which the delete above guarantees.
        assertTrue(music.mkdirs());
        song = new File(music, "x.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=6", song.getPath());
        // An empty non-MP3 file, so the browse test can check that only MP3s are listed.
        assertTrue(new File(music, "notes.txt").createNewFile());
        // ShadowMediaPlayer reports a duration only for registered sources: 6000 ms here,
        // overridden to 660000 in the length-limit test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        // frames come with the clock, as on a device: a running animation does not move time on by itself
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeImport() {
        FFmpegManager.binaryPath = FFMPEG;
        // The screen is torn down only if a test built it and it was not already destroyed.
        if (importController != null && !screen.isDestroyed()) {
            importController.pause().stop().destroy();
        }
    }

    private static void delete(File f) throws IOException {
        if (f.exists()) {
            try (Stream<java.nio.file.Path> all = Files.walk(f.toPath())) {
                // Files.walk yields a directory before its contents, so reverse order deletes
                // children first and each directory is empty by the time it is deleted.
                all.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    private static void ffmpeg(String... args) throws Exception {
        // -y overwrites an existing output file, and -loglevel error keeps only error text.
        List<String> cmd = new ArrayList<>(List.of(FFMPEG, "-y", "-loglevel", "error"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so the process cannot block on a
        // full pipe; on a non-zero exit the output becomes the assertion message.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    // ---------- the user's path ----------

    /** Drawer item "MP3 cutter": the beat maker starts the import screen for request code 5. */
    private void openImport() {
        startApp();
        activity.findViewById(R.id.open_mp3_cutter).performClick();
        idle(100);
        // Robolectric only records the start, so the screen is built below from the captured
        // intent.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ActivityImport.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(5, next.requestCode);
        started = next.intent;
        importController = Robolectric.buildActivity(ActivityImport.class, started).setup();
        screen = importController.get();
        idle(500);
        // The screen opens with a welcome alert, dismissed with "Explore" as a user would.
        AlertDialog welcome = latestAlert();
        assertEquals("Explore", welcome.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The row of the folder tree that shows the name. */
    private View treeRow(String name) {
        // isShown skips text in collapsed nodes; the parent is returned because the row takes the
        // click.
        View text = find(screen.findViewById(R.id.container), v -> v.getId() == R.id.node_value && v.isShown()
                && name.contentEquals(((TextView) v).getText()));
        assertNotNull("tree row " + name, text);
        return (View) text.getParent();
    }

    private ListView browseToMusic() {
        openImport();
        // Expanding "Music Files" is what reveals the "Music" node.
        treeRow("Music Files").performClick();
        idle(100);
        treeRow("Music").performClick();
        idle(100);
        return screen.findViewById(R.id.listView);
    }

    private void preview() {
        // Position 0 is x.mp3, the only entry the list shows.
        shadowOf((ListView) browseToMusic()).performItemClick(0);
        idle(200);
    }

    /** Convert button, then OK in "CONVERT TO WAV". */
    private void chooseSong() {
        clickOn(R.id.btn_convert);
        AlertDialog dialog = latestAlert();
        assertEquals("CONVERT TO WAV", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private void convert() {
        preview();
        chooseSong();
        // The waveform drawable only appears once conversion has finished, so waitFor polls for
        // it.
        waitFor("the waveform", () -> waveform().getDrawable() != null);
    }

    /** Play, Record, 3 s later Record again. */
    private void markLoop() {
        convert();
        // Starts playback, starts recording, then stops recording 3 s of clock time later, marking
        // about half of the 6 s song.
        clickOn(R.id.textView1);
        clickOn(R.id.textViewRecord);
        idle(3000);
        clickOn(R.id.textViewRecord);
        idle(200);
    }

    /** A click on the import screen. */
    private void clickOn(int id) {
        screen.findViewById(id).performClick();
        idle(100);
    }

    private static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is an alert that is showing.
        assertTrue("an alert dialog is shown", d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    private static boolean alertShown(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // String.valueOf turns a missing title into "null" instead of throwing, so the check is
        // simply false.
        return d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
    }

    /** The output the import screen plays through. */
    private static AudioTrack output() {
        try {
            // Reads the engine's private output by reflection; tests compare instances to see
            // whether it was replaced.
            Field f = WaveTrackManager.class.getDeclaredField("audioTrack");
            f.setAccessible(true);
            return (AudioTrack) f.get(WaveTrackManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ImageView waveform() {
        return screen.findViewById(R.id.imageWAV);
    }

    private int width(int id) {
        // The width set in the view's layout params, which the tests compare with the measured
        // width of the display.
        return screen.findViewById(id).getLayoutParams().width;
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    // ---------- the jobs ----------

    @Test
    public void browseListsTheMp3sOfAFolder() {
        ListView list = browseToMusic();
        assertEquals(View.VISIBLE, visibility(R.id.rootViewExplorer));
        // notes.txt is not listed, leaving x.mp3 as the only entry.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("x.mp3", list.getAdapter().getItem(0));
    }

    @Test
    public void previewPlaysTheSongAndPauses() {
        preview();
        assertTrue(WaveTrackManager.getInstance().isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.panelView));
        assertEquals("x.mp3", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        clickOn(R.id.btn_play_pause);
        assertFalse(WaveTrackManager.getInstance().isPlaying());
        clickOn(R.id.btn_play_pause);
        assertTrue(WaveTrackManager.getInstance().isPlaying());
    }

    @Test
    public void aSongOverTenMinutesIsNotConverted() {
        // 660000 ms is 11 minutes, over the limit.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(660000, 0));
        preview();
        chooseSong();
        assertTrue(alertShown("SORRY"));
        assertEquals(View.VISIBLE, visibility(R.id.rootViewExplorer));
        // No tempFiles directory means no conversion was started.
        assertFalse(new File(storage, "tempFiles").exists());
    }

    @Test
    public void convertMakesA44kWavShowsItsWaveformAndBackKeepsTheSong() throws IOException {
        convert();
        File wav = new File(storage, "tempFiles/x.wav");
        assertEquals(44100, wavRate(wav));
        assertEquals(6.0, wavSeconds(wav), 0.1);
        assertEquals(View.VISIBLE, visibility(R.id.rootViewRecord));
        assertEquals(View.INVISIBLE, visibility(R.id.rootViewExplorer));
        // The waveform bitmap must be drawn as wide as the display that holds it.
        assertEquals(screen.findViewById(R.id.layout_stream_display).getWidth(),
                ((BitmapDrawable) waveform().getDrawable()).getBitmap().getWidth());

        // Back must return to the explorer and delete the converted WAV, while the MP3 stays.
        screen.onBackPressed();
        idle(100);
        assertEquals(View.VISIBLE, visibility(R.id.rootViewExplorer));
        assertFalse(wav.exists());
        assertTrue(song.length() > 0);
    }

    @Test
    public void aFailedConversionSaysSoAndClosesTheScreen() {
        // A path to a file that does not exist makes the conversion fail.
        FFmpegManager.binaryPath = new File(storage, "no-ffmpeg").getPath();
        preview();
        chooseSong();
        idle(100);
        assertEquals("Conversion FAILED", ShadowToast.getTextOfLatestToast());
        // The screen finishes about 2 s after the toast.
        idle(2000);
        assertTrue(screen.isFinishing());
        assertTrue(song.length() > 0);
    }

    @Test
    public void recordMarksTheLoopAndUndoClearsIt() {
        markLoop();
        int all = screen.findViewById(R.id.layout_stream_display).getWidth();
        int loop = width(R.id.clearAreaWAV1);
        // 3 s of a 6 s song
        assertEquals(all / 2.0, loop, all * 0.05);
        // The left blackout, the loop and the right blackout together fill the display's width.
        assertEquals(all, width(R.id.blackoutLeft1) + loop + width(R.id.blackoutRight1));
        Drawable loopWaveform = waveform().getDrawable();
        clickOn(R.id.textView3);
        // Undo (textView3) swaps the drawable, after which the clear area spans the whole width
        // again.
        waitFor("the waveform of the whole song", () -> waveform().getDrawable() != loopWaveform);
        assertEquals(all, width(R.id.clearAreaWAV1), all * 0.01);
        assertEquals(0, width(R.id.blackoutLeft1));
    }

    @Test
    public void theMarkedLoopLetsGoOfTheSongsOutput() {
        convert();
        AudioTrack song = output();
        clickOn(R.id.textView1);
        clickOn(R.id.textViewRecord);
        idle(3000);
        clickOn(R.id.textViewRecord);
        // Stopping the recording replaces the output, and the song's output must then be released.
        waitFor("the loop's output", () -> output() != song);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, song.getState());
    }

    /** Marked while the song goes round again, the loop lies where it was heard in that round. */
    @Test
    public void aLoopMarkedInALaterRoundLiesWhereItWasHeard() {
        convert();
        WaveTrackManager player = WaveTrackManager.getInstance();
        // Drives the engine directly: 7 s after play starts, the 6 s song is 1 s into its second
        // round, and 2 s of recording follows. So the expected start is 1 s × 44100 = 44100 frames
        // and the length 88200, each within 441 frames (10 ms).
        player.setPlayStartTime();
        idle(7000);
        player.setRecordingStartTime2();
        player.startRecording();
        idle(2000);
        player.stopRecording();
        assertEquals("1 s into the second round", 44100, player.getTrackStartFrame(), 441);
        assertEquals(88200, player.getTrackFrames(), 441);
    }

    @Test
    public void saveWritesTheLoopAndTheBeatListShowsIt() throws IOException {
        markLoop();
        // textView5 saves the marked loop.
        clickOn(R.id.textView5);
        waitFor("FILE SAVED", () -> alertShown("FILE SAVED"));
        File loop = new File(FullscreenActivity.beatsDirectory, "x_loop.wav");
        assertEquals(44100, wavRate(loop));
        assertEquals(3.0, wavSeconds(loop), 0.1);
        // OK on "FILE SAVED" leads to "Return to Beat Maker?", whose OK finishes the screen with
        // RESULT_OK.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(alertShown("Return to Beat Maker?"));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        importController.pause().stop().destroy();
        // Hands the result to the beat maker as the system would, after tearing down the import
        // screen.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle(100);
        // the menu button of track 0, which is empty, opens the beat menu
        View menuButton = activity.findViewById(FullscreenActivity.trackCount);
        long now = SystemClock.uptimeMillis();
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor("the loop's row in the beat list", () -> {
            View beats = activity.findViewById(R.id.listViewBeats);
            // Looks in the beat list for a name view reading x_loop.wav.
            return beats != null && find(beats, v -> v.getId() == R.id.name && "x_loop.wav".contentEquals(((TextView) v).getText())) != null;
        });
    }

    @Test
    public void saveKeepsAnEarlierLoopOfTheSameName() throws IOException {
        File earlier = new File(FullscreenActivity.beatsDirectory, "x_loop.wav");
        // A 3-byte file already occupies x_loop.wav, so the save must choose x_loop-1.wav and
        // leave this file untouched.
        Files.write(earlier.toPath(), new byte[]{1, 2, 3});
        markLoop();
        clickOn(R.id.textView5);
        waitFor("FILE SAVED", () -> alertShown("FILE SAVED"));
        assertEquals(3, earlier.length());
        assertEquals(3.0, wavSeconds(new File(FullscreenActivity.beatsDirectory, "x_loop-1.wav")), 0.1);
        assertTrue(shadowOf(latestAlert()).getMessage().toString().endsWith("x_loop-1"));
    }

    @Test
    public void fineCutWheelsStayLockedWhileBillingAnswersUnpaid() {
        convert();
        // Before any purchase the wheels are hidden.
        assertEquals(View.GONE, visibility(R.id.wheelViews));
        clickOn(R.id.add_new_feature);
        AlertDialog prompt = latestAlert();
        assertEquals("DOWNLOAD", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // In this test run, billing refuses with a "Purchase not possible" toast and premium stays
        // off.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase not possible"));
        assertFalse(UserStatus.getInstance().isPremiumFeature1());
        assertEquals(View.GONE, visibility(R.id.wheelViews));

        // paid (set here by the test): the same song chosen again opens with the wheels
        UserStatus.getInstance().setPremiumFeature1(true);
        // Back goes to the explorer with the song still selected, so chooseSong can convert it
        // again; the earlier drawable identifies the new waveform.
        screen.onBackPressed();
        idle(100);
        Drawable earlier = waveform().getDrawable();
        chooseSong();
        waitFor("the waveform", () -> waveform().getDrawable() != earlier);
        assertEquals(View.VISIBLE, visibility(R.id.wheelViews));
        // Once paid, the purchase prompt is hidden.
        assertEquals(View.GONE, visibility(R.id.getProFeature));
    }

    /** Paid: the wheels fine-cut the loop the user marked, and a wheel turned to its end jumps back without moving the cut. */
    @Test
    public void fineCutWheelsMoveTheMarkedLoopAndTurnOnPastTheirEnd() {
        preview();
        // Premium is set before conversion, so the wheels appear the first time.
        UserStatus.getInstance().setPremiumFeature1(true);
        chooseSong();
        waitFor("the waveform", () -> waveform().getDrawable() != null);
        clickOn(R.id.textView1);
        clickOn(R.id.textViewRecord);
        idle(5000);
        clickOn(R.id.textViewRecord);
        idle(200);
        WaveTrackManager engine = WaveTrackManager.getInstance();
        int start = engine.getTrackStartFrame();
        int end = start + engine.getTrackFrames();
        ViewGroup wheels = screen.findViewById(R.id.rootViewWheels);
        // Dragging from w/2 to 0.4w turns the end wheel back by a tenth of its width: 16400
        // frames, within 2.
        int w = wheels.getChildAt(0).getWidth();
        // a whole turn of a wheel is 164000 frames: the end wheel a tenth back
        drag(wheels.getChildAt(1), w / 2f, w * 0.4f, w * 0.4f);
        idle(200);
        // The end wheel must leave the loop's start where it was.
        assertEquals(start, engine.getTrackStartFrame());
        assertEquals(end - 16400, engine.getTrackStartFrame() + engine.getTrackFrames(), 2);
        // the start wheel to 0.92, where it jumps back to -0.5
        drag(wheels.getChildAt(0), 0, w * 0.92f, w * 0.92f);
        idle(200);
        // 0.92 × 164000 = 150880 frames after the start, and the wheel's jump back afterwards must
        // leave this cut unchanged.
        assertEquals(start + 0.92 * 164000, engine.getTrackStartFrame(), 2);
    }

    // ---------- WAV header ----------

    private static int wavRate(File wav) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            // Offset 24 of a canonical WAV header holds the sample rate in little-endian order;
            // reverseBytes undoes readInt's big-endian read.
            f.seek(24);
            return Integer.reverseBytes(f.readInt());
        }
    }

    private static double wavSeconds(File wav) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            // Offset 28 holds the byte rate; the data after the 44-byte header divided by it gives
            // seconds, so 264600 data bytes at 88200 bytes/s make 3.0 s.
            f.seek(28);
            int byteRate = Integer.reverseBytes(f.readInt());
            return (f.length() - 44) / (double) byteRate;
        }
    }
}
