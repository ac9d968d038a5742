/*
 * Tests recording a track and starting and stopping its playback. Each test starts the app and,
 * except the last, records track 0 with recordTrack. It then reads track states from the
 * PlaybackStatus singleton and sound from the track's shadowed outputs. Without direct play mode a
 * tap only marks a change as pending (6 stop, 5 start), and the change takes effect within a loop
 * length. In direct mode a tap switches to 3 or 2 at once. The last test covers a recording press
 * after the recorder has been released.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import unnamed.LoopEngine;
import unnamed.PlaybackStatus;

/** Issue 4, jobs 1 and 2: record a track, play and stop it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPlayTest extends AppTestBase {

    @Test
    public void theFirstRecordedTrackSetsTheTempoLoopsWhatWentInAndShowsItsWaveform() {
        startApp();
        recordTrack(0);

        ShadowAudioTrackOutput out = output(0);
        // 44100 samples at 44.1 kHz is one second of recording.
        assertEquals("one second at 44.1 kHz", 44100, out.data().length);
        assertEquals(0, out.loopStart());
        assertEquals(44100, out.loopEnd());
        // The loop's measured pitch must be within 5 Hz of the tone fed to track 0.
        assertEquals(tone(0), frequencyOf(out.data()), 5);
        // 500000 microseconds is a 0.5 s beat, 60 / 0.5 = 120 BPM, so the one second loop holds
        // two beats.
        assertEquals("the tempo, shown for a while on the title: a beat of 0.5 s, 120 BPM", 500000,
                PlaybackStatus.getInstance().getReadableAudioLength());
        assertEquals(activity.getString(R.string.playing), ((TextView) view(0)).getText().toString());

        int red = activity.getColor(R.color.s3_red_1);
        int red2 = activity.getColor(R.color.s3_red_2);
        // Two parents up from the main button is the row, which holds the waveform image.
        ImageView row = (ImageView) ((android.view.View) view(0).getParent().getParent())
                .findViewById(R.id.imageWAV_shiny_new);
        // The waveform is drawn later, so the test polls until pixels of either red appear.
        waitFor("the waveform", () -> countPixels(row, red, red2) > 0);
    }

    @Test
    public void aTrackStopsAndStartsAtTheLoopsEnd() {
        startApp();
        recordTrack(0);
        PlaybackStatus status = PlaybackStatus.getInstance();

        long pressed = SystemClock.uptimeMillis();
        tap(0);
        // Right after the tap the track is marked stop-pending (6) and still sounds.
        assertEquals("stop pending", 6, status.getTrackStatus(0));
        assertTrue(sounds(0));
        waitFor("the stop", () -> status.getTrackStatus(0) == 3);
        assertFalse(sounds(0));
        // The stop came no later than one loop length after the press, at the loop's end.
        assertTrue(SystemClock.uptimeMillis() - pressed <= RECORD_MILLIS);

        idle(300);
        pressed = SystemClock.uptimeMillis();
        tap(0);
        assertEquals("start pending", 5, status.getTrackStatus(0));
        assertFalse(sounds(0));
        waitFor("the start", () -> sounds(0));
        assertTrue(SystemClock.uptimeMillis() - pressed <= RECORD_MILLIS);
        waitFor("playing", () -> loops(0));
    }

    @Test
    public void inDirectPlayModeATrackStopsAndStartsAtOnce() {
        // Committed before startApp so the setting is already stored when the app starts.
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("playModeDirect", true).commit();
        startApp();
        recordTrack(0);

        tap(0);
        assertEquals(3, PlaybackStatus.getInstance().getTrackStatus(0));
        assertFalse(sounds(0));

        // halfway through the loop: in its last 30 ms the app waits for the loop's start instead
        long now = SystemClock.uptimeMillis();
        long loopStart = PlaybackStatus.getInstance().getLatestSaveTime(0, now, RECORD_MILLIS);
        // Idles to the middle of the loop. Adding RECORD_MILLIS keeps the sum positive because
        // Java's % keeps a negative sign. With RECORD_MILLIS 1000 and loopStart = now - 800, (−800
        // + 500) % 1000 = −300, so the test idles 700 ms and lands 1500 ms after loopStart, which
        // is mid-loop.
        idle(RECORD_MILLIS + (loopStart + RECORD_MILLIS / 2 - now) % RECORD_MILLIS);
        tap(0);
        assertEquals(2, PlaybackStatus.getInstance().getTrackStatus(0));
        assertTrue(sounds(0));
        waitFor("the loop", () -> loops(0));
    }

    /** Without a recorder, as while the app lets it go to save a project, a press leaves the row empty and free. */
    @Test
    public void aRecordingThatCannotStartLeavesTheTrackEmptyAndTheScreenFree() {
        startApp();
        // With the recorder released, the next press cannot start a recording.
        LoopEngine.getInstance().releaseAudioRecord();
        tap(0);
        idle(100);

        PlaybackStatus status = PlaybackStatus.getInstance();
        // Status 0 with no progress block and not busy: the failed press leaves neither a
        // half-made track nor a locked screen.
        assertEquals(0, status.getTrackStatus(0));
        assertFalse(status.isProgressBlock());
        assertFalse(status.isBusy());
        assertEquals(activity.getString(R.string.empty), ((TextView) view(0)).getText().toString());
    }

    /** True while one of the track's two outputs, the loop or the part up to the loop's start, plays. */
    private static boolean sounds(int track) {
        // Either player counts, since the track's sound may come from either of its two outputs.
        return player(track).audioTrack1.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                || player(track).audioTrack2.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    private static int countPixels(ImageView view, int... colors) {
        Drawable d = view.getDrawable();
        // A missing bitmap counts as no pixels, so a waitFor polling this keeps waiting until the
        // waveform is set.
        if (!(d instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int count = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                for (int c : colors) {
                    // A pixel is counted once for each listed color it equals.
                    if (b.getPixel(x, y) == c) {
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
