package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import unnamed.PlaybackStatus;

/** Issue 4, job 5: the step sequencer mutes a track on the steps switched off and plays it on the others. */
public class SequencerTest extends AppTestBase {

    @Test
    public void aTrackPlaysOnlyOnTheStepsLeftOn() {
        startApp();
        recordTrack(0);

        click(R.id.titleright_6);
        assertEquals("no ad offered off Wi-Fi: the sequencer opens", 5, PlaybackStatus.getInstance().getGlobalMode());
        ViewGroup steps = (ViewGroup) ((ViewGroup) view(13000)).getChildAt(0);
        assertEquals(View.VISIBLE, view(13000).getVisibility());
        assertEquals("a one second loop has eight steps", 8, steps.getChildCount());

        for (int i = 0; i < 8; i++) {
            steps.getChildAt(i).performClick();
            assertFalse(steps.getChildAt(i).isActivated());
        }
        idle(100);
        assertEquals("the step playing now is muted at once", 0f, output(0).volume(), 0);

        // one step back on: the track sounds on that step and is muted again on the next
        int index = PlaybackStatus.getInstance().getTrackSequencerIndex(0);
        int on = (index + 2) % 8;
        steps.getChildAt(on).performClick();
        assertTrue(steps.getChildAt(on).isActivated());
        waitFor("the step switched on", () -> output(0).volume() == 1f);
        assertEquals(on, PlaybackStatus.getInstance().getTrackSequencerIndex(0));
        waitFor("the next step", () -> output(0).volume() == 0f);
        assertEquals((on + 1) % 8, PlaybackStatus.getInstance().getTrackSequencerIndex(0));
    }
}
