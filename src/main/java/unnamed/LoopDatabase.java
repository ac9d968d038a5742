/*
 * Stores recorded loops: each loop's 16-bit PCM samples go to a WAV file next to the SQLite
 * database, and its playback and sequencer settings go into one row of MY_TABLE keyed by loop
 * number. One shared helper, returned by getInstance, is bound to the database path that
 * UserStatus reports. addLoop copies its arguments into instance fields and writes the WAV file,
 * then saveToDatabase copies those same fields into the row. loadLoop runs the other way: it reads
 * the row into the fields, then readFile and readHeader load the samples and header values that
 * the getters return. Because every step shares these fields and one cursor, a load must finish
 * before its getters are read and before another load or save starts.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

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

//holds recorded loops as WAV files plus their sequencer settings
public class LoopDatabase extends SQLiteOpenHelper
{
    //Class
    private AppSettings storageSettings = AppSettings.getInstance();
    /**
     * Gives the temp database path; getInstance refreshes it on every call, and addLoop and
     * deleteDatabaseFile read the path from it again.
     */
    private static UserStatus storage;
    /**
     * The shared helper. releaseResources sets it to null, so the next getInstance builds a fresh
     * one.
     */
    private static LoopDatabase instance = null;
    /**
     * Copied from FullscreenActivity.appContext on every getInstance call and passed to the helper
     * constructor.
     */
    static Context appContext;
    /**
     * Path the current instance was built for. addLoop also uses it to derive the WAV file names.
     */
    private static String currentDbPath;
    private static String tableName = "MY_TABLE";
    private static String logTag = "SQL-Temp";

    //Database
    SQLiteDatabase database;
    /**
     * The whole WAV file, header included, as readFile read it. samples is decoded from these
     * bytes.
     */
    byte[] fileBytes;
    /**
     * Row ID that saveToDatabase writes. Only addLoop sets it.
     */
    int loopId;
    /**
     * Byte length of the PCM data. addLoop sets it to shorts times 2, loadLoop reads it from the
     * row, and readHeader then overwrites it with the data chunk size. The value -1 marks a loop
     * with no row, and 0 marks a row without audio.
     */
    int audioSize;
    int audioSizeCalc;
    int loopPoint11;
    int loopPoint12;
    int loopPoint21;
    int loopPoint22;
    int playRate;
    /**
     * Count of leading shorts in samples that callers skip. loadLoop reads it from the row, and
     * readHeader then adds the header length in shorts on top of that.
     */
    int cutFirstShorts;
    /**
     * Start point read by loadLoop. It is kept apart from startPoint, which is what gets written,
     * and getStartPoint returns this loaded value.
     */
    long loadedStartPoint;
    long microSec;
    /**
     * Set only by readHeader: 12 for two channels, 4 for one channel, and unchanged for any other
     * channel count.
     */
    private int headerOffset;
    /**
     * Sample rate parsed from the WAV header. It is only used for the byte-rate check in
     * readHeader.
     */
    private int sampleRate;
    private short audioFormat;
    /**
     * Single cursor shared by resetLoop and loadLoop. Each of them closes the previous cursor
     * before running a new query.
     */
    Cursor cursor;

    //Audio
    private int channels = 1;
    private int seqAmount;
    /**
     * Initial length of trackSequencer. The 16-step case grows the array when loading.
     */
    private final int trackCount = 8;
    private int bytesPerSample;
    /**
     * Fixed at 16. writeWavHeader uses it to compute byte rate and block align, and readHeader
     * uses it in its consistency checks.
     */
    private final short bitsPerSample = 16;
    private String audioFileName = null;
    /**
     * Sequencer steps, one int per slot. Slots 0 to 7 map to SEQ1 to SEQ8, and slots 8 to 15 map
     * to SEQ9 to SEQ16 when seqAmount is 16. addLoop stores the caller's array reference, so later
     * changes by the caller show up here.
     */
    private int[] trackSequencer = new int[trackCount];
    private FileInputStream inputStream;
    /**
     * Volume in thousandths: 1000 means 1.0f from getVolume, and 750 means 0.75f.
     */
    private int volume = 1000;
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
    /**
     * Little-endian PCM bytes that writeWavFile writes after the header. addLoop fills them.
     */
    private byte[] pcmBytes;
    /**
     * Decoded shorts of the whole loaded file, header shorts included. That is why cutFirstShorts
     * grows by the header size.
     */
    private short[] samples;
    /**
     * Start point given to addLoop. saveToDatabase writes it to STARTPOINT.
     */
    private long startPoint;

    //WAVE Header
    private int headerLength = 44; //44 is the default
    private boolean loaded = false;

    //constructor
    private LoopDatabase(Context context, String name) //Singelton pattern constructor
    {
        //SQL
        super(context, name, null, 1);  // (DB-File name, cursor factory, version number)
    }

    /**
     * Returns the shared helper. It rebuilds the helper when none exists or when the path differs
     * from the cached one. The != compares String references, so a different String object with
     * the same text also causes a rebuild.
     */
    public static synchronized LoopDatabase getInstance()
    {
        Log.i(logTag, logTag + " getInstance of " + "MyTempFileAndSQLiteHandler");

        // Context and UserStatus are fetched again each time, so a rebuild always uses the current
        // values.
        appContext = FullscreenActivity.appContext;
        storage = UserStatus.getInstance(); //Global
        if (instance == null || currentDbPath != storage.getTempDbPath())
        {
            Log.e(logTag, logTag + " instance was null ?? " );
            Log.i(logTag, logTag + "  " );
            currentDbPath = storage.getTempDbPath();
            Log.i(logTag, logTag + " dbFile " + currentDbPath);
            // With no path, no helper can be opened. The method returns null and the old instance
            // field stays as it was, so callers must check for null.
            if (currentDbPath==null)
            {
                Log.i(logTag, logTag + ", instance == null and fileNamePath is null");
                return null;
            }
            // The constructor only records the name. SQLiteOpenHelper opens or creates the file on
            // the first getReadableDatabase or getWritableDatabase call.
            instance = new LoopDatabase(appContext, currentDbPath);
            Log.i(logTag, logTag + " return ---NEW--- instance of " + "MyTempFileAndSQLiteHandler");
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created. It builds the full
     * current schema, including the SEQ9 to SEQ16, BOUNCEFAKTOR and EFFECT columns that onUpgrade
     * adds to older files. No column has a default here, so any column left out of an insert stays
     * NULL.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
			// Column order matters only to readers that use SELECT *. loadLoop names its columns
			// explicitly, and its getInt indexes follow the order of its own SELECT list.
			String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (ID INTEGER PRIMARY KEY, AUDIOSIZE INTEGER, AUDIOSIZECALC INTEGER, STARTPOINT INTEGER, CUTTHEFIRSTSHORTS INTEGER, ISPLAYING INTEGER, loopPoint11 INTEGER, loopPoint12 INTEGER, loopPoint21 INTEGER, loopPoint22 INTEGER, PLAYRATE INTEGER, MICROSEC INTEGER, AUDIOFILENAME TEXT, SEQAMOUNT INTEGER, SEQ1 INTEGER, SEQ2 INTEGER, SEQ3 INTEGER, SEQ4 INTEGER, SEQ5 INTEGER, SEQ6 INTEGER, SEQ7 INTEGER, SEQ8 INTEGER, VOLUME INTEGER, STEREO INTEGER, SEQ9 INTEGER, SEQ10 INTEGER, SEQ11 INTEGER, SEQ12 INTEGER, SEQ13 INTEGER, SEQ14 INTEGER, SEQ15 INTEGER, SEQ16 INTEGER, BOUNCEFAKTOR INTEGER, EFFECT1 INTEGER, EFFECT2 INTEGER, EFFECT3 INTEGER, EFFECT4 INTEGER, EFFECT5 INTEGER, EFFECT6 INTEGER, EFFECT7 INTEGER, EFFECT8 INTEGER, EFFECT9 INTEGER, EFFECT10 INTEGER); ";
            db.execSQL(sql);
            Log.i(logTag, logTag + " onCreate() CREATE TABLE IF NOT EXISTS --OK!");
    }

    /**
     * Opens, or creates on first use, the writable database. It also keeps it in the database
     * field for later use.
     */
    public  SQLiteDatabase getDatabase()
    {
         database = this.getWritableDatabase();
        return database;
    }

    /**
     * Each block runs when the upgrade crosses its threshold. An upgrade from 40 to 50 passes both
     * checks and adds the SEQ9 to SEQ16 and BOUNCEFAKTOR columns first, then the EFFECT columns.
     * An upgrade from 45 to 46 runs only the second block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        //run SQL query in onCreate() A new database is created and installed in the default location.
        //run SQL command in onUpgrade() to add a column, preserving all existing data.
        //if there should be something wrong in previous Versions you can use the  ALTER TABLE tabelname ADD COLUMN to add the field in the table

        //var's changed in new Version
        Log.i(logTag, logTag + " onUpgrade()");

        if (newVersion > 44)
        {
            if (oldVersion <= 44)
            {
                // Add New Var's
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ9 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ10 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ11 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ12 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ13 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ14 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ15 INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN SEQ16 INTEGER DEFAULT 0");
                // The default of 1 gives existing rows a bounce factor of 1 instead of 0 after the
                // upgrade.
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN BOUNCEFAKTOR INTEGER DEFAULT 1");
            }
        }

        if (newVersion > 45)
        {
            if (oldVersion <= 45)
            {
                // Add New Var's
                SQLiteDatabase db = this.getWritableDatabase();
                // Existing rows get 0 for every effect, which matches what addLoop and
                // refreshSavedData write for effects 4 to 10.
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
        }
    }
    /**
     * Reads the path from UserStatus again before deleting. The file removed is therefore the one
     * UserStatus reports now, which may not be the file this helper was built with.
     */
    public void deleteDatabaseFile()
    {
        Log.i(logTag, logTag + " dropTableMakeNew()");
        currentDbPath = storage.getTempDbPath();
        close(); // an open connection would go on writing to the deleted file
        File file = new File(currentDbPath);
        file.delete();
    }

    /**
     * Builds the standard 44-byte PCM WAV header, all multi-byte fields little-endian. Worked
     * example: audioSize 88200, channels 2 and playRate 44100 give ChunkSize 88236, byteRate
     * 176400 and blockAlign 4. It always returns true, and write failures surface as IOException.
     */
    private boolean writeWavHeader(FileOutputStream audioOut)
            throws IOException
    {
        // Called from writeWavFile; audioSize, channels and playRate must already be set

        // Write the WAVE file header.
        byte header[] = new byte[headerLength]; // Set buffer size

        // RIFF header  // Start to write the header
        header[0] = 'R'; // RIFF header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // RIFF ChunkSize is the data size plus the 36 header bytes that follow this field: 4 for
        // WAVE, 24 for the fmt chunk and 8 for the data chunk header. 88200 + 36 = 88236 =
        // 0x000158AC, written as AC 58 01 00.
        header[4] = (byte) ((audioSize + 36) & 0xff);  // How big is the ChunkSize ?
        header[5] = (byte) (((audioSize + 36) >> 8) & 0xff);
        header[6] = (byte) (((audioSize + 36) >> 16) & 0xff);
        header[7] = (byte) (((audioSize + 36) >> 24) & 0xff);
        header[8] = 'W'; // WAVE header
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        header[16] = 16; // 4 bytes: size of 'fmt ' chunk  / WaveFormatPcm
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1; // format = 1
        header[21] = 0;

        Log.i(logTag, logTag + "    writeHeader() stereo: " + channels + " should be for example: 2");
        // Only one byte is written for the channel count, and the high byte stays 0. channels
        // comes from the stereo argument of addLoop.
        header[22] = (byte) (channels); // channels
        header[23] = 0;
        header[24] = (byte) (playRate & 0xff); //Samplerate
        header[25] = (byte) ((playRate >> 8) & 0xff);
        header[26] = (byte) ((playRate >> 16) & 0xff);
        header[27] = (byte) ((playRate >> 24) & 0xff);
        // Bytes per second: 2 channels × 44100 × 16 / 8 = 176400. Mono at 44100 gives 88200.
        int byteRate = ((channels * playRate * bitsPerSample) / 8);
        Log.i(logTag, logTag + "    writeHeader() byteRate: " + byteRate + " should be for example: 176400 for Stereo");
        header[28] = (byte) (byteRate & 0xff); // byte rate
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Bytes per sample frame: 2 × 16 / 8 = 4 for stereo, 2 for mono.
        short blockAlign = (short) ((channels * bitsPerSample) / 8);
        Log.i(logTag, logTag + "    writeHeader() blockAlign: " + blockAlign + " should be: 4");
        header[32] = (byte) (blockAlign);
        header[33] = 0; // block align
        Log.i(logTag, logTag + "    writeHeader() BITSPERSAMPLE: " + bitsPerSample + " should be: 8 or 16");
        // Fixed at 16, which matches bitsPerSample and is the only depth readHeader accepts.
        header[34] = 16; // bits per sample
        header[35] = 0;
        header[36] = 'd'; // data chunk
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // Data chunk size is the PCM byte count, the same audioSize value used for ChunkSize
        // above.
        header[40] = (byte) (audioSize & 0xff);// Datasize in bytes (little endian)
        header[41] = (byte) ((audioSize >> 8) & 0xff);
        header[42] = (byte) ((audioSize >> 16) & 0xff);
        header[43] = (byte) ((audioSize >> 24) & 0xff);

        // Exactly 44 bytes go out, so the PCM data that writeWavFile writes next starts at byte
        // 44.
        audioOut.write(header, 0, 44);  //write buffer to Stream

        return true;
    }

    /**
     * Writes header then PCM into one file. The header sizes come from audioSize, which addLoop
     * set from the same array that filled pcmBytes.
     */
    private void writeWavFile(String mOutPutFileName)
            throws IOException {

        Log.i(logTag, logTag + " - writeFile() to PATH+Name: " + mOutPutFileName);

        //write pcm to disk
        Log.i(logTag, logTag + " - writeFile() creat FileOutputStream... ");
        // FileOutputStream truncates any existing file at this path, so saving a loop number again
        // replaces its WAV.
        FileOutputStream mOutfileList = new FileOutputStream(mOutPutFileName);

        Log.i(logTag, logTag + " - writeFile() write Header... ");
        writeWavHeader(mOutfileList);
        Log.i(logTag, logTag + " - writeFile() write byteArray... ");
        mOutfileList.write(pcmBytes);

        Log.i(logTag, logTag + " - writeFile() FileOutputStream close... ");
        mOutfileList.close();
    }

    /**
     * Blanks the row for a loop that exists: it reads AUDIOSIZE and, when that is neither 0 nor
     * -1, overwrites the row with zeros. It returns true whether or not a row was changed, and
     * returns false only when an exception is thrown.
     */
    public boolean resetLoop(int loopNr)
    {
        boolean success;
        Log.i(logTag, logTag + " - deleteLoop()  " + loopNr);

        try
        {
            database = getWritableDatabase();

            // The loop number is quoted as text, and SQLite's integer affinity on ID still makes
            // it match the integer key.
            String StringQuerry = "SELECT AUDIOSIZE FROM '" + tableName + "' WHERE ID = '" + loopNr + "'";
            if (cursor != null)
             cursor.close();

            cursor = database.rawQuery(StringQuerry, null);
            // moveToFirst is needed before getInt. On an empty result getCount is 0 and the read
            // below is skipped.
            cursor.moveToFirst();

            if(cursor != null && (cursor.getCount()) > 0)
            {
                try {
                    audioSize = cursor.getInt(0);
                }
                catch (SQLException e)
                {
                    throw e;
                }
            }

            // 0 and -1 mark an empty or missing loop, so nothing is written for them.
            if(audioSize !=0 && audioSize !=-1) // (only if loop exists)
            {
                ContentValues values = new ContentValues();
                values.put(    "ID"              , loopNr);
                values.put("STARTPOINT", 0);
                values.put("ISPLAYING", 0);
                values.put("AUDIOSIZE", 0);
                values.put("AUDIOSIZECALC", 0);
                values.put("CUTTHEFIRSTSHORTS", 0);
                values.put("loopPoint11", 0);
                values.put("loopPoint12", 0);
                values.put("loopPoint21", 0);
                values.put("loopPoint22", 0);
                values.put("PLAYRATE", 0);
                values.put("MICROSEC", 0);
                // This is the field value left by the last addLoop or loadLoop, not the name
                // stored in this row.
                values.put("AUDIOFILENAME",audioFileName);
                values.put("SEQAMOUNT",0);
                values.put("SEQ1",0);
                values.put("SEQ2",0);
                values.put("SEQ3",0);
                values.put("SEQ4",0);
                values.put("SEQ5",0);
                values.put("SEQ6",0);
                values.put("SEQ7",0);
                values.put("SEQ8",0);
                values.put("SEQ9",0);
                values.put("SEQ10",0);
                values.put("SEQ11",0);
                values.put("SEQ12",0);
                values.put("SEQ13",0);
                values.put("SEQ14",0);
                values.put("SEQ15",0);
                values.put("SEQ16",0);
                values.put("STEREO",0);
                // BOUNCEFAKTOR and the EFFECT columns are not listed, so an update keeps their
                // stored values.
                values.put("VOLUME",0);

                // The update matches by ID. Zero affected rows means the row is gone, and it is
                // inserted instead.
                int nRowsEffected = database.update(tableName, values, "ID=" + loopNr, null);
                if (nRowsEffected <= 0)
                {
                    database.insert(tableName, null, values);
                }
                Log.i(logTag, logTag + " - Data transfer complete");
            }
            success = true;
        }
        catch (Exception e)  {
            Log.e(logTag, logTag + " ERROR Data transfer SQL");
            success = false;
        }
        return success;
    }

    /**
     * Records one loop. The fields are filled first because writeWavHeader and saveToDatabase read
     * them, not the arguments. With null samples only the row is saved, with AUDIOSIZE 0, and
     * loadLoop later returns false for that row. It returns false if the WAV or the row cannot be
     * written.
     */
    public boolean addLoop(short[] shortToSave, int Nr, int audioSizeCalc, int cutFirstShorts, long startpoint, int loopPoint11, int loopPoint12, int loopPoint21, int loopPoint22, int playRate, long microSec, int stereo, int amoutOfSeqButtons, int[] trackSequenzer, int bounceFaktor, float volume, int effect1, int effect2, int effect3)
    {
        Log.i(logTag, logTag + " addLoop to DB: " + Nr);

        this.loopId= Nr;
		this.microSec = microSec;
        this.cutFirstShorts =cutFirstShorts;
        this.audioSizeCalc = audioSizeCalc;
        this.loopPoint11= loopPoint11;
        this.loopPoint12= loopPoint12;
        this.loopPoint21= loopPoint21;
        this.loopPoint22=loopPoint22;
        this.startPoint=startpoint;
        this.playRate = playRate;
        // The channel count goes straight into the WAV header and the STEREO column, so callers
        // pass 1 or 2 here.
        this.channels=stereo;
        this.seqAmount = amoutOfSeqButtons; //seqSizeStart
        // Must hold at least 8 entries, and 16 when amoutOfSeqButtons is 16. Otherwise
        // saveToDatabase hits an index error and returns false.
        this.trackSequencer = trackSequenzer;
        this.effect1 = effect1;
        this.effect2 = effect2;
        this.effect3 = effect3;
        // Only three effects come from the caller, and effects 4 to 10 are always saved as 0.
        this.effect4 = 0;
        this.effect5 = 0;
        this.effect6 = 0;
        this.effect7 = 0;
        this.effect8 = 0;
        this.effect9 = 0;
        this.effect10 = 0;
        // Stored as thousandths, truncated toward zero: 0.75f becomes 750 and 0.7505f becomes 750.
        this.volume = (int)(volume * 1000);
        this.bounceFactor=bounceFaktor;

        if (shortToSave != null)
        {
            // Two bytes per 16-bit sample: 1000 shorts give audioSize 2000.
            audioSize = shortToSave.length * 2;
            pcmBytes = new byte[audioSize];
            // Little-endian order is what the WAV format and readFile expect.
            ByteBuffer.wrap(pcmBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortToSave);//copied shorts into bytes

            currentDbPath= this.storage.getTempDbPath();
            // The name is derived from the database path. For "/x/loops.db" and loop 3 it becomes
            // "/x/loops-3.wav". The path must contain a dot, because lastIndexOf returns -1
            // otherwise and substring then throws.
            int index = currentDbPath.lastIndexOf('.');
            String basePath = currentDbPath.substring(0, index);
            audioFileName = basePath + "-" + this.loopId + ".wav";
            Log.i(logTag, logTag + " - Filename Audio Datei PATH = " + audioFileName);

            if (!writeAudioFile()) return false; // no row for audio that is not on disk
        }
        else
        {
            audioSize = 0;
        }

        // saveToDatabase reads only the fields, so it must run after all assignments above and
        // after the file name is set.
        return this.saveToDatabase(); //needs updated vars
    }

    /**
     * Turns IOException from writeWavFile into a false return, so addLoop can stop before saving
     * the row.
     */
    private boolean writeAudioFile() // Temp file writing
    {
        try
        {
            writeWavFile(audioFileName);
        }
        catch (IOException e)
        {
           Log.e(logTag,logTag+ " ERROR- writeFile() failed ");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes every field set by addLoop into the row for loopId: it updates, then inserts if no
     * row matched. Any exception, including an index error from a short trackSequencer, is caught
     * and reported as false.
     */
    public boolean saveToDatabase()  //Save each Loop to Database
    {
        boolean success;

        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();

            Log.i(logTag,logTag+ " writeDB()- (int)ID = "+loopId);
            Log.i(logTag,logTag+ " writeDB()- (long)STARTPOINT = "+startPoint);
            Log.i(logTag,logTag+ " writeDB()- (boolean)ISPLAYING = 0");
            Log.i(logTag,logTag+ " writeDB()- (int)AUDIOSIZE = "+audioSize);
            Log.i(logTag,logTag+ " writeDB()- (int)AUDIOSIZECALC = "+ audioSizeCalc);
            Log.i(logTag,logTag+ " writeDB()- (int)CUTTHEFIRSTSHORTS = "+cutFirstShorts);
            Log.i(logTag,logTag+ " writeDB()- (int)loopPoint11 = "+loopPoint11);
            Log.i(logTag,logTag+ " writeDB()- (int)loopPoint12 = "+loopPoint12);
            Log.i(logTag,logTag+ " writeDB()- (int)loopPoint21 = "+loopPoint21);
            Log.i(logTag,logTag+ " writeDB()- (int)loopPoint22 = "+loopPoint22);
            Log.i(logTag,logTag+ " writeDB()- (int)PLAYRATE = "+playRate);
            Log.i(logTag,logTag+ " writeDB()- (long)MICROSEC = "+microSec);
            Log.i(logTag,logTag+ " writeDB()- (String)AUDIOFILENAME = "+ audioFileName);
            Log.i(logTag,logTag+ " writeDB()- (int)STEREO = "+channels);
            Log.i(logTag,logTag+ " writeDB()- (int)BOUNCEFAKTOR = "+bounceFactor);
            Log.i(logTag,logTag+ " writeDB()- (int)amoutOfSeqButtons = "+seqAmount);
            // These logs already read slots 0 to 7, so a shorter array fails here inside the try.
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[0]);
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[1]);
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[2]);
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[3]);
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[4]);
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[5]);
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[6]);
            Log.i(logTag,logTag+ " writeDB()- (int)trackSequenzer = "+ trackSequencer[7]);

            // Slots 8 to 15 are touched only in 16-step mode, so an 8-entry array works for 8
            // steps.
            if (seqAmount == 16) {
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[8]);
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[9]);
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[10]);
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[11]);
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[12]);
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[13]);
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[14]);
                Log.i(logTag, logTag + " writeDB()- (int)trackSequenzer = " + trackSequencer[15]);
            }

            ContentValues values = new ContentValues();
            values.put(    "ID"              , loopId);
            values.put("STARTPOINT" , startPoint);
            values.put("ISPLAYING", 0);
            values.put("AUDIOSIZE"   , audioSize);
            values.put("AUDIOSIZECALC"  , audioSizeCalc);
            values.put("CUTTHEFIRSTSHORTS" , cutFirstShorts);
            values.put("loopPoint11", loopPoint11);
            values.put("loopPoint12", loopPoint12);
            values.put("loopPoint21", loopPoint21);
            values.put("loopPoint22", loopPoint22);
            values.put("PLAYRATE", playRate);
            values.put("MICROSEC", microSec);
            values.put("AUDIOFILENAME", audioFileName);
            values.put("SEQAMOUNT", seqAmount);
            values.put("SEQ1", trackSequencer[0]);
            values.put("SEQ2",trackSequencer[1]);
            values.put("SEQ3",trackSequencer[2]);
            values.put("SEQ4",trackSequencer[3]);
            values.put("SEQ5",trackSequencer[4]);
            values.put("SEQ6",trackSequencer[5]);
            values.put("SEQ7",trackSequencer[6]);
            values.put("SEQ8",trackSequencer[7]);
            values.put("VOLUME",volume);
            values.put("STEREO", channels);

            Log.i(logTag,logTag+ " writeDB()- values.put ...");

            // In 8-step mode SEQ9 to SEQ16 are left out. An update keeps their old values, and an
            // insert leaves them NULL, or 0 on tables that got these columns through onUpgrade.
            if (seqAmount == 16)
            {
                values.put("SEQ9", trackSequencer[8]);
                values.put("SEQ10",trackSequencer[9]);
                values.put("SEQ11",trackSequencer[10]);
                values.put("SEQ12",trackSequencer[11]);
                values.put("SEQ13",trackSequencer[12]);
                values.put("SEQ14",trackSequencer[13]);
                values.put("SEQ15",trackSequencer[14]);
                values.put("SEQ16",trackSequencer[15]);
            }
                values.put("BOUNCEFAKTOR", bounceFactor);
                values.put("EFFECT1", effect1);
                values.put("EFFECT2", effect2);
                values.put("EFFECT3", effect3);
                values.put("EFFECT4", effect4);
                values.put("EFFECT5", effect5);
                values.put("EFFECT6", effect6);
                values.put("EFFECT7", effect7);
                values.put("EFFECT8", effect8);
                values.put("EFFECT9", effect9);
                values.put("EFFECT10",effect10);

            Log.i(logTag,logTag+ " writeDB()- values.put complete ");
            Log.i(logTag,logTag+ " writeDB()- update db " + writableDatabase.getPath());

            // The ID is taken from loopId, which only addLoop sets. Calling this without addLoop
            // first reuses the last loop number.
            int nRowsEffected = writableDatabase.update(tableName, values, "ID=" + loopId, null);
            Log.i(logTag,logTag+ " writeDB()- nRowsEffected " + nRowsEffected);

            // No matching row means the loop is new, so the same values are inserted, including
            // ID.
            if (nRowsEffected <= 0)
            {
                writableDatabase.insert(tableName, null, values);
            }

            Log.i(logTag,logTag+ " writeDB()- Data transfer complete");
            success = true;
        }
        catch (Exception e)  {
            Log.e(logTag,logTag+ " ERROR Data transfer SQL writeDB()");
            success = false;
        }
        return success;
    }

    /**
     * Updates settings of a loop that already has a row. Audio size, file name and cut count are
     * not touched. It never inserts, so an unknown id changes nothing and still returns true.
     * isPlaying is ignored and ISPLAYING is always written as 0.
     */
    public boolean refreshSavedData(int id  , long startpoint, int loopPoint11, int loopPoint12, int loopPoint21, int loopPoint22, int playRate, long microSec, boolean isPlaying , int seqSizeEnde, int[] trackSequencer, int stereo, int bounceFaktor, float volume, int effect1, int effect2, int effect3)
    {
        boolean success;
        // The effect fields are updated too, so getEffect1 to getEffect3 match what was saved.
        this.effect1 = effect1;
        this.effect2 = effect2;
        this.effect3 = effect3;
        this.effect4 = 0;
        this.effect5 = 0;
        this.effect6 = 0;
        this.effect7 = 0;
        this.effect8 = 0;
        this.effect9 = 0;
        this.effect10 = 0;

        try {
            SQLiteDatabase writableDatabase = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("STARTPOINT" , startpoint);
            values.put("ISPLAYING", 0);
            values.put("loopPoint11", loopPoint11);
            values.put("loopPoint12", loopPoint12);
            values.put("loopPoint21", loopPoint21);
            values.put("loopPoint22", loopPoint22);
            values.put("PLAYRATE", playRate);
            values.put("MICROSEC", microSec); // Single Loop
            values.put("SEQAMOUNT", seqSizeEnde); //all
            values.put("SEQ1", trackSequencer[0]);
            values.put("SEQ2", trackSequencer[1]);
            values.put("SEQ3", trackSequencer[2]);
            values.put("SEQ4", trackSequencer[3]);
            values.put("SEQ5", trackSequencer[4]);
            values.put("SEQ6", trackSequencer[5]);
            values.put("SEQ7", trackSequencer[6]);
            values.put("SEQ8", trackSequencer[7]);

            // 16-step mode is chosen from the array length here, not from seqSizeEnde as in
            // saveToDatabase.
            if (trackSequencer.length == 16)
            {
                values.put("SEQ9", trackSequencer[8]);
                values.put("SEQ10", trackSequencer[9]);
                values.put("SEQ11", trackSequencer[10]);
                values.put("SEQ12", trackSequencer[11]);
                values.put("SEQ13", trackSequencer[12]);
                values.put("SEQ14", trackSequencer[13]);
                values.put("SEQ15", trackSequencer[14]);
                values.put("SEQ16", trackSequencer[15]);
            }


            // The product is stored as a float, for example 0.75f gives 750.0. loadLoop reads it
            // back with getInt.
            values.put("VOLUME",volume * 1000);
            values.put("STEREO", stereo ); // Single Loop
            values.put("BOUNCEFAKTOR", bounceFaktor);
            values.put("EFFECT1", this.effect1);
            values.put("EFFECT2", this.effect2);
            values.put("EFFECT3", this.effect3);
            values.put("EFFECT4", this.effect4);
            values.put("EFFECT5", this.effect5);
            values.put("EFFECT6", this.effect6);
            values.put("EFFECT7", this.effect7);
            values.put("EFFECT8", this.effect8);
            values.put("EFFECT9", this.effect9);
            values.put("EFFECT10", this.effect10);


            // The result count is not checked, so a missing row does not change the return value.
            writableDatabase.update(tableName, values, "ID=" + id, null);
            Log.i(logTag,logTag+ " refreshSavedData()- Data transfer complete");
            success = true;
        }
        catch (Exception e)  {
            Log.e(logTag,logTag+ " ERROR Data transfer SQL refreshSavedData()");
            success = false;
        }
        return success;
    }

    /**
     * Loads one loop into the fields and, when the row has audio, the samples from its WAV file.
     * It returns true with audioSize -1 when no row exists, false when the row has size 0 or -1 or
     * the WAV cannot be read, and true otherwise. After a true result, callers check getAudioSize
     * before using getSamples.
     */
    public boolean loadLoop(int LoopNr) {
        Log.i(logTag,logTag+ " loadLoop() *********************************  LoopNr: "+LoopNr+ "****************");
        try {
            SQLiteDatabase readableDatabase = this.getReadableDatabase();
            Log.i(logTag,logTag+ " loadLoop() PATH: "+readableDatabase.getPath());
            // The getInt indexes below follow this column order: AUDIOSIZE is 0, STEREO is 22,
            // SEQ9 to SEQ16 are 23 to 30, BOUNCEFAKTOR is 31 and EFFECT1 to EFFECT10 are 32 to 41.
            String StringQuerry = "SELECT AUDIOSIZE, AUDIOSIZECALC, CUTTHEFIRSTSHORTS, STARTPOINT, AUDIOFILENAME, ISPLAYING, loopPoint11, loopPoint12, loopPoint21, loopPoint22, PLAYRATE, MICROSEC, SEQAMOUNT, SEQ1, SEQ2, SEQ3, SEQ4, SEQ5, SEQ6, SEQ7, SEQ8, VOLUME, STEREO, SEQ9, SEQ10, SEQ11, SEQ12, SEQ13, SEQ14, SEQ15, SEQ16, BOUNCEFAKTOR, EFFECT1, EFFECT2, EFFECT3, EFFECT4, EFFECT5, EFFECT6, EFFECT7, EFFECT8, EFFECT9, EFFECT10 FROM '" + tableName + "' WHERE ID = '" + LoopNr + "'";

            if (cursor != null)
                cursor.close();

            cursor = readableDatabase.rawQuery(StringQuerry,null);
            cursor.moveToFirst();
        }
                catch (SQLException e)
                {
                    // Only SQLException is caught here. The method then goes on with whatever
                    // cursor the field holds.
                    Log.e(logTag,logTag+ " loadLoop() ********************************* query from DB throws Exception FOR NEW VALUES !! *********");
                }

                // An empty result leads to the else branch, which marks the loop missing with -1.
                if(cursor != null && (cursor.getCount()) > 0)
                {
                    try {
                        audioSize = cursor.getInt(0);
                        this.audioSizeCalc = cursor.getInt(1);
                        cutFirstShorts = cursor.getInt(2);
                        // Read into loadedStartPoint, not startPoint, and getStartPoint returns
                        // it.
                        loadedStartPoint = cursor.getInt(3);
                        audioFileName = cursor.getString(4);
                        Log.i(logTag,logTag+ " loadLoop() LoopNr: "+LoopNr+" audioFileNamePathExt " + audioFileName);
                        cursor.getInt(5); // ISPLAYING, value not used
                        loopPoint11 = cursor.getInt(6);
                        loopPoint12 = cursor.getInt(7);
                        loopPoint21 = cursor.getInt(8);
                        loopPoint22 = cursor.getInt(9);
                        playRate = cursor.getInt(10);
                        microSec = cursor.getInt(11); // Single Loop
                        seqAmount = cursor.getInt(12); //all
                        trackSequencer[0] = cursor.getInt(13);
                        trackSequencer[1] = cursor.getInt(14);
                        trackSequencer[2] = cursor.getInt(15);
                        trackSequencer[3] = cursor.getInt(16);
                        trackSequencer[4] = cursor.getInt(17);
                        trackSequencer[5] = cursor.getInt(18);
                        trackSequencer[6] = cursor.getInt(19);
                        trackSequencer[7] = cursor.getInt(20);
                        // Volume stays in thousandths, and getVolume divides by 1000.
                        volume = cursor.getInt(21);
                        channels = cursor.getInt(22); // Single Loop

                        // SEQ9 to SEQ16 are read only in 16-step mode. In 8-step mode the array
                        // keeps its current length.
                        if (seqAmount == 16) {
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

                            // Bounce factor and effects are read whatever the step count. NULL
                            // columns come back as 0.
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

                    } catch (SQLException e) {
                        throw e;
                    }

                    Log.i(logTag,logTag+ " loadLoop() LoopNr: "+LoopNr+" CHECK 13");

                    // Only rows that point to real audio load a file. readFile then replaces
                    // audioSize with the data chunk size from the WAV header.
                    if (audioSize != 0 && audioSize != -1) // If Loop Exists in DB
                    {
                        try
                        {
                            readFile(audioFileName);
                        }
                        catch (Exception e) {
                            Log.e(logTag,logTag+ " loadLoop() ********************************* readFile() throws Exception  *********");
                            return false;
                        }
                    }
                    else
                    {
                        Log.i(logTag,logTag+ " loadLoop() *********************************  LoopNr: "+LoopNr+ " RETURN false*********");
                        // A row whose size is 0 or -1 counts as a failed load, unlike a missing
                        // row, which returns true.
                        return false;
                    }

                }
                else
                {
                    Log.i(logTag,logTag+ " loadLoop() LoopNr: "+LoopNr+" is empty");
                    // -1 tells callers of getAudioSize that the loop number has no row at all.
                    audioSize = -1;
                }
        Log.i(logTag,logTag+ " loadLoop() *********************************  LoopNr: "+LoopNr+ " RETURN true*********");
        return true;
    }

    /**
     * The getters return whatever the last addLoop, loadLoop or readHeader left in the fields.
     * They do not query the database.
     */
    public int getAudioSize()
    {return audioSize;}

    public int getAudioSizeCalc()
    {return audioSizeCalc;}

    public short[] getSamples()
    {return samples;}

    /**
     * This is the value from the last loadLoop, not the one passed to addLoop.
     */
    public long getStartPoint()
    {return loadedStartPoint; }

    public int getLoopPoint11()
    {return loopPoint11;}

    public int getLoopPoint12()
    {return loopPoint12;}

    public int getLoopPoint21()
    {return loopPoint21;}

    public int getLoopPoint22()
    {return loopPoint22;}

    public int getPlayRate()
    {return playRate;}

    /**
     * Channel count from the row, or from the WAV header once readFile has run. For example, 1
     * means mono and 2 means stereo.
     */
    public int getStereo()
    {return channels; }

    public int getBounceFactor()
    {return bounceFactor; }

    public int getEffect1()
    {return effect1; }
    public int getEffect2()
    {return effect2; }
    public int getEffect3()
    {return effect3; }

    public int getCutFirstShorts()
    {return cutFirstShorts;}

    public long getMicroSec()
    {return microSec;}

    public int getSeqAmount()
    {return seqAmount;}

    /**
     * Returns the field array itself, so changes by the caller also change what saveToDatabase
     * would write.
     */
    public int[] getTrackSequencer()
    {
        Log.i(logTag,logTag+ " getTrackSequenzer() trackSequenzer[0] = "+ trackSequencer[0]);
        return trackSequencer;
    }

    /**
     * Example: a stored 750 returns 0.75f.
     */
    public float getVolume()
    {
        Log.i(logTag,logTag+ " getVolume() "+ volume);
        Log.i(logTag,logTag+ " getVolume() return "+ (volume / 1000.0F));
                                return(volume / 1000.0F);

    }

    // Read file into Bytearray and convert to short array to pass to mediaplayer
    public void readFile(String AudioFileName) throws IOException {

        Log.i(logTag,logTag + " readFile() pathAndName " + AudioFileName);
        // The file is opened twice: RandomAccessFile reads every byte for the samples, and a
        // separate FileInputStream parses the header from the start.
        File file = new File(AudioFileName);
        RandomAccessFile randomAccessFile = null;

        try
        {
            Log.i(logTag,logTag + " readFile() try to create RandomAccessFile OK");
            randomAccessFile = new RandomAccessFile(file, "r");
            Log.i(logTag,logTag + " readFile() RandomAccessFile OK");
            // The cast to int assumes the file is under 2 GiB. The whole file, header included,
            // goes into fileBytes.
            int pcmDatalengh = (int) (randomAccessFile.length());
            fileBytes = new byte[pcmDatalengh];
            randomAccessFile.readFully(fileBytes, 0, pcmDatalengh);

            Log.i(logTag,logTag + " readFile() filelength_B: " + pcmDatalengh);

            try
            {
                inputStream = new FileInputStream(AudioFileName);
                headerLength = readHeader(inputStream); //readHeader sets header length and cutFirstShorts
            }
            catch (IOException e)
            {
                // A missing file fails earlier, at the RandomAccessFile open. What lands here is a
                // header that readHeader rejected. It is only logged, and the samples are still
                // decoded below.
                Log.e(logTag,logTag + " readFile() File does not Exist --> DB must have been wrong! ");
                e.printStackTrace();
            }
            finally
            {
                 if (inputStream != null)
                 {
                     try
                     {
                         inputStream.close();
                     }
                     catch (IOException e)
                     {
                         e.printStackTrace();
                     }
                 }
            }
        }
        finally
        {
            // Closed in finally so the handle is released even when readFully throws.
            if (randomAccessFile != null)
                 randomAccessFile.close();
        }

        // One short per two bytes, header included: an 88244-byte file gives 44122 shorts, and the
        // first 22 are header. A trailing odd byte is dropped.
        samples = new short[(int)(fileBytes.length/ 2f) ];
        Log.i(logTag,logTag + " readFile() audioSize_B: " + audioSize);


        // Little-endian decoding, matching the order addLoop used when writing.
        ByteBuffer.wrap(fileBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);//Copy bytes into shorts
    }

    // MediaplayerAudioFile read Header Methods
    //--------------------------------------------------------------------------------------------------------------------
    public int readHeader(InputStream in) throws IOException {

        // Expects the canonical layout, RIFF size WAVE then fmt directly after. Any other order
        // throws IOException.
        expectTag(in, "RIFF");
        readInt(in);  //riff chunk size
        expectTag(in, "WAVE");
        expectTag(in, "fmt ");

        // The fmt chunk size is not used. The parser assumes the 16-byte PCM body of
        // writeWavHeader's layout.
        readInt(in); // fmt chunk size
        audioFormat = readShort(in);
        // Overwrites the channel count loaded from the STEREO column with the file's own value.
        channels = readShort(in);

        if(channels ==2)
            headerOffset = 12;
        else if(channels ==1)
            headerOffset = 4;

        Log.i(logTag,logTag + " readHeader() stereo: " + channels);
        // The next three reads follow the fmt layout: sample rate (4 bytes), byte rate (4) and
        // block align (2), then bits per sample (2).
        sampleRate = readInt(in);      // sample rate

        int byteRate = readInt(in);
        short blockAlign = readShort(in);
        int bitDepth = readShort(in); //bit per sample

        // Only 16-bit samples are accepted, matching the short decoding in readFile.
        if (bitDepth != 16)       // Maybe we should not break if this value is not 16
            throw new IOException("BIT_DEPTH not supported");

        bytesPerSample = 2;
        // Example: stereo at 44100 must state 176400, mono at 44100 must state 88200.
        if (byteRate != (channels * sampleRate * bitsPerSample / 8)) //Stereo
            throw new IOException("fmt.ByteRate field inconsistent");

        // Example: stereo must state 4 and mono 2.
        if (blockAlign != (channels * bitsPerSample / 8))
            throw new IOException("fmt.BlockAlign field inconsistent");

        // now find data tag
        try
        {
             // A missing data tag is only logged. Parsing continues, and the readInt below then
             // reads past the end of the stream.
             if (!findDataChunk(in, "data"))
                 Log.e(logTag,logTag + " readId(in, data)-------------- FAILED TO FIND DATA-TAG IN WAVE FILE !!!!!");
        }
        catch (Exception e)
        {
             e.printStackTrace();
             Log.e(logTag,logTag + "readId(in, data) failed with Exception !");
        }

        // Example: the default 44-byte header adds 22 shorts, so callers skip the header shorts at
        // the start of samples.
        cutFirstShorts += (int) ( (headerLength/2f) ); // skip the header shorts

        // The four bytes after "data" hold the PCM byte count, which replaces audioSize.
        audioSize = readInt(in); // chunk size Data
        Log.i(logTag,logTag + " readHeader() audioSize_B (Data): " + audioSize);

        // The value returned is the headerLength field, which findDataChunk may have enlarged.
        // readFile stores it back into the same field.
        return headerLength;
    }

    /**
     * Reads tag.length() bytes and compares each one with the tag's characters. The first mismatch
     * throws, and the stream has by then consumed the bytes read so far.
     */
    private void expectTag(InputStream in, String tag) throws IOException {

        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);

            if (c != in.read())
                throw new IOException(tag + " tag not present");
        }
    }

    /**
     * Scans forward byte by byte for the four tag characters in a row and returns true when found.
     * When the end of the stream comes first it returns false. After a true result, the stream is
     * positioned just after the tag.
     */
    private boolean findDataChunk(InputStream in, String tag) throws IOException {
        boolean exist = true;
        while (true) {
            char c;
            int value = in.read();

            c = tag.charAt(0);

            // On a partial match, for example "da" then "x", the bytes already read are consumed
            // and scanning resumes after them.
            if (c == value) // find 'd'
            {
                c = tag.charAt(1);

                if (c == in.read())  // find 'a'
                {
                    c = tag.charAt(2);

                    if (c == in.read())  // find 't'
                    {
                        c = tag.charAt(3);

                        if (c == in.read())  // find 'a'
                        {
                            break; //found data
                        }
                    }
                }
            }

            // read returns -1 at the end of the stream. Each other pass that does not find the tag
            // adds one to headerLength.
            if (value == -1)  // Find EOF
            {
                exist = false;
                break;
            }
             else
                headerLength += 1; // Count Header Length
        }
        return exist;
    }

    /**
     * Little-endian 32-bit read: bytes 44 AC 00 00 give 0x0000AC44 = 44100.
     */
    private int readInt(InputStream in) throws IOException {
        return in.read() | (in.read() << 8) | (in.read() << 16)
                | (in.read() << 24);
    }

    /**
     * Little-endian 16-bit read: bytes 02 00 give 2, and the cast keeps the low 16 bits.
     */
    private short readShort(InputStream in) throws IOException {
        return (short) (in.read() | (in.read() << 8));
    }

    /**
     * Drops references so they can be collected, and nulls the shared instance so the next
     * getInstance builds a new helper. This object must not be used afterwards, because
     * trackSequencer and other fields are now null.
     */
    public void releaseResources()
    {
        instance = null;
        storageSettings = null;
        inputStream = null;
        database = null;
        fileBytes = null;
        audioFileName = null;
        cursor = null;
        pcmBytes = null;
        samples = null;

        appContext = null;
        trackSequencer = null;
        currentDbPath = null;
    }
}
