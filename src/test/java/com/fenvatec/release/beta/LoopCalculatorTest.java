package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoopCalculator;

/**
 * Issue 2: a new loop is fitted to the tempo, the first loop's length L. A recording is cut or
 * lengthened to the nearest L * 2^k (the octave's midpoint, 1.5 of the lower multiple, decides);
 * a loaded beat is played at the rate that makes it last the nearest L * 2^k.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopCalculatorTest {
    private final LoopCalculator calc = LoopCalculator.getInstance();

    @Test
    public void aRecordingSnapsToTheNearestPowerOfTwoMultipleOfTheFirstLoop() {
        int first = 44100;
        assertEquals("the first loop keeps its length", 12345, calc.calculateLoopLength(0, 12345));
        assertEquals(first, calc.calculateLoopLength(first, first));
        assertEquals(first, calc.calculateLoopLength(first, 61740));        // 1.4 L
        assertEquals(2 * first, calc.calculateLoopLength(first, 70560));    // 1.6 L
        assertEquals(2 * first, calc.calculateLoopLength(first, 2 * first));
        assertEquals(2 * first, calc.calculateLoopLength(first, 127890));   // 2.9 L
        assertEquals(4 * first, calc.calculateLoopLength(first, 136710));   // 3.1 L
        assertEquals(8 * first, calc.calculateLoopLength(first, 317520));   // 7.2 L
        assertEquals(first, calc.calculateLoopLength(first, 30870));        // 0.7 L
        assertEquals(first / 2, calc.calculateLoopLength(first, 26460));    // 0.6 L
        assertEquals(first / 2, calc.calculateLoopLength(first, 17640));    // 0.4 L
        assertEquals(first / 4, calc.calculateLoopLength(first, 13230));    // 0.3 L

        // the recorder goes on for one more round exactly when the snap lengthens the recording
        assertTrue(calc.needsOneMoreRound(first, 70560));
        assertFalse(calc.needsOneMoreRound(first, 61740));
        assertTrue(calc.needsOneMoreRound(first, 136710));
        assertFalse(calc.needsOneMoreRound(first, 127890));
    }

    @Test
    public void aRecordingAsLongAsTheFirstLoopStopsWithoutAnotherRound() {
        int first = 44100;
        assertTrue(calc.needsOneMoreRound(first, 70560));
        assertFalse(calc.needsOneMoreRound(first, first));
    }

    @Test
    public void aLoadedBeatPlaysAtTheRateThatFitsItToAPowerOfTwoMultipleOfTheTempo() {
        int rate = 44100;
        assertEquals("no tempo yet: the beat's own rate", rate, calc.calculatePlaybackRate(0, 1234567, rate));
        assertEquals(rate, calc.calculatePlaybackRate(1000000, 1000000, rate));
        assertEquals(rate, calc.calculatePlaybackRate(1000000, 2000000, rate));
        assertEquals(rate, calc.calculatePlaybackRate(1000000, 500000, rate));
        // 1.6 s against 1 s is played 2 s long, 1.4 s 1 s long, 0.7 s 1 s, 0.6 s 0.5 s, 3.1 s 4 s
        assertLasts(2000000, 1600000, calc.calculatePlaybackRate(1000000, 1600000, rate));
        assertLasts(1000000, 1400000, calc.calculatePlaybackRate(1000000, 1400000, rate));
        assertLasts(1000000, 700000, calc.calculatePlaybackRate(1000000, 700000, rate));
        assertLasts(500000, 600000, calc.calculatePlaybackRate(1000000, 600000, rate));
        assertLasts(4000000, 3100000, calc.calculatePlaybackRate(1000000, 3100000, rate));
        assertLasts(250000, 300000, calc.calculatePlaybackRate(1000000, 300000, rate));
    }

    private static void assertLasts(long expectedMicros, long nativeMicros, int playbackRate) {
        assertEquals(expectedMicros, nativeMicros * 44100.0 / playbackRate, expectedMicros / 10000.0);
    }
}
