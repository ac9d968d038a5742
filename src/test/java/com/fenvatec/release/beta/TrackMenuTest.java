package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import unnamed.PlaybackStatus;

/**
 * Issue 4, job 6: the track menu shifts the loop's start, repeats it twice or halves it, filters,
 * amplifies and stretches it, each time playing the changed loop, and closes.
 */
public class TrackMenuTest extends TrackFlows {

    @Test
    public void theTrackMenuChangesTheLoopThatPlays() {
        startApp();
        recordTrack(0);
        short[] recorded = output(0).data();
        double level = levelOf(recorded, tone(0));

        tap(FullscreenActivity.trackCount);
        idle(1000);
        assertEquals(0, PlaybackStatus.getInstance().getTrackMenuOpen());

        // loop start: dragging the waveform a fifth of its width turns the loop by 100 ms
        View waveform = activity.findViewById(R.id.layout_stream_display);
        float fifth = waveform.getWidth() / 5f;
        changeAndWait(() -> drag(waveform, 10, 10 + fifth, 10 + fifth));
        short[] turned = output(0).data();
        for (int i = 5000; i < 40000; i++) {
            assertEquals("sample " + i, recorded[i - 4410], turned[i]);
        }

        changeAndWait(() -> activity.findViewById(R.id.divide).performClick());
        assertEquals("half the loop", 22050, output(0).loopEnd());
        changeAndWait(() -> activity.findViewById(R.id.multiply).performClick());
        assertEquals("the loop again", 44100, output(0).loopEnd());

        changeAndWait(() -> seekBar(ViewSeekbarHighPass.class).setProgress(500));   // 2000 Hz
        assertTrue(levelOf(output(0).data(), tone(0)) < level / 10);
        changeAndWait(() -> seekBar(ViewSeekbarHighPass.class).setProgress(0));
        assertEquals(level, levelOf(output(0).data(), tone(0)), level / 20);

        changeAndWait(() -> seekBar(ViewSeekbarLowPass.class).setProgress(10));     // 180 Hz
        assertTrue(levelOf(output(0).data(), tone(0)) < level / 2);
        changeAndWait(() -> seekBar(ViewSeekbarLowPass.class).setProgress(1000));   // 18 kHz: off
        assertEquals(level, levelOf(output(0).data(), tone(0)), level / 20);

        changeAndWait(() -> seekBar(ViewSeekbarGain.class).setProgress(1500));      // x 1.5
        assertEquals(1.5 * level, levelOf(output(0).data(), tone(0)), level / 20);

        changeAndWait(() -> seekBar(ViewSeekbarStretch.class).setProgress(600));    // 52920 Hz
        assertEquals(52920, output(0).playbackRate());

        activity.findViewById(R.id.closeMenuButton).performClick();
        idle(1000);
        assertEquals(-1, PlaybackStatus.getInstance().getTrackMenuOpen());
        assertNull(activity.findViewById(R.id.closeMenuButton));
        assertTrue(loops(0));
    }

    /** A finger let go from another row's button while a menu opens leaves the menu on its own row. */
    @Test
    public void aMenuOpensForItsOwnRowWhileAnotherRowsButtonIsLetGo() {
        startApp();
        recordTrack(0);
        recordTrack(1);

        holdAndOpen(FullscreenActivity.trackCount + 1);
        assertEquals(1, PlaybackStatus.getInstance().getTrackMenuOpen());
        assertEquals("Track 2", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.closeMenuButton).performClick();
        idle(1000);

        holdAndOpen(FullscreenActivity.trackCount + 2);
        assertEquals("the beat menu loads into the empty row", 2, PlaybackStatus.getInstance().getActiveTrackIndex0_15());
    }

    /** One finger is down on the first row's button as another presses a menu button; the first lets go. */
    private void holdAndOpen(int menuButton) {
        long t = SystemClock.uptimeMillis();
        activity.findViewById(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.findViewById(menuButton).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.findViewById(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(1000);
    }

    /** A full-scale square wave through the high-pass still jumps at each edge: clipped, not turned over. */
    @Test
    public void aLoudBeatThroughTheHighPassIsClippedNotTurnedOver() throws Exception {
        startApp();
        loadLoudBeat(0);
        openTrackOptions(0).dismiss();
        changeAndWait(() -> seekBar(ViewSeekbarHighPass.class).setProgress(50));    // 200 Hz
        short[] filtered = output(0).data();
        for (int up = 882; up < 44100; up += 882) {
            assertTrue("up at " + up, filtered[up] > 16000);
            assertTrue("down at " + (up + 441), filtered[up + 441] < -16000);
        }
    }

    /** Does the change and waits until the track plays the newly made loop. */
    private void changeAndWait(Runnable change) {
        AudioTrack before = player(0).audioTrack1;
        change.run();
        waitFor("the changed loop", () -> player(0).audioTrack1 != before && loops(0));
        assertEquals("the output before is let go", AudioTrack.STATE_UNINITIALIZED, before.getState());
    }

    private SeekBar seekBar(Class<? extends View> type) {
        View v = find(activity.getWindow().getDecorView(), type::isInstance);
        assertNotNull(type.getSimpleName(), v);
        return v.findViewById(R.id.seekBar);
    }
}
