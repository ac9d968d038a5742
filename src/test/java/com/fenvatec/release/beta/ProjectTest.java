/*
 * Tests saving the running session as a named project from the drawer and loading it back. A
 * project lands in the app's external files folder as a Name.db3 database plus Name-N.wav for each
 * track that has audio. The main test records the tracks' output samples, volume, high-pass and
 * steps. It then saves, changes the session and loads the project through the load selector, and
 * compares every value with what it recorded. Other tests cover a track whose WAV cannot be
 * written, a 16-step pattern written and read straight through LoopDatabaseHelper, and naming by
 * date with confirmation before overwriting.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.LoopDatabaseHelper;
import unnamed.UserStatus;

/** Sessions saved as named projects and loaded back, from the drawer. */
public class ProjectTest extends TrackFlows {

    /**
     * getExternalFilesDir(null) is the folder's root, where the project files are checked.
     */
    private File projects() {
        return app.getExternalFilesDir(null);
    }

    /** Saves the session from the drawer under the typed name, the date's name when it is empty. */
    private void saveAs(String name) {
        view(R.id.save_session).performClick();
        idle(100);
        // The selector's name field is filled before its save button is pressed.
        Activity save = openSelector(SaveFileSelectorActivity.class, 1);
        ((EditText) save.findViewById(R.id.fileName)).setText(name);
        save.findViewById(R.id.fileSaveButton).performClick();
        returnFrom(save);
    }

    @Test
    public void savesTheSessionAsANamedProjectAndLoadsItBack() throws Exception {
        startApp();
        loadBeat(0, "hoola_beat_160.wav");
        loadBeat(1, "hoola_bass_160.wav");
        swipeVolume(0, 40);
        float volume = player(0).getVolume();
        // Moving the volume away from 1 makes its restoration on load observable.
        assertNotEquals(1f, volume, 0.01f);
        toggleSteps();
        tapStep(1, 2);
        toggleSteps();
        int[] steps = status().getTrackSequencerArray(1);
        // A tapped step reads -1; tapping it again turns it back to 0, as the check after the save
        // shows.
        assertEquals(-1, steps[2]);
        openTrackOptions(0).dismiss();
        // Captured before the high-pass, so the comparison shows that the filter changed the
        // sound.
        short[] plain = output(0).data();
        slide(ViewSeekbarHighPass.class, 500);
        // The filter has settled only once the high-pass reads 2000 and the progress block is
        // gone.
        waitFor("the high-pass", () -> player(0).getHighPass() == 2000 && !status().isProgressBlock());
        closeTrackMenu();
        short[] filtered = output(0).data();
        assertFalse("the high-pass changes the sound", java.util.Arrays.equals(plain, filtered));
        short[] second = output(1).data();

        saveAs("Gig");
        assertEquals("Project saved!", ShadowToast.getTextOfLatestToast());
        // One database and one WAV per loaded track, numbered by track index from 0.
        for (String f : new String[] {"Gig.db3", "Gig-0.wav", "Gig-1.wav"}) {
            assertTrue(f, new File(projects(), f).isFile());
        }
        assertFalse("empty tracks have no audio", new File(projects(), "Gig-2.wav").exists());

        // the session changes after the save
        swipeVolume(0, 15);
        toggleSteps();
        tapStep(1, 2);
        toggleSteps();
        assertEquals(0, status().getTrackSequencerArray(1)[2]);

        view(R.id.load_session).performClick();
        idle(100);
        AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the dialog shown before a load replaces the session.
        pressButton(busy, AlertDialog.BUTTON_POSITIVE);
        Activity load = openSelector(LoadFileSelectorActivity.class, 2);
        tapRow((ListView) load.findViewById(R.id.loadfileList), "Gig.db3");
        load.findViewById(R.id.fileLoadButton).performClick();
        returnFrom(load);
        // Both tracks must be filled and the progress block lifted before their output is
        // compared.
        waitFor("the project's tracks", () -> status().getTrackStatus(0) != 0 && status().getTrackStatus(1) != 0
                && !status().isProgressBlock());
        idle(1000);

        // Matching the filtered samples shows that the high-pass is stored and applied again, not
        // just the plain audio.
        assertArrayEquals("track 1 sounds as saved, with its high-pass", filtered, output(0).data());
        assertArrayEquals("track 2 sounds as saved", second, output(1).data());
        assertEquals(2000, player(0).getHighPass());
        assertEquals(volume, player(0).getVolume(), 0.001f);
        assertArrayEquals(steps, status().getTrackSequencerArray(1));
        // Track index 2 was never filled, so it stays empty after the load.
        assertEquals(0, status().getTrackStatus(2));
    }

