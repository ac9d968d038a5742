/*
 * Tests that a session outlives leaving the app: one test sets up two tracks with volume, a step
 * and a low-pass, waits until the temp project file holds those values, then stops and restarts
 * the activity and compares audio output and settings with what was captured before. The other
 * test writes a 16-step pattern for one track through the loop database and reads it back.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

import unnamed.LoopDatabase;

/** The session is kept in the temp project: leaving the app and coming back brings the tracks back. */
public class AutosaveTest extends TrackFlows {

    /**
     * Builds a state where every kind of setting differs from its default, so a restore that drops
     * any one of them fails one of the asserts below.
     */
    @Test
    public void comingBackToTheAppRestoresTheTracksAsLeft() throws Exception {
        startApp();
        loadBeat(0, "hoola_beat_160.wav");
        loadBeat(3, "hoola_git_160.wav");
        swipeVolume(3, 30);
        float volume = player(3).getVolume();
        toggleSteps();
        tapStep(3, 1);
        toggleSteps();
        int[] steps = status().getTrackSequencerArray(3);
        openTrackOptions(3).dismiss();
        slide(ViewSeekbarLowPass.class, 300);
        // The low-pass is read only after it has left its starting value of 18000 and the progress
        // block has cleared, so the captured value is the one the slider set.
        waitFor("the low-pass", () -> player(3).getLowPass() != 18000 && !status().isProgressBlock());
        int lowPass = player(3).getLowPass();
        closeTrackMenu();
        File temp = new File(app.getExternalFilesDir(null), "$temp.db3");
        // The restart is only meaningful once the saved rows agree with the screen: column EFFECT2
        // holds track 3's low-pass, SEQ2 holds the step tapped at index 1 (stored as -1), and
        // track 0 has audio.
        waitFor("the changes in the temp project", () -> saved(temp, 3, "EFFECT2") == lowPass
                && saved(temp, 3, "SEQ2") == -1 && saved(temp, 0, "AUDIOSIZE") > 0);
        // Lets playback run before the output buffers of tracks 0 and 3 are captured as the
        // reference.
        idle(1000);
        short[] first = output(0).data();
        short[] fourth = output(3).data();

        // Pausing and stopping, then restarting and resuming, takes the activity through leaving
        // the app and coming back.
        controller.pause().stop();
        idle(1000);
        controller.restart().resume();
        // A track status other than 0 means the track holds audio again.
        waitFor("the tracks back", () -> status().getTrackStatus(0) != 0 && status().getTrackStatus(3) != 0
                && !status().isProgressBlock());
        idle(1000);

        assertArrayEquals(first, output(0).data());
        assertArrayEquals("with its low-pass", fourth, output(3).data());
        assertEquals(lowPass, player(3).getLowPass());
        assertEquals(volume, player(3).getVolume(), 0.001f);
        assertArrayEquals(steps, status().getTrackSequencerArray(3));
        // Tracks 1, 2, 4 and 5 were never loaded, so a restore must leave them empty.
        for (int empty : new int[] {1, 2, 4, 5}) {
            assertEquals(0, status().getTrackStatus(empty));
        }
    }

    /** A 16-step pattern, as the columns SEQ1-SEQ16 hold it, is refreshed and loaded back whole. */
    @Test
    public void sixteenStepsAreKeptWholeInTheTempProject() {
        startApp();
        loadBeat(0, "simple_kick.wav");
        File temp = new File(app.getExternalFilesDir(null), "$temp.db3");
        waitFor("track 0 in the temp project", () -> saved(temp, 0, "AUDIOSIZE") > 0);
        int[] steps = new int[16];
        // Steps 2 and 12 are set with the same -1 marker the first test finds in SEQ2; the other
        // 14 stay 0.
        steps[2] = -1;
        steps[12] = -1;
        LoopDatabase db = LoopDatabase.getInstance();
        assertTrue(db.loadLoop(0));
        // Every value read back from the loaded row is passed in unchanged except the 16 and the
        // new pattern, so only the sequencer columns can differ after the write.
        assertTrue(db.refreshSavedData(0, db.getStartPoint(), db.getLoopPoint11(), db.getLoopPoint12(),
                db.getLoopPoint21(), db.getLoopPoint22(), db.getPlayRate(), db.getMicroSec(), false, 16, steps,
                db.getStereo(), db.getBounceFactor(), db.getVolume(), db.getEffect1(), db.getEffect2(), db.getEffect3()));
        // Loading again makes the pattern come from the database rather than from what was just
        // passed in.
        assertTrue(db.loadLoop(0));
        assertArrayEquals(steps, db.getTrackSequencer());
    }
}
