/*
 * Snaps a length or a playback rate to the nearest power-of-two relation with a reference length.
 * Each method finds the smallest power p whose bound encloses the ratio. It then splits that
 * octave at 2^(p − 0.41421356), about 1.5 × 2^(p − 1), and chooses the upper power above the split
 * and the lower one below it. ratio, power, powerValue and quotient are scratch fields overwritten
 * by every call.
 */
package unnamed;

import android.util.Log;

public class LoopCalculator {
    private static LoopCalculator instance;
    AppSettings settings = AppSettings.getInstance();
    private double quotient;
    private double scaled;
    private int shift;
    private double remainder;
    private double ratio;
    private int power;
    private double powerValue;
    private boolean oneMoreRound = false;

    private LoopCalculator() {

    }

    public synchronized static LoopCalculator getInstance() {
        if (instance == null) {
            instance = new LoopCalculator();
        }
        return instance;
    }

    /**
     * Snaps the new audio size to a power-of-two multiple or fraction of the first audio size.
     */
    public int calculateLoopLength(int firstAudioSize, int audioSizeNeu) {
        Log.i("Calculate", "calculateTempLoopLength():audioSizeNeu: " + audioSizeNeu + " firstAudioSize: " + firstAudioSize);
        if (firstAudioSize != 0) {
            // A zero first size skips all snapping and returns the new size unchanged. A ratio of
            // exactly 1 matches neither branch and is also returned unchanged.
            ratio = (double) audioSizeNeu / firstAudioSize;
            if (ratio > 1.0) {
                for (power = 1; power < 1000; power++) {
                    Log.i("CalculateLoopLength", "x: " + power);

                    powerValue = Math.pow(2, power);
                    Log.i("CalculateLoopLength", "xx: " + powerValue);
                    if (ratio < powerValue) {

                        // For p = 1 the split is about 1.5008. With a first size of 1000, a new
                        // size of 1700 (ratio 1.7) is raised to 2000, and 1400 (ratio 1.4) is cut
                        // to 1000. An exact double such as 2000 finds p = 2 and stays 2000.
                        if (ratio > Math.pow(2, power - 0.41421356)) {
                            //larger half (make record longer)
                            quotient = ratio;

                            // remainder is the number of samples missing up to first × 2^p, and
                            // adding it sets the new size to that multiple.
                            remainder = (firstAudioSize * powerValue) - audioSizeNeu;

                            //Equalize the sample size by (length - shift)
                            shift = (int) remainder;
                            audioSizeNeu = audioSizeNeu + shift;
                        } else {
                            //smaller half (make record shorter)
                            quotient = Math.pow(2, power - 1);
                            scaled = quotient * firstAudioSize;
                            audioSizeNeu = (int) scaled;

                        }
                        break;
                    }
                }
            }


            if (ratio < 1.0) {

                for (power = 1; power < 1000; power++) {

                    powerValue = Math.pow(2, power);

                    if (ratio > 1 / powerValue) {
                        // Mirror case below 1: p is the smallest power with ratio > 1/2^p, and the
                        // split is 1/(1.5008 × 2^(p − 1)). With a first size of 1000, 700 (ratio
                        // 0.7 > 0.666) becomes 1000 and 600 becomes 500.
                        if (ratio > 1 / Math.pow(2, power - 0.41421356)) {
                            quotient = 1 / (Math.pow(2, power - 1));

                            power--;
                            remainder = firstAudioSize - (audioSizeNeu * Math.pow(2, power));

                            //Equalize the sample size by (length - shift)
                            scaled = firstAudioSize * quotient;
                            audioSizeNeu = (int) scaled;
                        } else {
                            Log.i("RRRhandler", "Sample = kurz ; Schneide-Case ");
                            quotient = 1 / Math.pow(2, power);
                            scaled = firstAudioSize * quotient;
                            audioSizeNeu = (int) scaled;
                        }
                        break;
                    }
                }
            }
        }
        Log.i("Calculate", "calculateLoopLength(): Loop erstellt mit quotient: " + quotient + " audioSize(neu): " + audioSizeNeu);
        return audioSizeNeu;
    }