    @Test
    public void aTrackWhoseAudioCannotBeWrittenIsLeftOutOfTheProject() throws Exception {
        startApp();
        loadBeat(0, "simple_kick.wav");
        loadBeat(1, "simple_kick_2.wav");
        // A directory at the second track's WAV path makes writing that file fail.
        assertTrue("the second track's audio file cannot be made", new File(projects(), "Gig-1.wav").mkdir());

        saveAs("Gig");
        File gig = new File(projects(), "Gig.db3");
        assertTrue(saved(gig, 0, "AUDIOSIZE") > 0);
        // Track 0 keeps a positive audio size while track 1's row holds -1.
        assertEquals("no row points to audio that is not there", -1, saved(gig, 1, "AUDIOSIZE"));
    }

    /** A 16-step pattern saved in a project comes back whole when the project is opened anew. */
    @Test
    public void sixteenStepsOfAProjectLoadWhole() {
        startApp();
        // addLoop writes into the database of this project name.
        UserStatus.getInstance().setProjectName("Steps");
        int[] steps = new int[16];
        // Step 12 lies beyond the first 8, so a load that kept fewer than 16 steps would lose it.
        steps[2] = -1;
        steps[12] = -1;
        assertTrue(LoopDatabaseHelper.getInstance().addLoop(new short[4410], 0, 4410, 0, 0, 0, 4410, 0, 4410,
                44100, 100000, 1, 16, steps, 1, 1f, 100, 18000, 0));
        // Released first, so the load goes through a newly obtained helper rather than what
        // addLoop left in memory.
        LoopDatabaseHelper.getInstance().release();

        LoopDatabaseHelper db = LoopDatabaseHelper.getInstance();
        assertTrue(db.loadLoop(0));
        assertArrayEquals(steps, db.getTrackSequencer());
    }

    @Test
    public void anEmptyNameTakesTheDateAndATakenNameIsOverwrittenOnlyWhenConfirmed() throws Exception {
        startApp();
        loadBeat(0, "simple_kick.wav");

        saveAs("");
        // An empty name becomes today's date in yyyy-MM-dd form followed by -1.
        String dated = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "-1";
        assertTrue(new File(projects(), dated + ".db3").isFile());
        saveAs("");
        // Dropping the two characters "-1" leaves the bare date, under which the second save takes
        // -2.
        String today = dated.substring(0, dated.length() - 2);
        assertTrue("the day's second project takes the next number", new File(projects(), today + "-2.db3").isFile());

        // Typed with and without ".db3", both names must hit the same existing project.
        for (String typed : new String[] {dated, dated + ".db3"}) {
            view(R.id.save_session).performClick();
            idle(100);
            Activity save = openSelector(SaveFileSelectorActivity.class, 1);
            ListView list = (ListView) save.findViewById(R.id.savefileList);
            // Tapping an existing project's row copies its file name into the name field.
            tapRow(list, dated + ".db3");
            assertEquals(dated + ".db3", ((EditText) save.findViewById(R.id.fileName)).getText().toString());
            ((EditText) save.findViewById(R.id.fileName)).setText(typed);
            save.findViewById(R.id.fileSaveButton).performClick();
            idle(100);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(typed, confirm.isShowing());
            // Cancelling the overwrite leaves the selector open, with nothing saved.
            pressButton(confirm, AlertDialog.BUTTON_NEGATIVE);
            assertFalse("no save without the OK", save.isFinishing());
            save.findViewById(R.id.fileSaveButton).performClick();
            idle(100);
            pressButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
            // After the OK the project name carries no extension, whichever form was typed.
            assertEquals(dated, unnamed.UserStatus.getInstance().getProjectName());
            returnFrom(save);
        }
        // Only dated.db3 matches, because the day's "-2" project does not start with dated; one
        // match means both saves overwrote it.
        assertEquals("the same project is overwritten", 1, projects().list((d, n) -> n.startsWith(dated)
                && n.endsWith(".db3")).length);
    }
}
