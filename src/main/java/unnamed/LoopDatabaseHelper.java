/*
 * Stores audio loops: each loop's 16-bit PCM samples go into a WAV file beside the SQLite
 * database, and its playback settings go into one row of a single table keyed by loop id.
 * getInstance hands out one shared helper for the database path that UserStatus reports. addLoop
 * copies its arguments into fields, writes the WAV file, then saveToDatabase updates or inserts
 * the row from those same fields. loadLoop reads a row back into the fields, then readWavFile and
 * readWavHeader fill the samples and overwrite the format fields with values from the file.
 * Callers read the results through the getters after loadLoop returns, so the fields carry state
 * from that call to the getter calls that follow.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.EditText;

import com.fenvatec.release.beta.FullscreenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An SQLiteOpenHelper whose fields double as the record of the most recent addLoop or loadLoop
 * call; every getter returns whatever the last of those calls left behind.
 */
public class LoopDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Shared by all callers and replaced whenever getInstance sees a different path reference, or
     * after release clears it.
     */
    private static LoopDatabaseHelper instance;
    /**
     * Path of the database file the current instance was built for; addLoop and onUpgrade also
     * reset it from UserStatus.
     */
    private static String filePath;
    private AppSettings settings = AppSettings.getInstance();

    private static String logTag = "SQL";

    static Context context;

    private FileInputStream wavInput;
    SQLiteDatabase database;
    Cursor cursor;

    private final int sequencerSize = 8;
    private static String tableName = "MY_TABLE";

    int loopId;
    int audioSizeCalc;
    int audioSize;
    long startPoint;
    int loopPoint11;
    int loopPoint12;
    int loopPoint21;
    int loopPoint22;
    /**
     * Number of shorts the player skips at the start of samples; loadLoop stores the row value
     * here and readWavHeader then adds the header length in shorts.
     */
    int cutFirstShorts;

    int playRate;
    long microSec;

    int seqAmount;
    /**
     * Volume scaled by 1000 so it fits an INTEGER column; addLoop multiplies and getVolume
     * divides.
     */
    private int volume = 1000;

    /**
     * Starts at the 44 bytes of a plain WAV header; findDataTag adds one for each extra byte it
     * passes before the data tag.
     */
    private int headerSize = 44;
    private int fmtChunkSize;
    private int channels = 1;
    private short audioFormat;
    private int bytesPerSample;
    private final short bitDepth = 16;

    byte[] rawBytes;
    private short[] samples;
    private byte[] audioData;
    private RandomAccessFile audioFile;
    private int bounceFactor = 1;
    private int effect1;
    private int effect2;
    private int effect3;
    private int effect4;
    private int effect5;
    private int effect6;
    private int effect7;
    private int effect8;
    private int effect9;
    private int effect10;
    private long startPointField;

    private String audioFileName = null;
    /**
     * Holds 8 slots by default; addLoop may swap in the caller's array, and loadLoop widens it to
     * 16 when the row says 16 steps.
     */
    private int[] trackSequencer = new int[sequencerSize];

    private float[] vec2 = new float[2];
    private float[] vec3 = new float[3];
    private float[] vec4 = new float[4];
    private float[] otherVec4 = new float[4];

    private String displayName;
    private AlertDialog.Builder dialogBuilder;
    private EditText nameInput;
    private ManagedAlertDialog alertDialog;
    private String pathSuffix;

    /**
     * Private so that instances come only from getInstance; version 1 and a null cursor factory
     * are passed straight to SQLiteOpenHelper.
     */
    private LoopDatabaseHelper(Context context, String fileNamePath) {
        super(context, fileNamePath, null, 1);
    }

    /**
     * Synchronized so that two threads cannot each build a helper for the same path; returns null
     * when UserStatus has no database path yet.
     */
    public synchronized static LoopDatabaseHelper getInstance() {
        Log.i(logTag, logTag + " getSQLiteHelper() of MySQLiteHelper");

        context = FullscreenActivity.appContext;
        String fileNamePath = UserStatus.getInstance().getDbPath();
        Log.i(logTag, logTag + " getSQLiteHelper() " + fileNamePath);

        // The path comparison is by reference, so any new String object from getDbPath builds a
        // fresh helper, even if the text is equal.
        if (instance == null || filePath != fileNamePath) {

            filePath = fileNamePath;
            // On a null path, filePath is left null and the previous instance is not returned, so
            // callers must handle null.
            if (filePath == null) {
                Log.e(logTag, logTag + ", getSQLiteHelper() instance == null and fileNamePath is null");
                return null;
            }
            instance = new LoopDatabaseHelper(context, filePath);
            Log.i(logTag, logTag + " getSQLiteHelper() return ---NEW--- instance of MySQLiteHelper");
        }
        Log.i(logTag, logTag + " getSQLiteHelper() return instance of MySQLiteHelper");
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, and that is the
     * only place the database field is set.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        database = db;
        Log.i(logTag, logTag + " onCreate() ");

        // Column order here does not matter to loadLoop, which names its columns explicitly; SEQ9
        // to SEQ16, BOUNCEFAKTOR and EFFECT1 to EFFECT10 are also added by onUpgrade.
        String createString = "CREATE TABLE IF NOT EXISTS " + tableName + " (ID INTEGER PRIMARY KEY, AUDIOSIZE INTEGER, AUDIOSIZECALC INTEGER, " +
                "STARTPOINT INTEGER, CUTTHEFIRSTSHORTS INTEGER, ISPLAYING INTEGER, " +
                "loopPoint11 INTEGER, loopPoint12 INTEGER, loopPoint21 INTEGER, loopPoint22 INTEGER, " +
                "PLAYRATE INTEGER, MICROSEC INTEGER, AUDIOFILENAME TEXT, " +
                "SEQAMOUNT INTEGER, SEQ1 INTEGER, " +
                "SEQ2 INTEGER, SEQ3 INTEGER, SEQ4 INTEGER, " +
                "SEQ5 INTEGER, SEQ6 INTEGER, SEQ7 INTEGER, " +
                "SEQ8 INTEGER, " +
                "VOLUME INTEGER, STEREO INTEGER, " +
                "SEQ9 INTEGER, SEQ10 INTEGER, SEQ11 INTEGER, " +
                "SEQ12 INTEGER, SEQ13 INTEGER, SEQ14 INTEGER, " +
                "SEQ15 INTEGER, SEQ16 INTEGER, " +
                "BOUNCEFAKTOR INTEGER, " +
                "EFFECT1 INTEGER, " +
                "EFFECT2 INTEGER, " +
                "EFFECT3 INTEGER, " +
                "EFFECT4 INTEGER, " +
                "EFFECT5 INTEGER, " +
                "EFFECT6 INTEGER, " +
                "EFFECT7 INTEGER, " +
                "EFFECT8 INTEGER, " +
                "EFFECT9 INTEGER, " +
                "EFFECT10 INTEGER);";
        db.execSQL(createString);
    }

    /**
     * Returns the handle saved in onCreate, so it is null when the helper opened a database file
     * that already existed.
     */
    public SQLiteDatabase getDatabase(){
        return database;
    }


    /**
     * Each block runs only when an upgrade crosses its version, adding columns with defaults so
     * that existing rows stay readable by loadLoop.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i(logTag, logTag + " onUpgrade()");

        try {
            // Crossing 44 adds the eight extra sequencer steps with default 0 and the bounce
            // column with default 1.
            if(newVersion > 44 && oldVersion <= 44) {

                db = this.getWritableDatabase();
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ9 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ10 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ11 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ12 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ13 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ14 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ15 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ16 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN BOUNCEFAKTOR INTEGER DEFAULT 1");
            }

            // Crossing 45 adds ten effect columns, all defaulting to 0.
            if(newVersion > 45 && oldVersion <= 45) {

                db = this.getWritableDatabase();
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT1 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT2 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT3 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT4 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT5 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT6 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT7 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT8 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT9 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN EFFECT10 INTEGER DEFAULT 0");
            }

        } catch (Exception e) {

            Log.e(logTag, logTag + " ERROR on DB-Update db1 " + e);
            // Any failing ALTER drops the whole table and replaces the static instance with a new
            // helper for the current path, so stored loop rows are lost.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
            filePath = UserStatus.getInstance().getDbPath();
            instance = new LoopDatabaseHelper(context, filePath);
        }
    }

    /**
     * Returns false when the WAV file cannot be written or the row cannot be saved; with null
     * samples, only the row is saved and AUDIOSIZE is 0.
     */
    public boolean addLoop(short[] audioSamples, int id, int audioLengthCalculated, int cutTheFirstShorts,
                            long startPoint, int loopPoint11, int loopPoint12, int loopPoint21, int loopPoint22,
                            int playRate, long microSeconds, int stereo, int amoutOfSeqButtons, int[] trackSequenzer, int bounceFaktor,
                            float volume, int effect1, int effect2, int effect3) {
        Log.i(logTag, logTag + " addLoop()is called");

        //set variables
        loopId = id;
        // Every argument is copied into a field first, because writeWavHeader and saveToDatabase
        // read the fields rather than the parameters.
        microSec = microSeconds;
        cutFirstShorts = cutTheFirstShorts;
        audioSizeCalc = audioLengthCalculated;
        this.loopPoint11 = loopPoint11;
        this.loopPoint12 = loopPoint12;
        this.loopPoint21 = loopPoint21;
        this.loopPoint22 = loopPoint22;
        this.startPointField = startPoint;
        this.playRate = playRate;
        // The stereo argument is used directly as the channel count in the WAV header and the
        // STEREO column, so callers pass 1 or 2.
        this.channels = stereo;
        this.seqAmount = amoutOfSeqButtons;
        this.trackSequencer = trackSequenzer;
        this.bounceFactor = bounceFaktor;
        this.effect1 = effect1;
        this.effect2 = effect2;
        this.effect3 = effect3;
        // Only three effects come in; the other seven are reset to 0 so values from an earlier
        // loadLoop are not saved into this row.
        this.effect4 = 0;
        this.effect5 = 0;
        this.effect6 = 0;
        this.effect7 = 0;
        this.effect8 = 0;
        this.effect9 = 0;
        this.effect10 = 0;
        // For example, a volume of 0.75 is stored as 750; the cast truncates, so 0.7509 also
        // becomes 750.
        this.volume = (int) (volume * 1000);

        if(audioSamples != null) {

            // Byte count of the data chunk: 1000 samples give 2000 bytes.
            audioSize = audioSamples.length * 2;
            audioData = new byte[audioSize];
            // WAV data is little-endian, so the shorts are laid out low byte first to match the
            // header and readWavFile.
            ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioSamples);

            filePath = UserStatus.getInstance().getDbPath();
            // For example, path /x/song.db and loop id 3 give /x/song-3.wav; a path without a dot
            // makes lastIndexOf return -1, and substring then throws.
            int position = filePath.lastIndexOf('.');
            String basePath = filePath.substring(0, position);
            audioFileName = basePath + "-" + loopId + ".wav";
            Log.i(logTag, logTag + " xxx - Filename Audio Datei = " + audioFileName);

            // The file is written before the row, so a failed write leaves the table unchanged.
            if (!writeAudioFile()) return false; // no row for audio that is not on disk
        }else{
            // With no samples the row records size 0, which loadLoop treats as an empty loop and
            // returns false for.
            audioSize = 0;
        }
        return saveToDatabase();
    }

    /**
     * Wraps writeWavFile so that an IOException becomes a false result instead of an exception for
     * addLoop.
     */
    private boolean writeAudioFile() {

        Log.i(logTag, logTag + " - writeFile nr to PATH+Name: " + audioFileName);
        try {
            writeWavFile(audioFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the canonical 44-byte PCM header from the channels, playRate and audioSize fields,
     * all multi-byte values little-endian; it either returns true or throws.
     */
    public boolean writeWavHeader(FileOutputStream out) throws IOException {

        byte[] headerChunk = new byte[headerSize];

        //The "RIFF" chunk descriptor
        headerChunk[0] = 'R';
        headerChunk[1] = 'I';
        headerChunk[2] = 'F';
        headerChunk[3] = 'F';

        //RIFF chunk size field: data size + 36 header bytes after this field, as 4 byte int
        headerChunk[4] = (byte) ((audioSize + 36) & 0xff);
        headerChunk[5] = (byte) (((audioSize + 36) >> 8) & 0xff);
        headerChunk[6] = (byte) (((audioSize + 36) >> 16) & 0xff);
        headerChunk[7] = (byte) (((audioSize + 36) >> 24) & 0xff);

        //the format "WAVE"
        headerChunk[8] = 'W';
        headerChunk[9] = 'A';
        headerChunk[10] = 'V';
        headerChunk[11] = 'E';

        //The "fmt " sub-chunk
        headerChunk[12] = 'f';
        headerChunk[13] = 'm';
        headerChunk[14] = 't';
        headerChunk[15] = ' ';

        //Size of the format chunk = constant = 16
        headerChunk[16] = 16;   //16 = Subchunk1Size --> 16 for PCM format
        headerChunk[17] = 0;
        headerChunk[18] = 0;
        headerChunk[19] = 0;

        // Audio format as 2 byte integer
        headerChunk[20] = 1;
        headerChunk[21] = 0;

        // number of channels: 1 mono, 2 stereo
        Log.i(logTag, logTag + "     writeHeader() stereo: " + channels + " should be for example: 2");
        // Only the low byte is written, which is enough for the channel counts of 1 or 2 used
        // here.
        headerChunk[22] = (byte) channels;
        headerChunk[23] = 0;

        // Sample rate
        headerChunk[24] = (byte) (playRate & 0xff);
        headerChunk[25] = (byte) ((playRate >> 8) & 0xff);
        headerChunk[26] = (byte) ((playRate >> 16) & 0xff);
        headerChunk[27] = (byte) ((playRate >> 24) & 0xff);

        // byteRate = SamplingRate * NumberOfChannels * BitsPerSamples/8
        int byteRate = playRate * channels * bitDepth / 8;

        Log.i(logTag, logTag + "     writeHeader() byteRate: " + byteRate + " should be for example: 176400 for Stereo");
        headerChunk[28] = (byte) (byteRate & 0xff);
        headerChunk[29] = (byte) ((byteRate >> 8) & 0xff);
        headerChunk[30] = (byte) ((byteRate >> 16) & 0xff);
        headerChunk[31] = (byte) ((byteRate >> 24) & 0xff);

        // blockAlign = NumberOfChannels * BitsPerSamples/8  4 for Stereo 16bit or 2 for Mono 16bit
        short blockAlign = (short) (channels * bitDepth / 8);
        Log.i(logTag, logTag + "     writeHeader() blockAlign: " + blockAlign + " should be: 4");
        headerChunk[32] = (byte) blockAlign;
        headerChunk[33] = 0;

        // Bits per sample
        Log.i(logTag, logTag + "     writeHeader() BITSPERSAMPLE: " + bitDepth + " should be: 8 or 16");
        // Always 16, which is also the only depth readWavHeader accepts.
        headerChunk[34] = bitDepth;
        headerChunk[35] = 0;

        //The "data" sub-chunk header
        headerChunk[36] = 'd';
        headerChunk[37] = 'a';
        headerChunk[38] = 't';
        headerChunk[39] = 'a';

        //Size of the data section
        headerChunk[40] = (byte) (audioSize & 0xff);
        headerChunk[41] = (byte) ((audioSize >> 8) & 0xff);
        headerChunk[42] = (byte) ((audioSize >> 16) & 0xff);
        headerChunk[43] = (byte) ((audioSize >> 24) & 0xff);

        //write the header chunk into file
        out.write(headerChunk, 0, 44);
        return true;

    }

    /**
     * The header must be written before audioData, since the audio data follows it directly in the
     * stream.
     */
    public void writeWavFile(String filename) throws IOException {

        FileOutputStream out = new FileOutputStream(filename);
        writeWavHeader(out);
        out.write(audioData);
        out.close();

        File file = new File(filename);
        // Marks the written file as readable after it is closed.
        file.setReadable(true);
    }


    /**
     * Builds one ContentValues from the fields set by addLoop and writes it as the row for loopId;
     * any exception, including a sequencer array that is too short, gives false.
     */
    private boolean saveToDatabase() {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            Log.i(logTag, logTag + " writeDB()- (int)ID = " + loopId);
            Log.i(logTag, logTag + " writeDB()- (long)STARTPOINT = " + startPointField);
            Log.i(logTag, logTag + " writeDB()- (boolean)ISPLAYING = 0");
            Log.i(logTag, logTag + " writeDB()- (int)AUDIOSIZE = " + audioSize);
            Log.i(logTag, logTag + " writeDB()- (int)AUDIOSIZECALC = " + audioSizeCalc);
            Log.i(logTag, logTag + " writeDB()- (int)CUTTHEFIRSTSHORTS = " + cutFirstShorts);

            Log.i(logTag, logTag + " writeDB()- (int)loopPoint11 = " + loopPoint11);
            Log.i(logTag, logTag + " writeDB()- (int)loopPoint12 = " + loopPoint12);
            Log.i(logTag, logTag + " writeDB()- (int)loopPoint21 = " + loopPoint21);
            Log.i(logTag, logTag + " writeDB()- (int)loopPoint22 = " + loopPoint22);

            Log.i(logTag, logTag + " writeDB()- (int)PLAYRATE = " + playRate);
            Log.i(logTag, logTag + " writeDB()- (long)MICROSEC = " + microSec);
            Log.i(logTag, logTag + " writeDB()- (String)AUDIOFILENAME = " + audioFileName);

            Log.i(logTag, logTag + " writeDB()- (int)amoutOfSeqButtons = " + seqAmount);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[0] = " + trackSequencer[0]);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[1] = " + trackSequencer[1]);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[2] = " + trackSequencer[2]);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[3] = " + trackSequencer[3]);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[4] = " + trackSequencer[4]);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[5] = " + trackSequencer[5]);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[6] = " + trackSequencer[6]);
            Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer[7] = " + trackSequencer[7]);
            Log.i(logTag, logTag + " writeDB()- (int)volume = " + volume);
            Log.i(logTag, logTag + " writeDB()- (int)bounceFaktor = " + bounceFactor);
            Log.i(logTag, logTag + " writeDB()- (int)STEREO = " + channels);

            ContentValues recordValues = new ContentValues();

            recordValues.put("ID", loopId);
            recordValues.put("STARTPOINT",startPointField);
            // ISPLAYING is always saved as 0; loadLoop reads it back but does not keep it.
            recordValues.put("ISPLAYING", 0);
            recordValues.put("AUDIOSIZE", audioSize);
            recordValues.put("AUDIOSIZECALC", audioSizeCalc);
            recordValues.put("CUTTHEFIRSTSHORTS", cutFirstShorts);
            recordValues.put("loopPoint11", loopPoint11);
            recordValues.put("loopPoint12", loopPoint12);
            recordValues.put("loopPoint21", loopPoint21);
            recordValues.put("loopPoint22", loopPoint22);
            recordValues.put("PLAYRATE", playRate);
            recordValues.put("MICROSEC", microSec);
            recordValues.put("AUDIOFILENAME", audioFileName);
            recordValues.put("SEQAMOUNT", seqAmount);

            recordValues.put("SEQ1", trackSequencer[0]);
            recordValues.put("SEQ2", trackSequencer[1]);
            recordValues.put("SEQ3", trackSequencer[2]);
            recordValues.put("SEQ4", trackSequencer[3]);
            recordValues.put("SEQ5", trackSequencer[4]);
            recordValues.put("SEQ6", trackSequencer[5]);
            recordValues.put("SEQ7", trackSequencer[6]);
            recordValues.put("SEQ8", trackSequencer[7]);
            recordValues.put("VOLUME", volume);
            recordValues.put("STEREO", channels);

            //set Values of Non-Default sequencer
            if(seqAmount == 16) {
                recordValues.put("SEQ9", trackSequencer[8]);
                recordValues.put("SEQ10", trackSequencer[9]);
                recordValues.put("SEQ11", trackSequencer[10]);
                recordValues.put("SEQ12", trackSequencer[11]);
                recordValues.put("SEQ13", trackSequencer[12]);
                recordValues.put("SEQ14", trackSequencer[13]);
                recordValues.put("SEQ15", trackSequencer[14]);
                recordValues.put("SEQ16", trackSequencer[15]);
            }
            recordValues.put("BOUNCEFAKTOR", bounceFactor);

            recordValues.put("EFFECT1", effect1);
            recordValues.put("EFFECT2", effect2);
            recordValues.put("EFFECT3", effect3);
            recordValues.put("EFFECT4", effect4);
            recordValues.put("EFFECT5", effect5);
            recordValues.put("EFFECT6", effect6);
            recordValues.put("EFFECT7", effect7);
            recordValues.put("EFFECT8", effect8);
            recordValues.put("EFFECT9", effect9);
            recordValues.put("EFFECT10", effect10);

            // update the existing row, insert it if there is none yet
            int updatedRows = db.update(tableName, recordValues, "ID="+loopId, null);

            if (updatedRows <= 0) {
                db.insert(tableName, null, recordValues);
            }
            Log.i(logTag, logTag + " - Data transfer complete");

        } catch (Exception e) {
            Log.e(logTag, logTag + " ERROR Data transfer SQL");
            return false;
        }
        return true;
    }

    /**
     * Returns true for a loaded loop and also for an empty slot, where audioSize becomes -1; it
     * returns false for a row with size 0 or -1, or when the query or the WAV file fails.
     */
    public boolean loadLoop(int loopNr) {
        Log.i(logTag, logTag + " loadLoop() -------------------------------  LoopNr: " + loopNr + " ------------------");

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Log.i(logTag, logTag + " loadLoop() PATH: " + db.getPath());
            // The getInt indexes below follow this column order, so a column added here must be
            // read at its matching position.
            String SELECT_QUERY = "SELECT AUDIOSIZE, AUDIOSIZECALC, CUTTHEFIRSTSHORTS, STARTPOINT, " +
                    "AUDIOFILENAME, ISPLAYING, loopPoint11, loopPoint12, loopPoint21, loopPoint22, " +
                    "PLAYRATE, MICROSEC, SEQAMOUNT, SEQ1, SEQ2, SEQ3, SEQ4, SEQ5, SEQ6, SEQ7, SEQ8, " +
                    "VOLUME, STEREO, SEQ9, SEQ10, SEQ11, SEQ12, SEQ13, SEQ14, SEQ15, SEQ16, BOUNCEFAKTOR, " +
                    "EFFECT1, EFFECT2, EFFECT3, EFFECT4, EFFECT5, EFFECT6, EFFECT7, EFFECT8, EFFECT9, EFFECT10 " +
                    "FROM '" + tableName + "' WHERE ID = '" + loopNr + "'";

            // The cursor is a field kept open between calls, so the previous one is closed before
            // it is replaced.
            if(cursor != null) {
                cursor.close();
            }
            cursor = db.rawQuery(SELECT_QUERY, null);
            // Without moving to the first row, the getInt calls below would have no row to read.
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(logTag, logTag + " ERROR Load - db.rawQuery() throws Exception");
            Log.e(logTag, logTag + " ERROR Exception: " + e.getMessage());
            return false;
        }
        // A row was found; no row is treated as an empty slot rather than as an error.
        if (cursor != null && cursor.getCount()>0) {

            Log.i(logTag, logTag + "  result.getCount(): " + cursor.getCount());

            try {

                audioSize = cursor.getInt(0);
                audioSizeCalc = cursor.getInt(1);
                cutFirstShorts = cursor.getInt(2);
                // STARTPOINT is read into startPoint, which getStartPoint returns; the separate
                // startPointField is what addLoop saves.
                startPoint = cursor.getInt(3);
                audioFileName = cursor.getString(4);

                // ISPLAYING is read but its value is discarded.
                cursor.getInt(5);
                loopPoint11 = cursor.getInt(6);
                loopPoint12 = cursor.getInt(7);
                loopPoint21 = cursor.getInt(8);
                loopPoint22 = cursor.getInt(9);

                playRate = cursor.getInt(10);
                microSec = cursor.getInt(11);
                seqAmount = cursor.getInt(12);
                trackSequencer[0] = cursor.getInt(13);
                trackSequencer[1] = cursor.getInt(14);
                trackSequencer[2] = cursor.getInt(15);
                trackSequencer[3] = cursor.getInt(16);
                trackSequencer[4] = cursor.getInt(17);
                trackSequencer[5] = cursor.getInt(18);
                trackSequencer[6] = cursor.getInt(19);
                trackSequencer[7] = cursor.getInt(20);
                volume = cursor.getInt(21);
                // Channels, playRate and audioSize set here are overwritten again by readWavHeader
                // from the file itself.
                channels = cursor.getInt(22);

                //load values of Non-Default sequencer
                if(seqAmount == 16) {
                    // Widening keeps steps 1 to 8 and makes room for 9 to 16 before they are read.
                    trackSequencer = Arrays.copyOf(trackSequencer, 16); // the field may hold 8 slots
                    trackSequencer[8] = cursor.getInt(23);
                    trackSequencer[9] = cursor.getInt(24);
                    trackSequencer[10] = cursor.getInt(25);
                    trackSequencer[11] = cursor.getInt(26);
                    trackSequencer[12] = cursor.getInt(27);
                    trackSequencer[13] = cursor.getInt(28);
                    trackSequencer[14] = cursor.getInt(29);
                    trackSequencer[15] = cursor.getInt(30);
                }

                bounceFactor = cursor.getInt(31);
                effect1 = cursor.getInt(32);
                effect2 = cursor.getInt(33);
                effect3 = cursor.getInt(34);
                effect4 = cursor.getInt(35);
                effect5 = cursor.getInt(36);
                effect6 = cursor.getInt(37);
                effect7 = cursor.getInt(38);
                effect8 = cursor.getInt(39);
                effect9 = cursor.getInt(40);
                effect10 = cursor.getInt(41);
            }catch (SQLException e) {
                Log.e(logTag, logTag + " loadLoop() ********************************* result.get...() throws Exception  *********");
            }
            try {
                // BOUNCEFAKTOR is read again on its own, so a value still arrives when the first
                // block stopped early.
                bounceFactor = cursor.getInt(31);
            }catch (SQLException e) {
                Log.e(logTag, logTag + " loadLoop() ********************************* result.get...() throws Exception for BOUNCEFAKTOR *********");
            }

            Log.i(logTag, logTag + " - (int)ID = " + loopNr);
            Log.i(logTag, logTag + " - (long)STARTPOINT = " + startPoint);
            Log.i(logTag, logTag + " - (boolean)ISPLAYING = 0");
            Log.i(logTag, logTag + " - (int)AUDIOSIZE = " + audioSize);
            Log.i(logTag, logTag + " - (int)AUDIOSIZECALC = " + audioSizeCalc);
            Log.i(logTag, logTag + " - (int)CUTTHEFIRSTSHORTS = " + cutFirstShorts);
            Log.i(logTag, logTag + " - (int)loopPoint11 = " + loopPoint11);
            Log.i(logTag, logTag + " - (int)loopPoint12 = " + loopPoint12);
            Log.i(logTag, logTag + " - (int)loopPoint21 = " + loopPoint21);
            Log.i(logTag, logTag + " - (int)loopPoint22 = " + loopPoint22);

            Log.i(logTag, logTag + " - (int)PLAYRATE = " + playRate);
            Log.i(logTag, logTag + " - (long)MICROSEC = " + microSec);

            Log.i(logTag, logTag + " - (int)amoutOfSeqButtons = " + seqAmount);

            // Size 0 comes from addLoop with null samples, so such rows have no WAV file to read.
            if(audioSize == 0 || audioSize == -1){
                Log.i(logTag, logTag + " loadLoop() ********************************* 1  LoopNr: " + loopNr + " RETURN false*********");
                return false;
            }
            try {
                // AUDIOFILENAME from the row decides which file is read; a missing file makes this
                // fail and the method return false.
                readWavFile(audioFileName);
            } catch (Exception e) {
                Log.e(logTag, logTag + " loadLoop() ********************************* readFile() throws Exception  *********");
                return false;
            }
        } else {
            Log.i(logTag, logTag + " loadLoop() LoopNr: " + loopNr + " is empty");
            // -1 marks an empty slot to callers of getAudioSize, unlike 0 for a row saved without
            // audio.
            audioSize = -1;
        }
        Log.i(logTag, logTag + " loadLoop() ********************************* 2  LoopNr: " + loopNr + " RETURN true*********");
        return true;
    }

    public int getAudioSize(){
        return audioSize;
    }
    public int getAudioSizeCalc(){
        return audioSizeCalc;
    }
    /**
     * The array holds the whole file, header included; cutFirstShorts tells the caller where the
     * audio starts.
     */
    public short[] getSamples(){return samples;}
    public long getStartPoint(){
        return startPoint;
    }
    public int getLoopPoint11() {return loopPoint11;}
    public int getLoopPoint12() {return loopPoint12;}
    public int getLoopPoint21() {return loopPoint21;}
    public int getLoopPoint22() {return loopPoint22;}
    public int getPlayRate() {return playRate;}
    public int getChannels() {return channels;}
    public int getBounceFactor() {return bounceFactor;}
    public int getEffect1() {return effect1;}
    public int getEffect2() {return effect2;}
    public int getEffect3() {return effect3;}
    public int getCutFirstShorts() {return cutFirstShorts;}
    public long getMicroSec(){
        return microSec;
    }
    public int getSeqAmount(){return seqAmount;}
    /**
     * Returns the field itself, so changes by the caller show up in later saves.
     */
    public int[] getTrackSequencer(){return trackSequencer;}
    /**
     * Reverses the scaling in addLoop: 750 becomes 0.75.
     */
    public float getVolume() {return ((float) volume / 1000);}


    /**
     * Reads the whole file into rawBytes, parses the header from a second stream, then converts
     * all bytes into samples; a header error is logged, not thrown.
     */
    public void readWavFile(String fileInputPath) throws IOException {
        Log.i(logTag, logTag + " readFile() 1 is called for File " + fileInputPath);

        File file = new File(fileInputPath);
        audioFile = new RandomAccessFile(file, "r");
        // The length is cast to int, so it assumes a file under 2 GB.
        int filelength_B = (int) audioFile.length();
        rawBytes = new byte[filelength_B];
        audioFile.readFully(rawBytes, 0, filelength_B);
        Log.i(logTag, logTag + " readFile() 5 filelength_B: " + filelength_B);
        try {
            // A separate stream is opened because the whole file was already read through
            // audioFile, so the header is parsed from the start again.
            wavInput = new FileInputStream(fileInputPath);
            readWavHeader(wavInput);
        }catch (IOException e) {
            Log.e(logTag, logTag + " readFile() File does not Exist --> DB must have been wrong! ");
            e.printStackTrace();
        }finally {
            if(wavInput != null){
                try{
                    wavInput.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // the whole file including the header is converted; cutFirstShorts skips the header
        samples = new short[(int) (rawBytes.length / 2.f)];

        Log.i(logTag, logTag + " readFile() audioSize_B: " + audioSize);

        // Little-endian, as writeWavHeader and addLoop lay the data out.
        ByteBuffer.wrap(rawBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
    }

    /**
     * Checks the RIFF, WAVE and fmt tags, reads the format into fields, finds the data tag and
     * reads its size; it throws IOException for a wrong tag, a bit depth other than 16, or
     * inconsistent rate or alignment fields.
     */
    public int readWavHeader(InputStream in) throws IOException {

        expectTag(in, "RIFF");
        // The RIFF size is skipped; the file length is taken from the file itself instead.
        readInt(in);

        expectTag(in, "WAVE");

        expectTag(in, "fmt ");
        // The fmt size is skipped and 16 bytes of fields are read after it, which matches the 16
        // that writeWavHeader writes.
        readInt(in);
        audioFormat = readShort(in);
        channels = readShort(in);

        if (channels == 2) {
            fmtChunkSize = 12;
        } else if (channels == 1) {
            fmtChunkSize = 4;
        }

        playRate = readInt(in);
        int byteRate = readInt(in);
        short blockAlign = readShort(in);
        short bitDepth = readShort(in);
        // Only 16-bit files pass, which matches the short conversion in readWavFile.
        if (bitDepth != 16) {
            throw new IOException("BIT_DEPTH not supported");
        }
        bytesPerSample = bitDepth / Byte.SIZE;
        // For example, 44100 Hz stereo must declare 176400 bytes per second, or the file is
        // rejected.
        int expectedByteRate = playRate * channels * bitDepth / Byte.SIZE;
        if (byteRate != expectedByteRate) {
            throw new IOException("fmt.ByteRate field inconsistent");
        }

        int expectedBlockAlign = channels * bitDepth / Byte.SIZE;
        if (blockAlign != expectedBlockAlign) {
            throw new IOException("fmt.BlockAlign field inconsistent");
        }

        // A missing data tag is only logged; parsing goes on and reads the size from wherever the
        // stream stopped.
        try {
            if (!findDataTag(in, "data")) {
                Log.e("ERROR", "readId(in, data)-------------- FAILED TO FIND DATA-TAG IN WAVE FILE !!!!!");
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("ERROR", "readId(in, data) failed with Exception !");
        }
        // Adds the header length in shorts, so the player skips it: 44 bytes add 22 shorts.
        cutFirstShorts += (int) (headerSize / 2.f);

        // Overwrites the size from the row with the size in the file's data chunk.
        audioSize = readInt(in);
        Log.i(logTag, logTag + "     readHeader() audioSize_B (Data): " + audioSize);
        return headerSize;
    }

    /**
     * Compares each character with the next byte; end of stream gives -1, which never matches, so
     * a short file throws.
     */
    private void expectTag(InputStream in, String tag) throws IOException {
        for (int i = 0; i < tag.length(); i++) {
            if (tag.charAt(i) != in.read()) {
                throw new IOException(tag + " tag not present");
            }
        }
    }

    // scans for the tag and grows headerSize by one per unmatched start byte
    private boolean findDataTag(InputStream in, String tag) throws IOException {
        // Reads byte by byte until "data" matches in four consecutive reads, returning true, or
        // until end of stream, returning false.
        boolean dataFound = true;
        int l;
        while (true) {
            l = in.read();
            // Bytes after the first character are compared only after that first character has
            // matched.
            if(tag.charAt(0) == l){
                int l1 = in.read();
                if(tag.charAt(1) == l1) {
                    int l2 = in.read();
                    if(tag.charAt(2) == l2) {
                        int l3 = in.read();
                        if (tag.charAt(3) == l3) {
                            return dataFound;
                        }
                    }
                }
            } else if(l == -1){
                // End of stream without a match; the caller only logs this.
                dataFound = false;
                return dataFound;
            }
            // Each pass that does not end in a match counts one byte more into headerSize, which
            // readWavHeader uses to compute cutFirstShorts.
            headerSize++;
        }
    }

    /**
     * Little-endian: bytes 0x44, 0xAC, 0x00, 0x00 give 0xAC44 = 44100.
     */
    private int readInt(InputStream in) throws IOException {
        return in.read() | (in.read() << 8) | (in.read() << 16) | (in.read() << 24);
    }

    /**
     * The two bytes are combined low first, then cast to short, so 0xFF 0xFF becomes -1.
     */
    private short readShort(InputStream in) throws IOException {
        return (short) (in.read() | (in.read() << 8));
    }

    /**
     * Clears the static instance and context along with the buffers, so the next getInstance
     * builds a new helper; this object should not be used after this call.
     */
    public void release() {
        instance = null;
        settings = null;
        wavInput = null;
        database = null;
        rawBytes = null;
        audioFileName = null;
        cursor = null;
        audioData = null;
        samples = null;
        context = null;
        audioFile = null;
        trackSequencer = null;

        displayName=null;
        dialogBuilder=null;
        nameInput=null;
        alertDialog=null;
        pathSuffix=null;

    }
}
