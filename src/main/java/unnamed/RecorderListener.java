package unnamed;

/**
 * Events the AudioRecorder reports (to LoopEngine); they arrive on the recorder's thread.
 */
public interface RecorderListener {

    void onInitComplete(boolean success);

    void onStartRecord();

    void onRecordStopComplete(int recordedBytes);

    void onRecordTimeOut();
}