    /**
     * Reports whether calculateLoopLength would round the size up, that is, take the upper branch
     * on either side of 1. With a first size of 1000 it returns true for 1700 and 700, and false
     * for 1400, 600 and exact powers of two. A zero first size gives an infinite or NaN ratio that
     * matches no branch, so the result is false.
     */
    public boolean needsOneMoreRound(int firstAudioSize, int audioSizeNeu) {
        Log.i("Calculate", "calculateTempLoopLength():audioSize zum jetzigen Zeitpunkt : " + audioSizeNeu + " firstAudioSize: " + firstAudioSize);
        ratio = (double) audioSizeNeu / firstAudioSize;
        oneMoreRound = false;
        if (ratio > 1.0) {
            for (power = 1; power < 1000; power++) {

                powerValue = Math.pow(2, power);
                if (ratio < powerValue) {
                    if (ratio > Math.pow(2, power - 0.41421356)) {
                        //larger half (make record longer)
                        oneMoreRound = true;

                    } else {
                        //smaller half (make record shorter)
                        oneMoreRound = false;
                    }
                    break;
                }
            }
        }
        if (ratio < 1.0) {

            for (power = 1; power < 1000; power++) {

                powerValue = Math.pow(2, power);

                if (ratio > 1 / powerValue) {
                    if (ratio > 1 / Math.pow(2, power - 0.41421356)) {
                        //larger
                        oneMoreRound = true;

                    } else oneMoreRound = false;
                    break;
                }
            }
        }

        Log.i("Calculate", "calculateTempLoopLength(): oneMoreRound:" + oneMoreRound);
        return oneMoreRound;
    }


    /**
     * Scales nativePlaybackRate by ratio / faktor. Here ratio is the beat length over the tracks'
     * length, and faktor is that ratio snapped to a power of two. A zero tracks length, or a ratio
     * of exactly 1, returns the native rate.
     */
    public int calculatePlaybackRate(long audioTracksLength, long nativeAudioLength, int nativePlaybackRate) {

        Log.i("Calculate", "calculatePlaybackRateForLoaded(): -->AudioLength of Existing Tracks: " + audioTracksLength);
        Log.i("Calculate", "calculatePlaybackRateForLoaded(): -->nativeAudioLength of Beat: " + nativeAudioLength);


        Log.i("Calculate", "calculatePlaybackRateForLoaded(): -->nativePlaybackRate of Beat: " + nativePlaybackRate);


        double faktor = 1;
        double quotient;
        int playbackRateNew = nativePlaybackRate;

        if (audioTracksLength != 0) {
            ratio = (double) nativeAudioLength / audioTracksLength;
            if (ratio > 1.0) {
                for (power = 1; power < 1000; power++) {
                    powerValue = Math.pow(2, power);
                    Log.i("Calculate", "xx: " + powerValue);
                    if (ratio < powerValue) {
                        // Example: tracks 1000, beat 1800 and rate 44100 give ratio 1.8 and faktor
                        // 2. The quotient is 2 / 1.8 ≈ 1.111, and the new rate is 44100 / 1.111 =
                        // 39690.
                        if (ratio > Math.pow(2, power - 0.41421356)) {
                            faktor = Math.round(powerValue);

                        } else {
                            faktor = Math.round(Math.pow(2, power - 1));
                        }
                        break;
                    }
                }
            }

            if (ratio < 1.0) {
                for (power = 1; power < 1000; power++) {

                    powerValue = Math.pow(2, power);

                    if (ratio > 1 / powerValue) {
                        if (ratio > 1 / Math.pow(2, power - 0.41421356)) {
                            //larger
                            power--;
                            faktor = 1 / Math.pow(2, power);
                        } else {
                            faktor = 1 / Math.pow(2, power);
                        }
                        break;
                    }
                }
            }

            Log.i("Calculate", "calculatePlaybackRateForLoaded() quotient: " + ratio);

            Log.i("Calculate", "calculatePlaybackRateForLoaded() faktor: " + faktor);
            quotient = faktor / ratio;
            double playbackRateNeuD = nativePlaybackRate / quotient;
            Log.i("Calculate", "calculatePlaybackRateForLoaded() -->playbackRateNew: " + playbackRateNeuD);


            playbackRateNew = (int) Math.round(playbackRateNeuD);
        }

        Log.i("Calculate", "calculatePlaybackRateForLoaded() playbackRateNew: " + playbackRateNew);
        return playbackRateNew;

    }

}
