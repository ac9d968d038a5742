/*
 * Edits tracks recorded on the main screen through the same events a user makes: touches and
 * slides on the volume steps, clicks on the title's mode buttons, and a long click followed by
 * drag events between track rows. Results are read from the volume, samples and rate that
 * ShadowAudioTrackOutput keeps for each track's output, from PlaybackStatus, and from the lights
 * and labels on the views. Each edit that rebuilds a loop is awaited until the track loops again
 * before its sound is compared with the sound before.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import unnamed.PlaybackStatus;

/** Issue 4, jobs 3 and 4: volume, delete, timing, merge and copy, from the main screen. */
public class TrackEditTest extends TrackFlows {

    @Test
    public void slidingOnAVolumeStepSetsTheTracksVolumeAndLights() {
        startApp();
        recordTrack(0);
        int lit = activity.getColor(R.color.s3_blue_3);

        // a finger goes down on the lowest of the six steps and slides right
        drag(view(100), 0, 11, 12, 12);
        // The volume follows 0.084 + x / canvasWidth; on a canvas 1000 px wide, a slide ending 12
        // px right gives 0.096.
        float low = 0.084f + 12f / FullscreenActivity.canvasWidth;
        assertEquals(low, output(0).volume(), 0.001);
        // The second output may not exist; if it does, its volume must match the first.
        assertEquals(low, player(0).audioTrack2 == null ? low : ((ShadowAudioTrackOutput) org.robolectric.shadow.api.Shadow
                .extract(player(0).audioTrack2)).volume(), 0.001);
        // Only the lowest step is lit at this volume.
        assertEquals(lit, color(view(100)));
        assertTrue(color(view(101)) != lit);

        // on the highest step it goes to full volume, all six lights on
        float tenth = FullscreenActivity.canvasWidth / 10f;
        // A slide a tenth of the width along the sixth step goes to full volume 1.0 and lights all
        // six steps.
        drag(view(105), 0, tenth, tenth, tenth);
        assertEquals(1.0f, output(0).volume(), 0.001);
        for (int step = 0; step < 6; step++) {
            assertEquals(lit, color(view(100 + step)));
        }
    }

    @Test
    public void aSecondFingerOnAVolumeStepTakesOverTheSlide() {
        startApp();
        recordTrack(0);
        View step = view(100);

        // a second finger goes down on the step, the first lifts, the second slides right
        fingers(step, MotionEvent.ACTION_DOWN, 2);
        // The second finger's index, 1, is packed into the action with ACTION_POINTER_INDEX_SHIFT.
        fingers(step, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, 4);
        // With no index bits set, this pointer-up names index 0, so the first finger is the one
        // that lifts.
        fingers(step, MotionEvent.ACTION_POINTER_UP, 2, 4);
        fingers(step, MotionEvent.ACTION_MOVE, -1, 24);
        fingers(step, MotionEvent.ACTION_UP, -1, 24);
        // The expected value uses the second finger's x of 24, not the 20 px it moved from where
        // it went down at 4.
        assertEquals(0.084f + 24f / FullscreenActivity.canvasWidth, output(0).volume(), 0.001);
    }

