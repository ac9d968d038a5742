package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * singleton with the audio settings of recording and playback (16 bit PCM, mono, 44.1 kHz)
 * and the conversions between frames, time and bytes in the units the engine passes.
 */
public class AppSettings {

    private static AppSettings instance;

    private final int sampleRate = 44100;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private final int channelMask = AudioFormat.CHANNEL_OUT_MONO;
    private final int audioSource = MediaRecorder.AudioSource.MIC;
    private final int bytesPerSample = 2;
    // lowest rate an AudioTrack plays at
    private final int minPlaybackRate = 4000;
    private int bufferSize;

    private ClockListener listener;

    private AppSettings() {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        Log.i("AppSettings", "AppSettings AppSettings() bufferSize " + bufferSize);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    // channel mask of the direct-through AudioTrack
    public int getChannelMask() {
        return channelMask;
    }

    // channel configuration of the AudioRecord
    public int getChannelConfig() {
        return channelConfig;
    }

    public int getAudioSource() {
        return audioSource;
    }

    // smallest AudioRecord buffer in bytes
    public int getBufferSize() {
        return bufferSize;
    }

    public int getBitDepthCode() {
        return audioFormat;
    }

    public int getChannelCode() {
        return channelMask;
    }

    // range of the stretch control: half to double the sample rate
    public int getMinSampleRate() {
        return sampleRate / 2;
    }

    public int getMaxSampleRate() {
        return sampleRate * 2;
    }

    public int getMinPlaybackRate() {
        return minPlaybackRate;
    }

    public long framesToMicroseconds(int frames, int rate) {
        return frames * 1000000L / rate;
    }

    public long framesToMilliseconds(int frames, int rate) {
        return frames * 1000L / rate;
    }

    public long microsecondsToMilliseconds(long micros) {
        return micros / 1000L;
    }

    public int millisecondsToFrames(long millis, int rate) {
        return (int) (millis * rate / 1000L);
    }

    // bytes of 16 bit audio
    public int microsecondsToBytes(long micros, int rate, int channels) {
        return (int) (micros * rate / 1000000L) * bytesPerSample * channels;
    }

    // bytes of 16 bit audio at the sample rate for a length in microseconds
    public int calculateTrackLength(long micros, int bufferSize, int channels) {
        return microsecondsToBytes(micros, sampleRate, channels);
    }

    public void setListener(ClockListener listener) {
        this.listener = listener;
    }

    public void release() {
        Log.i("AppSettings", "AppSettings release() ");
        listener = null;
    }
}
