/*
 * Tests the beat list shown for an empty track: its order by file date and its date column,
 * loading a tapped beat, keeping the global clock's beat when a beat is loaded after the clock
 * stopped, and renaming, deleting and sending a beat from its long-press options. The helpers at
 * the end chain a long press on a row, the options dialog it opens and the rename dialog opened
 * from that, idling the looper after each tap so the next dialog is the latest one shown.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import unnamed.GlobalClock;

/** The beat menu of an empty track: the beats in Beats/, loaded, renamed, deleted and sent from it. */
public class BeatMenuTest extends TrackFlows {

    /**
     * An empty name gives the Beats directory itself, which the tests list to count and date every
     * beat.
     */
    private static File beat(String name) {
        return new File(FullscreenActivity.beatsDirectory, name);
    }

    /**
     * Dates the files so the expected order is known, then checks that a tap loads only into the
     * track whose menu was opened.
     */
    @Test
    public void listsTheBeatsNewestFirstAndLoadsTheTappedOneIntoTheEmptyTrack() throws Exception {
        startApp();
        String[] newestFirst = {"hoola_beat_160.wav", "simple_kick.wav", "city_rush_94_bpm_eisenhauerbeats.wav"};
        long now = System.currentTimeMillis();
        for (String name : beat("").list()) {
            // Every beat is pushed 40 days back first, so the three named below, dated today, 1
            // day and 2 days back, are the three newest whatever else the directory holds.
            beat(name).setLastModified(now - 40L * 86400000L);
        }
        for (int i = 0; i < newestFirst.length; i++) {
            assertTrue(beat(newestFirst[i]).setLastModified(now - i * 86400000L));
        }

        openBeatMenu(2);
        List<String> names = beatNames();
        assertEquals(Arrays.asList(newestFirst), names.subList(0, 3));
        assertEquals(beat("").list().length, beatList().getCount());
        // simple_kick is index 1, dated one day back, so its date column must show yesterday as
        // dd.MM.yyyy.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date(now - 86400000L)),
                ((TextView) beatRow("simple_kick.wav").findViewById(R.id.date)).getText().toString());

        beatRow("hoola_beat_160.wav").performClick();
        waitFor("the beat to play in track 3", () -> loops(2));
        // The beat's output buffer length is checked within 1.
        assertEquals(33075, output(2).data().length, 1);
        // Track 0 stays empty: the beat was loaded into the track whose menu was opened.
        assertEquals(0, status().getTrackStatus(0));
    }

    /** Days after the last track was deleted, a loaded beat starts the clock on its old beat, to the millisecond. */
    @Test
    public void aBeatLoadedDaysAfterTheLastTrackWasDeletedKeepsTheClocksBeat() {
        startApp();
        recordTrack(0);
        click(R.id.titleright_2);
        // After these two clicks no track is left, and the clock must be stopped before the time
        // jump.
        click(10000);
        GlobalClock clock = GlobalClock.getInstance();
        assertFalse(clock.isStarted());
        // The global time at the stop is the reference the restarted clock must stay in phase
        // with.
        long last = clock.getGlobalTime();

        // the beat lasts 0.75 s, so the clock goes round every 6 s; it is loaded just after a round began
        long since = SystemClock.uptimeMillis() - last;
        // Jumps 100 hours ahead plus the time left to the next 6 s boundary; with 4500 ms since
        // the stop that adds 1500 ms, and with exactly 0 the outer modulo turns 6000 into 0 so no
        // extra round is added.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100L * 3600000L + (6000 - since % 6000) % 6000));
        openBeatMenu(0);
        beatRow("hoola_beat_160.wav").findViewById(R.id.okLoad).performClick();
        waitFor("the clock", clock::isStarted);
        assertEquals(6000000, clock.getLength());
        // The restarted clock's time is a whole number of 6 s rounds after the old reference, so
        // the old beat is kept exactly.
        assertEquals(0, (clock.getGlobalTime() - last) % 6000);
    }

    /**
     * A rename that succeeds moves the file, a rename onto another beat's name is refused with
     * both files kept, and a confirmed delete removes the file and one list row.
     */
    @Test
    public void renamesAndDeletesABeatFromItsMenu() throws Exception {
        startApp();
        openBeatMenu(0);

        AlertDialog rename = renameDialog("simple_kick.wav");
        EditText name = (EditText) shadowOf(rename).getView();
        // The rename field is prefilled without the .wav extension, and the extension is added
        // back to the typed name.
        assertEquals("simple_kick", name.getText().toString());
        name.setText("Kick");
        pressButton(rename, AlertDialog.BUTTON_POSITIVE);
        assertFalse(beat("simple_kick.wav").exists());
        assertTrue(beat("Kick.wav").isFile());
        assertTrue(beatNames().contains("Kick.wav"));

        rename = renameDialog("Kick.wav");
        name = (EditText) shadowOf(rename).getView();
        name.setText("simple_kick_2");
        pressButton(rename, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Sorry! Name is blocked!", ShadowToast.getTextOfLatestToast());
        assertTrue("a taken name leaves both beats", beat("Kick.wav").isFile() && beat("simple_kick_2.wav").isFile());

        // The row count is taken before deleting so the list can be checked to shrink by exactly
        // one row.
        int count = beatList().getCount();
        beatOptions("Kick.wav").findViewById(R.id.delete).performClick();
        idle(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        pressButton(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(beat("Kick.wav").exists());
        assertFalse(beatNames().contains("Kick.wav"));
        assertEquals(count - 1, beatList().getCount());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sending renames the file to the typed name before sharing, so a name already used by another
     * beat stops the share.
     */
    @Test
    public void sendsABeatUnderTheNameTypedForIt() throws Exception {
        startApp();
        openBeatMenu(0);
        long size = beat("simple_kick.wav").length();
        AlertDialog send = waitForNameDialog(() -> beatOptions("simple_kick.wav").findViewById(R.id.share).performClick());
        EditText name = (EditText) send.findViewById(R.id.editText);
        assertEquals("simple_kick", name.getText().toString());

        name.setText("hoola_git_160");
        pressButton(send, AlertDialog.BUTTON_POSITIVE);
        assertEquals("another beat's name is refused", "Sorry! Name is blocked!", ShadowToast.getTextOfLatestToast());
        // No activity is started after the refused name.
        assertNull("nothing is sent", shadowOf(activity).getNextStartedActivity());

        name.setText("ForYou");
        pressButton(send, AlertDialog.BUTTON_POSITIVE);
        // The original file is gone and the renamed one has the same length.
        assertFalse(beat("simple_kick.wav").exists());
        assertEquals(size, beat("ForYou.wav").length());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chooser wraps an ACTION_SEND whose stream is the renamed file.
        assertEquals(beat("ForYou.wav").getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** Long-presses a beat's row and returns the beat's options dialog. */
    private Dialog beatOptions(String name) {
        beatRow(name).performLongClick();
        // Idling lets the options dialog be shown so it is the latest dialog.
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the name item in the beat's options and returns the alert dialog that appears.
     */
    private AlertDialog renameDialog(String name) {
        beatOptions(name).findViewById(R.id.name).performClick();
        idle(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