    /** A touch event on the view with a finger at each x; the first finger's x is -1 once it has lifted. */
    private static void fingers(View v, int action, float... xs) {
        // A leading -1 drops the first finger and numbers the rest from 1, so for (-1, 24) the one
        // pointer keeps id 1 at x 24.
        int first = xs[0] < 0 ? 1 : 0;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length - first];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i + first;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i + first];
            at[i].y = 5;
        }
        long now = SystemClock.uptimeMillis();
        // All events share one down time and y 5; the remaining arguments are zero meta and button
        // state, precision 1 and zero device, edge, source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aTrackIsDeletedInDeleteMode() {
        startApp();
        recordTrack(0);
        AudioTrack loop = player(0).audioTrack1;

        click(R.id.titleright_2);
        // Delete mode shows view 10000, and clicking it removes track 0.
        assertEquals(View.VISIBLE, view(10000).getVisibility());
        click(10000);

        assertEquals(0, PlaybackStatus.getInstance().getTrackStatus(0));
        // The old output must have stopped playing, and with no track left the tempo length goes
        // back to 0.
        assertTrue(loop.getPlayState() != AudioTrack.PLAYSTATE_PLAYING);
        assertEquals(activity.getString(R.string.empty), ((TextView) view(0)).getText().toString());
        assertEquals("the tempo is free again", 0, PlaybackStatus.getInstance().getReadableAudioLength());
    }

    @Test
    public void draggingInTimingModeShiftsTheLoopLater() {
        startApp();
        recordTrack(0);
        short[] before = output(0).data();
        AudioTrack loop = player(0).audioTrack1;

        click(R.id.titleright_3);
        View handle = ((ViewGroup) view(11000)).getChildAt(0);
        // half the loop spans the handle's width: a fifth of it is 100 ms
        float fifth = handle.getWidth() / 5f;
        drag(handle, 10, 10 + fifth, 10 + fifth);
        // The shift rebuilds the output, so the wait is for a new AudioTrack that loops; the old
        // one must be released.
        waitFor("the shifted loop", () -> player(0).audioTrack1 != loop && loops(0));
        assertEquals("the output before is let go", AudioTrack.STATE_UNINITIALIZED, loop.getState());

        assertEquals(100, PlaybackStatus.getInstance().getTrackTiming(0));
        short[] after = output(0).data();
        assertEquals(before.length, after.length);
        // 100 ms at 44100 Hz is 4410 samples, so after[i] must equal before[i - 4410]; the range
        // 5000 to 39999 keeps clear of the wrap at the start and of the loop's end.
        int shift = 4410;
        for (int i = 5000; i < 40000; i++) {
            assertEquals("sample " + i, before[i - shift], after[i]);
        }
    }

    @Test
    public void aTrackDraggedOntoAnotherMergesIntoItAndOntoAnEmptyOneCopies() {
        startApp();
        recordTrack(0);
        recordTrack(1);

        click(R.id.titleright_4);
        dragAndDrop(0, 1);
        clickPositive("Merge Tracks 1 and 2");
        // A merge empties the dragged track (its status returns to 0) and makes the target loop
        // again.
        waitFor("the merged track", () -> PlaybackStatus.getInstance().getTrackStatus(0) == 0 && loops(1));
        short[] merged = output(1).data();
        assertLastsOneLoop(output(1));
        // Both recorded tones are loud in the merge, and tone(2), from a track that was never
        // recorded, stays quiet.
        assertTrue(levelOf(merged, tone(0)) > 1000);
        assertTrue(levelOf(merged, tone(1)) > 1000);
        assertTrue(levelOf(merged, tone(2)) < 200);

        click(R.id.titleright_4);
        // Dropping onto the empty track 3 copies the track instead of merging, and the source goes
        // on looping.
        dragAndDrop(1, 3);
        clickPositive("Copy Track 2");
        waitFor("the copy", () -> loops(3));
        assertTrue(loops(1));
        assertLastsOneLoop(output(3));
        assertTrue(levelOf(output(3).data(), tone(0)) > 1000);
        assertTrue(levelOf(output(3).data(), tone(1)) > 1000);
    }

    /** The merge's low-pass (11 kHz) keeps a 5 kHz tone as it is. */
    @Test
    public void aCopiedTrackKeepsItsHighTones() throws Exception {
        startApp();
        OnlineBeatsTest.writeWav(new File(FullscreenActivity.beatsDirectory, "High.wav"), 44100, 5000);
        loadBeat(0, "High.wav");

        click(R.id.titleright_4);
        dragAndDrop(0, 1);
        clickPositive("Copy Track 1");
        waitFor("the copy", () -> loops(1));
        // The level of the copy's 5000 Hz tone may differ from the original's by at most 400.
        assertEquals(levelOf(output(0).data(), 5000), levelOf(output(1).data(), 5000), 400);
    }

    private void dragAndDrop(int from, int to) {
        // The long click starts the drag on the source row; the target then receives the four
        // events in the order a real drop delivers them.
        assertTrue(view(12000 + from).performLongClick());
        View target = view(12000 + to);
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED,
                DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // DragEvent.obtain is not public, so it is called by reflection; the parameter types
            // must match the hidden overload exactly or no method is found.
            DragEvent e = ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                    ClassParameter.from(int.class, action), ClassParameter.from(float.class, 1f),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 0f),
                    ClassParameter.from(float.class, 0f), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Object.class, null),
                    ClassParameter.from(android.content.ClipDescription.class, null),
                    ClassParameter.from(android.content.ClipData.class, null),
                    ClassParameter.from(android.view.SurfaceControl.class, null),
                    ClassParameter.from(com.android.internal.view.IDragAndDropPermissions.class, null),
                    ClassParameter.from(boolean.class, false));
            target.dispatchDragEvent(e);
        }
        idle(100);
    }

    private void clickPositive(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is checked first, so clicking the wrong dialog's button fails the test instead
        // of passing silently.
        assertEquals(title, org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The merged WAV holds one sample more than the loop and plays at the rate that keeps the tempo. */
    private static void assertLastsOneLoop(ShadowAudioTrackOutput out) {
        // A 1000 ms loop at 44100 Hz gives 44101 samples, which must play at a rate of about 44101
        // to last 1000 ms; a rate that was never set stays 0 and fails this check.
        assertEquals(RECORD_MILLIS, out.data().length * 1000.0 / out.playbackRate(), 0.1);
    }

    private static int color(View v) {
        // The background must be a ColorDrawable; any other drawable throws ClassCastException
        // here.
        return ((ColorDrawable) v.getBackground()).getColor();
    }
}
