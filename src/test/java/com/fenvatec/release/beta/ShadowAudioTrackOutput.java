package com.fenvatec.release.beta;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;

/**
 * The sound output under test. Robolectric's AudioTrack shadow takes no short[] writes, so a static
 * track never gets its data and never plays; this one keeps what is written, the loop points, the
 * playback rate and the volume, so a test can tell what comes out.
 */
@Implements(AudioTrack.class)
public class ShadowAudioTrackOutput extends ShadowAudioTrack {
    private volatile short[] data = new short[0];
    private volatile float volume = 1.0f;
    private volatile int loopStart;
    private volatile int loopEnd;
    private volatile int playbackRate;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
            boolean isBlocking) {
        data = Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts);
        return sizeInShorts;
    }

    @Implementation
    protected void native_setVolume(float leftVolume, float rightVolume) {
        volume = leftVolume;
    }

    @Implementation
    protected int native_set_loop(int start, int end, int loopCount) {
        loopStart = start;
        loopEnd = end;
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected int native_set_playback_rate(int rate) {
        playbackRate = rate;
        return AudioTrack.SUCCESS;
    }

    /** The samples written to the track. */
    public short[] data() {
        return data;
    }

    public float volume() {
        return volume;
    }

    public int loopStart() {
        return loopStart;
    }

    public int loopEnd() {
        return loopEnd;
    }

    /** The rate last set, 0 while none was set. */
    public int playbackRate() {
        return playbackRate;
    }
}
