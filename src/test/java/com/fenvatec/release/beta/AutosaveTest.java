package com.fenvatec.release.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

/** The session is kept in the temp project: leaving the app and coming back brings the tracks back. */
public class AutosaveTest extends TrackFlows {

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
        waitFor("the low-pass", () -> player(3).getLowPass() != 18000 && !status().isProgressBlock());
        int lowPass = player(3).getLowPass();
        closeTrackMenu();
        waitFor("the temp project", () -> new File(app.getExternalFilesDir(null), "$temp-3.wav").isFile());
        idle(1000);
        short[] first = output(0).data();
        short[] fourth = output(3).data();

        controller.pause().stop();
        idle(1000);
        controller.restart().resume();
        waitFor("the tracks back", () -> status().getTrackStatus(0) != 0 && status().getTrackStatus(3) != 0
                && !status().isProgressBlock());
        idle(1000);

        assertArrayEquals(first, output(0).data());
        assertArrayEquals("with its low-pass", fourth, output(3).data());
        assertEquals(lowPass, player(3).getLowPass());
        assertEquals(volume, player(3).getVolume(), 0.001f);
        assertArrayEquals(steps, status().getTrackSequencerArray(3));
        for (int empty : new int[] {1, 2, 4, 5}) {
            assertEquals(0, status().getTrackStatus(empty));
        }
        assertTrue(new File(app.getExternalFilesDir(null), "$temp.db3").isFile());
    }
}
