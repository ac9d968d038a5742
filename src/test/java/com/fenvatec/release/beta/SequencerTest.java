/*
 * Tests the step sequencer opened from R.id.titleright_6. The first test switches steps off and on
 * and checks the output volume and the step index in PlaybackStatus. The second checks that an
 * empty row touched while the sequencer is open shows a count-in before status 1. The third checks
 * that with the sequencer closed again (mode 0) a row records at once. The fourth checks that the
 * sync button takes the step index back to the start and is removed when the sequencer closes.
 * mainButton finds a row's main button by climbing from a view with a known id.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.PlaybackStatus;

/**
 * Issue 4, job 5: the step sequencer mutes a track on the steps switched off and plays it on the others.
 * Issue 12: in the sequencer an empty row counts in before it records.
 */
public class SequencerTest extends AppTestBase {

    @Test
    public void aTrackPlaysOnlyOnTheStepsLeftOn() {
        startApp();
        recordTrack(0);

        click(R.id.titleright_6);
        // Global mode 5 is the open sequencer.
        assertEquals("no ad offered off Wi-Fi: the sequencer opens", 5, PlaybackStatus.getInstance().getGlobalMode());
        // View 13000 is the sequencer panel; its first child holds one view per step.
        ViewGroup steps = (ViewGroup) ((ViewGroup) view(13000)).getChildAt(0);
        assertEquals(View.VISIBLE, view(13000).getVisibility());
        assertEquals("a one second loop has eight steps", 8, steps.getChildCount());

        for (int i = 0; i < 8; i++) {
            // Every step starts on, so one click each switches all eight off.
            steps.getChildAt(i).performClick();
            assertFalse(steps.getChildAt(i).isActivated());
        }
        idle(100);
        // Within 100 ms the volume is 0 on whichever step is playing.
        assertEquals("the step playing now is muted at once", 0f, output(0).volume(), 0);

        // one step back on: the track sounds on that step and is muted again on the next
        int index = PlaybackStatus.getInstance().getTrackSequencerIndex(0);
        // Two steps ahead of the current one, so playback reaches it after the click; from index 6
        // it wraps to 0.
        int on = (index + 2) % 8;
        steps.getChildAt(on).performClick();
        assertTrue(steps.getChildAt(on).isActivated());
        // Full volume and an index equal to the chosen step show the track sounding on that step.
        waitFor("the step switched on", () -> output(0).volume() == 1f);
        assertEquals(on, PlaybackStatus.getInstance().getTrackSequencerIndex(0));
        waitFor("the next step", () -> output(0).volume() == 0f);
        // Leaving the step mutes the track again on the next one, wrapping past 7 to 0.
        assertEquals((on + 1) % 8, PlaybackStatus.getInstance().getTrackSequencerIndex(0));
    }

    @Test
    public void inTheSequencerAnEmptyRowCountsInBeforeItRecords() {
        startApp();
        recordTrack(0);
        click(R.id.titleright_6);
        PlaybackStatus status = PlaybackStatus.getInstance();
        TextView row = mainButton(1);

        // A tone of its own for track 1 keeps its recording apart from track 0's.
        mic.frequency = tone(1);
        touch(row);
        // Status 7 is the count-in.
        assertEquals("counting in", 7, status.getTrackStatus(1));
        List<String> shown = new ArrayList<>();
        shown.add(row.getText().toString());
        waitFor("the recording after the count-in", () -> {
            String text = row.getText().toString();
            // Only changed texts are added, so each label shown during the count-in is listed
            // once.
            if (!text.equals(shown.get(shown.size() - 1))) {
                shown.add(text);
            }
            return status.getTrackStatus(1) == 1;
        });
        // Math.min keeps subList valid when fewer than four labels were seen, so the assertion
        // then shows the shorter list.
        assertEquals(Arrays.asList(activity.getString(R.string.startcount), "3", "2", "1"), shown.subList(0, Math.min(4, shown.size())));

        // Records for one loop length before the second touch ends the recording.
        idle(RECORD_MILLIS);
        touch(row);
        waitFor("the new loop", () -> loops(1));
    }

    @Test
    public void withTheSequencerClosedAnEmptyRowRecordsAtOnce() {
        startApp();
        recordTrack(0);
        click(R.id.titleright_6);
        // A second click closes the sequencer again, back to mode 0.
        click(R.id.titleright_6);
        assertEquals(0, PlaybackStatus.getInstance().getGlobalMode());

        recordTrack(1);
    }

    @Test
    public void theSequencerShowsASyncButtonThatTakesTheStepsBackToTheFirst() {
        startApp();
        recordTrack(0);
        click(R.id.titleright_6);
        // The sync button is found by its text, from the whole layout down.
        View sync = find(view(R.id.big_mother_layout), v -> v instanceof TextView
                && activity.getString(R.string.title_options_back).contentEquals(((TextView) v).getText()));
        assertNotNull("the sync button", sync);
        // Past step 3, so the jump back to the start is clear.
        waitFor("a later step", () -> PlaybackStatus.getInstance().getTrackSequencerIndex(0) > 3);
        sync.performClick();
        // At most 1 allows for one step of advance between the click and this check.
        assertTrue("back on the first step", PlaybackStatus.getInstance().getTrackSequencerIndex(0) <= 1);

        click(R.id.titleright_6);
        assertFalse(sync.isAttachedToWindow());
    }

    /** A row's main button; its id, the track's number, is also a step's id in the first row's sequencer. */
    private TextView mainButton(int track) {
        View v = view(14000 + track);
        // Each parent is searched through its own subtree, so the first one that holds the id is
        // the nearest ancestor containing the row's button.
        while (v.findViewById(track) == null) {
            v = (View) v.getParent();
        }
        return (TextView) v.findViewById(track);
    }
}
