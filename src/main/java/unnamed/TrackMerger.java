/*
 * A singleton that collects two prepared tracks through two addTrack calls, then mixes them
 * channel by channel into interleaved PCM on a new thread, saves the result and reports the path.
 * The per-slot arrays hold the state shared between the two calls and the mix thread. added counts
 * the filled slots and wraps back to 0 on the call after a pair. A track without sound data or
 * with an empty loop leaves its slot null and drops out of the mix.
 */
package unnamed;

import android.util.Log;

import com.fenvatec.release.beta.FullscreenActivity;

/**
 * Mixes the two tracks handed over by TrackPlayer.mergeTracks() (source first, target second)
 * into one 16-bit PCM WAV at the app's sample rate and tells the listener notifyOfMergeComplete().
 * A target without sound makes it a copy (isMergeComplete = true: the source track stays).
 */
public class TrackMerger {

    private static TrackMerger instance;

    private MergeListener listener;
    private final AppSettings settings = AppSettings.getInstance();

    private final short[][] samples = new short[2][];
    private final int[] tracks = new int[2];
    private final int[] channels = new int[2];
    private final int[] frames = new int[2];
    private final int[] sequencerLength = new int[2];
    private final double[] distortion = new double[2];
    private final float[] volumes = new float[2];
    private int added = 0;

    private TrackMerger() {
    }

    public static synchronized TrackMerger getInstance() {
        if (instance == null) {
            instance = new TrackMerger();
        }
        return instance;
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    /**
     * Prepares one track as SaveAndShareBeatHandler.resampleBeat() does: cut to the loop, rotate to its
     * timing and lay out the sequencer pattern. The second call starts the mix.
     */
    public void addTrack(short[] soundData, int track, int frameCount, int frontCutShorts, long timingMs,
                         int loopLeft, int loopRight, int playbackRate, int sampleRate, long microseconds,
                         int channelCount, int seqButtonCount, int[] seqCells, int bounceFactor, float volume) {
        Log.i("TrackMerger", "TrackMerger addTrack() track " + track + " frames " + frameCount + " playbackRate " + playbackRate);
        // A third call after a pair starts a new pair in slot 0.
        if (added > 1) {
            added = 0;
        }
        int n = added;
        tracks[n] = track;
        channels[n] = channelCount;
        volumes[n] = volume;
        samples[n] = null;

        // No data, or an empty loop (loopRight <= loopLeft), leaves samples[n] null, and mix then
        // skips that slot.
        if (soundData != null && loopRight > loopLeft) {
            ArrayOperations ao = ArrayOperations.getInstance();
            short[] s = ao.cutTheFirstShorts2(track, soundData, frontCutShorts);
            s = ao.cutL12(s, loopLeft, channelCount);
            s = ao.cutL22(s, loopLeft, loopRight, channelCount);
            s = ao.reorderArrayRelativeToAbsoluteTiming2(s, timingMs, settings.microsecondsToMilliseconds(microseconds), channelCount, playbackRate);

            // the pattern is written out only when a step is switched off (-1)
            int seqOn = 0;
            // Example: cells {1, -1, 1, 1} give seqOn 1; cells with no -1 leave it 0.
            for (int i = 0; i < seqButtonCount; i++) {
                if (seqCells[i] == -1) {
                    seqOn = 1;
                }
            }
            samples[n] = ao.includeSequenzer(track, s, seqCells, seqOn, seqButtonCount, 0);
            sequencerLength[n] = seqButtonCount;
            distortion[n] = ao.getSampleRateDistortionFactor(sampleRate, playbackRate);
            // The output length of this track; mix sizes the result from the longer of the two.
            frames[n] = ao.calculateOutputLength(track, loopLeft, loopRight, seqOn, seqButtonCount, 1, 1, distortion[n]);
        }
        added++;

        if (added == 2) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mix();
                }
            }).start();
        }
    }

    private void mix() {
        Log.i("TrackMerger", "TrackMerger mix() tracks " + tracks[0] + " and " + tracks[1]);
        // True when either slot is empty, which marks the result as a copy for the listener.
        boolean isMergeComplete = samples[0] == null || samples[1] == null;
        // The output takes the most channels and frames among the tracks present; if both slots
        // are empty it stays at 1 channel and 0 frames and nothing is written.
        int outChannels = 1;
        int outFrames = 0;
        for (int n = 0; n < 2; n++) {
            if (samples[n] != null) {
                outChannels = Math.max(outChannels, channels[n]);
                outFrames = Math.max(outFrames, frames[n]);
            }
        }

        // each channel is resampled on its own, so the spline never mixes left and right;
        // a shorter track repeats until the longer one ends
        ArrayOperations ao = ArrayOperations.getInstance();
        short[][] mixed = new short[outChannels][outFrames];
        for (int n = 0; n < 2; n++) {
            if (samples[n] == null) {
                continue;
            }
            for (int c = 0; c < outChannels; c++) {
                // A mono track feeds every output channel from its only channel: with channels 1
                // in a stereo mix, the right side gets from = min(1, 0) = 0.
                int from = Math.min(c, channels[n] - 1);
                // De-interleaves one channel, where frame i sits at i * channels + from.
                short[] mono = new short[samples[n].length / channels[n]];
                for (int i = 0; i < mono.length; i++) {
                    mono[i] = samples[n][i * channels[n] + from];
                }
                // mixed[c] is passed in and replaced by the returned array, so the second track's
                // pass starts from the first track's result.
                mixed[c] = ao.upsampleSingleArrayWithSpline2(FullscreenActivity.appContext, tracks[n], mixed[c], mono,
                        mono.length, distortion[n], outFrames, sequencerLength[n], volumes[n], false);
            }
        }

        // Re-interleaves the channels: with 2 channels, frame i goes left at 2i and right at 2i +
        // 1.
        short[] out = new short[outFrames * outChannels];
        for (int i = 0; i < outFrames; i++) {
            for (int c = 0; c < outChannels; c++) {
                out[i * outChannels + c] = mixed[c][i];
            }
        }

        String path = null;
        // With 0 frames no file is written and path stays null, so the listener gets ok false.
        if (outFrames > 0) {
            int rate = settings.getSampleRate();
            path = new SaveAndShareBeatHandler(FullscreenActivity.appContext, 0, "$merged.wav")
                    .saveMerged(out, 0, 0, outFrames, rate, rate, outChannels);
        }
        Log.i("TrackMerger", "TrackMerger mix() written " + path);

        if (listener != null) {
            listener.notifyOfMergeComplete(path != null, path, tracks[0], tracks[1], isMergeComplete);
        } else {
            Log.e("TrackMerger", "TrackMerger notifyOfMergeComplete() not activated");
        }
    }

    /**
     * Drops the listener, the held samples and the singleton, so the next getInstance starts a
     * fresh merger with an empty pair.
     */
    public void selfDestruct() {
        Log.i("TrackMerger", "TrackMerger selfDestruct() ");
        listener = null;
        samples[0] = null;
        samples[1] = null;
        added = 0;
        instance = null;
    }
}
