/*
 * Turns an audio file into a looping in-memory PCM track and exports a chosen slice of it. A
 * singleton loads an FFmpeg binary, copies the source into a temp folder, resamples it to a 44100
 * Hz WAV, parses that WAV's header and writes its samples into a static AudioTrack. The integer
 * currentTask links the asynchronous steps: executeFFmpegBinary2's success callback reads it to
 * start the next AsyncTask, and the listener hears each outcome. The region fields trackStart and
 * trackLength are counted in shorts (frames times channels); setPositions2 changes them from a
 * recording window timed with uptimeMillis, and trimFile2 cuts that region into a loop file.
 * initRecorder2 must run first because it sets the context and starts the chain that fills the
 * file and audio fields.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvatec.release.beta.FullscreenActivity;
import com.fenvatec.release.beta.R;
import com.synero.ActivityImport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;

public class WaveTrackManager
{
	private final String logTag = "HandlerMethods";
	
	private Context context = null;
	
	/**
	 * Receives every result. The callbacks call it directly, so it must be set through setListener
	 * before initRecorder2 starts the pipeline.
	 */
	private ActivityImport listener = null;
	
    /**
     * Shared instance. destroy sets it back to null, so the next getInstance call builds a fresh
     * object with the constructor defaults.
     */
    private static WaveTrackManager instance = null;

    private FFmpegManager ffmpeg 	= null;
    
	/**
	 * Set by copyFile2 and reused by convertFile2 to place the converted WAV in the same folder.
	 */
	private String tempDir = null;
	
	private ProgressDialog progressDialog 	= null;
	/**
	 * Starts as the user's source path. convertFile2 replaces it with the converted WAV path, so
	 * track loading, trimming and the name getters all work on the converted file from then on.
	 */
	private String originalWavFile	= null;
	/**
	 * Stream-copied file in the temp folder. InitTrackTask deletes it after loading, unless its
	 * path equals originalWavFile.
	 */
	private String copiedFile			= null;
	/**
	 * Path of the converted WAV. clearVariables2 deletes originalWavFile only when it equals this
	 * value.
	 */
	private String wavFile		= null;
	/**
	 * The header helpers read from this stream. initAudioTrack2 opens it and closes it again once
	 * readHeader2 returns.
	 */
	private FileInputStream wavInputStream 	= null;
	
	private String trimSourceFile 	= null;
	/**
	 * Output path of the trim command, built in trimFile2 under the beats directory.
	 */
	private String loopFile 		= null;
	
	/**
	 * Created in MODE_STATIC, so it holds the whole current region and is rebuilt each time the
	 * region changes.
	 */
	private AudioTrack audioTrack = null;
	private MediaPlayer mediaPlayer;
	/**
	 * Runnables posted here run on the looper of the thread that built the manager. They include
	 * track reloads, delayed playback and MediaPlayer starts.
	 */
	private Handler handler = null;
	
	private WaveformTask waveformTask = null;

	/**
	 * Selects one of three pause and play sequences in stopTrackIntern2 and playTrack: below 19,
	 * 19 to 21, and above 21.
	 */
	private int sdkVersion 			= android.os.Build.VERSION.SDK_INT;
	private int audioFormat 		= AudioFormat.ENCODING_PCM_16BIT;     // short[]
	/**
	 * readHeader2 overwrites this for one or two channels. For any other count the previous value
	 * stays.
	 */
	private int channelConfig 		= AudioFormat.CHANNEL_OUT_STEREO;
	
	private int sampleRate 	 = 0;
	/**
	 * Fixed at 2 bytes and used only to size the AudioTrack buffer.
	 */
	private int bytesPerSample 	= 2;
	/**
	 * Set from the WAV header. It converts between shorts and frames throughout: frames = shorts /
	 * channels.
	 */
	private int channels 		= 1;
	
	private int dataChunkSize 	= 0;
	/**
	 * Counts the bytes consumed while parsing. After readHeader2 it equals the offset of the first
	 * sample byte, and initAudioTrack2 halves it to skip the header in shorts.
	 */
	private int bytesRead 		= 0;

	/**
	 * Half the file length in bytes, header included, so it counts shorts over the whole file.
	 */
	private int totalSamples 	= 0;
	/**
	 * Length of the region in shorts. The constructor sets it and setPositions2 clamps it. A load
	 * with replacePath true resets it to the loaded length.
	 */
	private int trackLength 	= 0;
	private int maxTrackLength 	= 0;
	private int minTrackLength 	= 0;
	/**
	 * Start of the region in shorts, measured from the first sample after the header.
	 */
	private int trackStart 		= 0;

    /**
     * Both times come from SystemClock.uptimeMillis, the same clock as playStartTime, so they can
     * be subtracted directly.
     */
    private long recordingStartTime = 0;
    private long recordingStopTime	= 0;
    /**
     * Uptime at which playback started, or 0 when unknown. setPositions2 clears it, and
     * startRecording moves it forward by whole track lengths.
     */
    private long playStartTime		= 0;
	
	/**
	 * Pipeline step: 1 load, 2 copy, 3 convert, 4 init track, 5 trim. The FFmpeg callbacks branch
	 * on the value at the moment they fire.
	 */
	private int currentTask		= 0;
	
	private boolean recordingStopped	= false;
	private boolean recordingActive		= false;
	
	private boolean looping 		= false;
	/**
	 * initAudioTrack2 restarts playback after a reload only when looping is true and this is
	 * false.
	 */
	private boolean trackStopped 	= true;
	
	/**
	 * Interleaved 16-bit samples of the current region, exactly as written to the static
	 * AudioTrack.
	 */
	private short[] soundData	= null;

	/**
	 * Playback start inside the region, in frames. It is applied with setPlaybackHeadPosition and
	 * is not updated while the track plays.
	 */
	private int headPosition 	= 0;
	
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;
    
    // ###############################################
    
    private WaveTrackManager() 
    {
		// Sets the defaults. Later calls clamp or replace the region lengths.
		Log.i(logTag,"HandlerMethods HandlerMethods() ");
		
		// All three lengths are in shorts. At 44100 Hz stereo one second is 88200 shorts, so
		// 705600 is 8 s and the maximum 4 × 705600 = 2822400 is 32 s.
		maxTrackLength = 705600*4;			// ca 32 sec stereo
		minTrackLength = 88200;				// ca 1 sec stereo
		trackLength 	= 705600;			// ca 8 sec stereo
		recordingStopped 	= false;
		recordingActive 	= false;
		trackStopped 		= true;
		bitmapWidth 	= 0;
		bitmapHeight 	= 0;
		
		// new Handler() binds to the calling thread's looper, so the first getInstance call must
		// come from a thread that has one, such as the UI thread.
		handler = new Handler();
		
		mediaPlayer = new MediaPlayer();

    }
    /**
     * Builds the instance lazily on first use. Every later call returns the same object until
     * destroy clears it.
     */
    public static WaveTrackManager getInstance() 
    {
        if(instance == null)
        {
            instance = new WaveTrackManager() ;
        }
        return instance;
    }
    
    public void setListener(ActivityImport listener) {
    	Log.i(logTag," setListener().MyListener ");
		this.listener = listener;
		Log.i(logTag," setListener().MyListener listener "+this.listener); 
	}
	public void clearListener()
	{
		Log.i(logTag," ViewFolderStructure().unSetListener()-->null");
		this.listener = null;
	}

	
    /**
     * Entry point. It stores the source path and context, then shows a non-cancelable progress
     * dialog before starting the chain. InitTrackTask dismisses the dialog when loading ends. The
     * context must be an Activity, because setPositions2 casts it to one.
     */
    public void initRecorder2(String wavefile, Context context)
    {
		Log.v(logTag,"HandlerMethods initRecorder() "+wavefile);
		originalWavFile 	= wavefile;
		this.context 		= context;
		
    	progressDialog = ProgressDialog.show(this.context,"","Preparing File. Please wait...  ", true);
    	progressDialog.setCancelable(false);
    	progressDialog.setCanceledOnTouchOutside(false);
    	// These flags make the dialog non-modal for touches, undimmed and unfocusable. Touches
    	// outside it and key input reach the window behind while the file is prepared.
    	progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    	progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	progressDialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    	loadFFmpegBinary();
    }
	/**
	 * Sets step 1 and requests the binary. On success CopyTask starts step 2. A load failure or an
	 * unsupported device reports onConvertedToAudioTrack(false). The return value only says
	 * whether the request was made, because the load finishes asynchronously.
	 */
	private boolean loadFFmpegBinary() 
	{
		Log.i(logTag,"HandlerMethods loadFFMpegBinary()");
		currentTask = 1;
		boolean isExecuting = true;
		
		ffmpeg = FFmpegManager.getInstance(context);
    	
		try 
		{
    		ffmpeg.loadBinary(new FFmpegLoadListener() 
    		{
	    		@Override
	    		public void onFailure() 
	    		{
					Log.e(logTag,"HandlerMethods loadBinary().onFailure");
					listener.onConvertedToAudioTrack(false);
	    		}

	    		@Override
	    		public void onSuccess() 
	    		{
					Log.i(logTag,"HandlerMethods loadBinary().onSuccess");
	    			Log.i(logTag,"HandlerMethods start nextTask 2");
	    			(new CopyTask()).execute();
	    		}

				@Override
				public void onFinish() 
				{
					super.onFinish();
				}
    		});
    	} 
    	catch (FFmpegNotSupportedException e) 
    	{
    		isExecuting=false;
    		listener.onConvertedToAudioTrack(false);
    	}
		return isExecuting;
	}
	/**
	 * Reflects only the MediaPlayer used for whole-file playback, not the AudioTrack region
	 * player.
	 */
	public boolean isPlaying()
	{
		if(mediaPlayer==null)
			return false;
		
		return mediaPlayer.isPlaying();
	}
	
	/**
	 * Step 2: stream-copies the source into the temp folder. It returns true once the command is
	 * dispatched. The result arrives later in executeFFmpegBinary2's onSuccess, which starts
	 * ConvertTask.
	 */
	private boolean copyFile2() 
	{
		Log.i(logTag,"HandlerMethods copyFile()");
		currentTask = 2;
		boolean bgo = false;
		
		// The temp folder sits directly under the external storage root. It is created if missing.
		tempDir = Environment.getExternalStorageDirectory()+File.separator+"tempFiles";
		Log.i(logTag,"HandlerMethods copyFile()----- dir: "+ tempDir);
		
		File dirToCopy = new File(tempDir);
		Log.i(logTag,"HandlerMethods copyFile() dir to copy to "+tempDir);
		if (!dirToCopy.isDirectory()) 
		{
			dirToCopy.mkdirs();             // dir does not exist: create it
		}

		String oldfilename = this.originalWavFile.trim();
		Log.v(logTag,"HandlerMethods copyFile() oldFile "+oldfilename);
		// The copy keeps the source file name with a "copy_" prefix. For example,
		// ".../music/song.mp3" becomes tempDir + "/copy_song.mp3".
		String newfile = tempDir+"/copy_"+originalWavFile.substring(originalWavFile.lastIndexOf('/')+1,originalWavFile.length());	 

		copiedFile = newfile;
		
        // "-acodec copy" keeps the audio stream unchanged, and "-y" overwrites a copy left by an
        // earlier run.
        String[] commands = new String[] { "-y", "-i", oldfilename, "-acodec", "copy", copiedFile};
        
        if (commands.length != 0)
        {
			Log.v(logTag,"HandlerMethods copyFile() execFFmpegBinary()...");
            executeFFmpegBinary2(commands);
            bgo = true;
		}

		return bgo;
	}
	/**
	 * Step 3: resamples the copy to a 44100 Hz WAV in the temp folder. The last four characters of
	 * the source name are treated as the extension. For example, ".../music/song.mp3" keeps
	 * "/song" and yields tempDir + "/song.wav".
	 */
	private boolean convertFile2()
	{
		Log.i(logTag,"HandlerMethods convertFile() from "+copiedFile);
		currentTask = 3;
		
        boolean bgo = false;

        wavFile = tempDir+originalWavFile.substring(originalWavFile.lastIndexOf('/'),originalWavFile.length()-4)+".wav";
		
        // "-ar 44100" sets the output sample rate, and the ".wav" extension selects the WAV
        // container that readHeader2 later parses.
        String[] cmd = new String[] {"-y", "-i",  copiedFile, "-ar", "44100", wavFile};
        
        // Reassigned before the command runs. Track loading, trimming and the name getters then
        // refer to the converted file, and clearVariables2 detects it by comparing with wavFile.
        originalWavFile = wavFile;
        
        if (cmd.length != 0)
        {
			Log.v(logTag,"HandlerMethods convertFile() execFFmpegBinary()");
            executeFFmpegBinary2(cmd);
            bgo = true;
		}

		return bgo;
	}
	 //##########################################################################################
	 //#################################  FFMPEG    #############################################
	 //##########################################################################################
    /**
     * Executes the given FFmpeg command and continues with the next task on success.
     */
    private void executeFFmpegBinary2(String[] cmd)
    {
    	// Runs one FFmpeg command and continues the chain from its callbacks according to
    	// currentTask. The caller sets currentTask just before calling, and that value is read
    	// only when a callback fires.
    	Log.i(logTag,"HandlerMethods executeFFmpegBinary() ");
		try 
		{
			// Joins the arguments with spaces for the log only. The array must hold at least one
			// element.
			String cmdstring = cmd[0];
			for (int i=1; i<cmd.length; i++)
			{
				cmdstring = cmdstring+" "+cmd[i];
			}
			Log.i(logTag," executeFFmpegBinary() String: "+cmdstring);

			Log.i(logTag,"HandlerMethods executeFFmpegBinary() ffmpeg.execute start() ");
			// A command still running from an earlier step is killed first, so only the newest
			// command's callbacks continue the chain.
			if (ffmpeg.isFFmpegCommandRunning()) 
			{
				Log.e(logTag,"HandlerMethods executeFFmpegBinary() isFFmpegCommandRunning() true! ");
				Log.e(logTag,"HandlerMethods executeFFmpegBinary() killRunningProcesses()... ");
				ffmpeg.killRunningProcesses();
			}
			ffmpeg.execute(cmd, new FFmpegExecuteListener() 
			{

				@Override
				public void onFailure(String output) 
				{
					Log.e(logTag,"HandlerMethods executeFFmpegBinary onFailure() ffmpeg_file task "+ currentTask);
					Log.e(logTag,"HandlerMethods executeFFmpegBinary onFailure() ffmpeg_file "+ output);
					// A failed trim (step 5) reports through onFileSaved. Any other failing step
					// reports a failed conversion.
					if (currentTask == 5)
					{
						Log.i(logTag,"HandlerMethods ********************TRIM FAILURE !!!********************** ");
						Log.i(logTag,"HandlerMethods ********************TRIM RETRY ********************** ");
						
						listener.onFileSaved(false);
					}
					else
					{
						listener.onConvertedToAudioTrack(false);
					}
				}

				@Override
				public void onSuccess(String output) 
				{
					Log.i(logTag,"HandlerMethods executeFFmpegBinary() onSuccess() ffmpeg.execute OK "+currentTask);
					// Success advances the chain: copy (2) starts ConvertTask, convert (3) starts
					// InitTrackTask, and trim (5) reports onFileSaved(true). Other values do
					// nothing here.
					if (currentTask == 2)
					{
						Log.i(logTag,"HandlerMethods ********************COPY FINISHED********************** ");
						(new ConvertTask()).execute();	
					}
					else if (currentTask == 3)
					{
						Log.i(logTag,"HandlerMethods ********************CONVERT FINISHED********************** ");
						(new InitTrackTask()).execute();
					}
					else if (currentTask == 5)
					{
						Log.i(logTag,"HandlerMethods ********************TRIM FINISHED********************** ");
						listener.onFileSaved(true);
					}

				}
				@Override
				public void onProgress(String output) 
				{
					Log.i(logTag,"HandlerMethods executeFFmpegBinary() onProgress() "+output);

				}

				@Override
				public void onStart() 
				{
					Log.i(logTag,"HandlerMethods executeFFmpegBinary() onStart()");
					
				}

				@Override
				public void onFinish() 
				{
					Log.i(logTag,"HandlerMethods executeFFmpegBinary() onFinish() ");

				}
			});
		} 
		catch (FFmpegRunningException e) 
		{
			Log.e(logTag,"HandlerMethods executeFFmpegBinary() ffmpeg allready Running! ");
		}
    }

    /**
     * Strips the directory and the last four characters. For example, ".../tempFiles/song.wav"
     * gives "song".
     */
    public String getNameOfOriginalWav2()
    {
		Log.i(logTag,"HandlerMethods getNameOfOriginalWav() "+originalWavFile);
		String fileName = originalWavFile.substring(originalWavFile.lastIndexOf(File.separator)+1, originalWavFile.length()-4);
    	return fileName;
    }
    
    //########################################################
    //##### AudioTrack Methods ###########################
    //########################################################
    private void initAudioTrack2(String filePath, boolean replacePath)
    {
		// Loads the file into the AudioTrack. It reads every byte into memory and parses the
		// header with a separate stream to learn the channels, rate and header length. Next it
		// decodes the bytes as little-endian shorts and cuts them to the region. Finally it
		// rebuilds and fills a static AudioTrack. With replacePath true it keeps everything from
		// the region start and makes that the new trackLength. With false it also limits the data
		// to the current trackLength.
		Log.i(logTag,"HandlerMethods initAudioTrack() ");
		Log.i(logTag,"HandlerMethods initAudioTrack() originalWavFile "+filePath);
		String filename = new File(filePath).getName();
		Log.i(logTag,"HandlerMethods initAudioTrack() fileName "+filename);
		String pathOnly = filePath.substring(0, filePath.lastIndexOf(File.separator));
		Log.i(logTag,"HandlerMethods initAudioTrack() pathOnly "+pathOnly); 
		Log.i(logTag,"HandlerMethods initAudioTrack() create file: "+filename);
		// The path is split and rebuilt from its parent and name, which names the same file as
		// filePath.
		File file = new File(pathOnly,filename);
		
		if(!file.exists())
		{
			Log.e(logTag,"HandlerMethods initAudioTrack() ERROR file.exists() == false ");
		}
		if(!file.canRead())
		{
			Log.e(logTag,"HandlerMethods initAudioTrack() ERROR file.canRead() == false ");
			// Attempts to grant the missing permission. The boolean result is not checked, and
			// reading proceeds either way.
			file.setReadable(true);
		}
		if(!file.canWrite())
		{
			Log.e(logTag,"HandlerMethods initAudioTrack() ERROR file.canWrite() == false ");
			file.setWritable(true);
		}
		Log.i(logTag,"HandlerMethods initAudioTrack() read file "+file);
		
		byte[] filearray = null;
        RandomAccessFile rff = null;
        int filelengthInBytes = 0;
		try 
		{
			rff = new RandomAccessFile(file, "r");
		} 
        catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		try 
		{
			// The cast to int limits the buffer to files under 2 GiB.
			filelengthInBytes  = (int)rff.length();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		Log.i(logTag,"HandlerMethods initAudioTrack() filelength_B "+filelengthInBytes);
        // The whole file, header included, is held in memory at once.
        filearray = new byte[(filelengthInBytes)];  			// length of the file in Byte
        try {
			rff.readFully(filearray, 0, filelengthInBytes);
			rff.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try
		{
			// A second stream over the same file parses the header. This fills channels,
			// sampleRate and bytesRead before the sample bytes are interpreted.
			wavInputStream = new FileInputStream(filePath);

			readHeader2();

	    } 
		catch (IOException e) 
		{
	    	e.printStackTrace();
	    }
	    finally 
	    {
	        // close the stream if it was opened properly
	        if (wavInputStream!= null)
	        {
	        	try {wavInputStream.close();} catch (IOException e) {e.printStackTrace();}
	        }
	    }
		// The header bytes are decoded along with the samples, and an odd trailing byte is
		// dropped. The header is skipped afterwards by offset.
		totalSamples = filearray.length/2;
		short[] soundDataArrayS = new short[totalSamples];		

		// convert the byte array to an short array
		ByteBuffer.wrap(filearray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(soundDataArrayS);

		// cut BEGINNING (L1) and ENDING (L2)
		Log.i(logTag,"HandlerMethods initAudioTrack() cut L1 --> "+bytesRead/2+(trackStart/channels));	

		// The start offset is the header in shorts plus trackStart/channels. For example, a
		// 44-byte header and trackStart 88200 in stereo give 22 + 44100 = 44122.
		soundData = ArrayOperations.getInstance().cutL12(soundDataArrayS, bytesRead/2+(trackStart/channels), channels);
		 
		// replacePath true is the first load from InitTrackTask. Adopting the loaded length makes
		// the whole file the region until the user picks another.
		if(replacePath)					// init the AudioTrack UNCUT
		{
			trackLength = soundData.length;
			Log.i(logTag,"HandlerMethods initAudioTrack() uncut! reset trackLenghtInShorts "+trackLength);	 
		}

		Log.i(logTag,"HandlerMethods initAudioTrack() soundDataArrayS after cutL1 "+soundData.length);	
		Log.i(logTag,"HandlerMethods initAudioTrack() stereo "+channels);
		Log.i(logTag,"HandlerMethods initAudioTrack() cut L2 --> "+trackLength/channels);
		
		if(!replacePath)
		{
			// Second cut, used only for region reloads. It receives the count
			// trackLength/channels, so 705600 shorts in stereo pass 352800.
			soundData = ArrayOperations.getInstance().cutL22(soundData, 0, trackLength/channels, channels);
			Log.i(logTag,"HandlerMethods initAudioTrack() soundDataArrayS after cutL2 "+soundData.length);	
		}

		
		// The old track is paused and released before a new one is built. headPosition returns to
		// 0 so the next playback starts at the region start.
		stopTrackIntern2();
		if (audioTrack!=null)
			audioTrack.release();
		headPosition = 0;
		
		try
		{
			if(soundData!=null)
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
									sampleRate, 
									channelConfig, 
									audioFormat, 
									(soundData.length+1000)*bytesPerSample*channels,
									AudioTrack.MODE_STATIC);
			Log.i(logTag,"HandlerMethods initAudioTrack() OK ");
		}
		catch (Exception e)
		{
			Log.e(logTag,"HandlerMethods initAudioTrack() new AudioTrack() ERROR");
		}

		try
		{
			// In MODE_STATIC the whole buffer must be written before play can start.
			if(soundData!=null)
				audioTrack.write(soundData, 0, soundData.length);
		}
		catch (Exception e)
		{
			Log.e(logTag,"HandlerMethods initAudioTrack() audioTrack.write ERROR");
		}

		Log.i(logTag,"HandlerMethods initAudioTrack() OK! loop "+looping+" stopped "+trackStopped);
		
		// Resumes a loop that was playing when the region changed. A stop through stopTrack(false)
		// or resetRecording2 sets trackStopped and prevents this.
		if (looping&&!trackStopped)
		{
			Log.i(logTag,"HandlerMethods initAudioTrack() OK! loop "+looping);
			playTrack(true);		
		}
		
    }
	/**
	 * Scans for "RIFF", "WAVE" and "fmt " in order, reads the 16 fixed format bytes, then scans on
	 * to "data" and reads its size. bytesRead ends at the first sample byte. A canonical header
	 * gives 4+4+4+4+4+16+4+4 = 44. A larger fmt chunk or extra chunks are passed over by the
	 * "data" scan.
	 */
	public int readHeader2() throws IOException 
	{
		bytesRead = 0;
		seekChunk("RIFF");
		
		int numBytes = readLittleEndianInt();
		Log.i(logTag,"HandlerMethods readHeader() numBytes (File): "+numBytes);
		seekChunk("WAVE");		
		
		seekChunk("fmt ");
		numBytes = readLittleEndianInt();
		Log.i(logTag,"HandlerMethods readHeader() numBytes (File): "+numBytes);
		
		short formatCode 	= readLittleEndianShort();
		// The channel count selects the output configuration. Values other than 1 or 2 leave
		// channelConfig unchanged.
		channels 			= readLittleEndianShort();

		if (channels == 2)
			channelConfig=AudioFormat.CHANNEL_OUT_STEREO;
		else if (channels == 1)
			channelConfig=AudioFormat.CHANNEL_OUT_MONO;

		Log.i(logTag,"HandlerMethods readHeader() stereo: "+channels);
		sampleRate = readLittleEndianInt();
		Log.i(logTag,"HandlerMethods readHeader() playbackRate (44100 = standard) : "+sampleRate);
		int _byteRate 		= readLittleEndianInt();
		Log.i(logTag,"HandlerMethods readHeader() _byteRate ( 176400 = standard) : "+_byteRate);
		short _blockAlign 	= readLittleEndianShort();
		Log.i(logTag,"HandlerMethods readHeader() _blockAlign: "+_blockAlign);
		short _bitsPerSample = readLittleEndianShort();

		boolean found;
		try
		{
			// A missing "data" tag is only logged, and parsing continues with the next read.
			found = findDataTag2("data");
			if (!found)
			{
				Log.e(logTag,"HandlerMethods findDataTag(in, data)-------------- FAILED TO FIND DATA-TAG IN WAVE FILE !!!!!");
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(logTag,"HandlerMethods  findDataTag(in, data) failed with Exception !");
		}
		
		// This read adds 4 to bytesRead, so the returned count includes the data size field.
		dataChunkSize = readLittleEndianInt();
		return bytesRead;
	}
	/**
	 * Matches a four-character tag byte by byte and counts every byte read in bytesRead. It stops
	 * on a full match, on end of stream while looking for the first character, or after 10000
	 * attempts. None of these stops raises an error, so the caller continues in every case.
	 */
	private void seekChunk(final String chunk) throws IOException 
	{
		int rByte;
		int sameBytes = 0;
		int breakCount = 0;
		do 
		{
			breakCount++;

			rByte = wavInputStream.read();
			bytesRead++;
			if (chunk.charAt(0) == rByte) 
			{
				rByte = wavInputStream.read();
				bytesRead++;
				if (chunk.charAt(1) == rByte) 
				{
					rByte = wavInputStream.read();
					bytesRead++;
					if (chunk.charAt(2) == rByte) 
					{
						rByte = wavInputStream.read();
						bytesRead++;
						if (chunk.charAt(3) == rByte) 
						{
							sameBytes = 4;
						} 
						else
						{
							sameBytes = 0;
						}
					} 
					else
					{
						sameBytes = 0;
					}
				} 
				else 
				{
					sameBytes = 0;
				}
			} 
			else
			{
				sameBytes = 0;
				if (rByte == -1) 
				{
					break;
				}
			}
		} 
		while ((sameBytes < 4)&&(breakCount<10000));
	}
	/**
	 * Same tag match as seekChunk, but with no attempt limit. It returns false only when end of
	 * stream is reached while looking for the first character.
	 */
	private boolean findDataTag2(final String chunk) throws IOException
	{
		int rByte;
		int sameBytes = 0;
		boolean found = true;
		do
		{
			rByte = wavInputStream.read();
			bytesRead++;
			if (chunk.charAt(0) == rByte)
			{
				Log.i(logTag,"HandlerMethods findDataTag -"+ (char)rByte+" WAV_HEADER_LENGTH: "+bytesRead);
				rByte = wavInputStream.read();
				bytesRead++;
				if (chunk.charAt(1) == rByte)
				{
					Log.i(logTag,"HandlerMethods findDataTag -"+ (char)rByte+" WAV_HEADER_LENGTH: "+bytesRead);
					rByte = wavInputStream.read();
					bytesRead++;
					if (chunk.charAt(2) == rByte)
					{
						Log.i(logTag,"HandlerMethods findDataTag -"+ (char)rByte+" WAV_HEADER_LENGTH: "+bytesRead);
						rByte = wavInputStream.read();
						bytesRead++;
						if (chunk.charAt(3) == rByte)
						{
							Log.i(logTag,"HandlerMethods findDataTag -"+ (char)rByte+" WAV_HEADER_LENGTH: "+bytesRead);
							sameBytes = 4;
						}
						else
						{
							sameBytes = 0;
						}
					}
					else
					{
						sameBytes = 0;
					}
				}
				else
				{
					sameBytes = 0;
				}
			}
			else
			{
				sameBytes = 0;
				if (rByte == -1)
				{
					Log.e(logTag,"HandlerMethods findDataTag BREAK: rByte == -1"+ (char)rByte+" WAV_HEADER_LENGTH: "+bytesRead);
					found = false;
					break;
				}
			}
		}
		while ((sameBytes < 4));

		return found;
	}
	/**
	 * Combines four bytes, least significant first. For example, bytes 44 AC 00 00 give 0xAC44 =
	 * 44100. The counter is advanced before the reads.
	 */
	private int readLittleEndianInt() throws IOException 
	{
		bytesRead += 4;
    return wavInputStream.read() | (wavInputStream.read() << 8) | (wavInputStream.read() << 16) | (wavInputStream.read() << 24);
  }
  /**
   * Two-byte version. For example, bytes 02 00 give 2, as for a stereo channel count.
   */
  private short readLittleEndianShort() throws IOException 
  {
	  bytesRead += 2;
	  return (short) (wavInputStream.read() | (wavInputStream.read() << 8));
  }
	//####################################################
	//#############   Recording   ########################
	//####################################################
    public void setRecordingStartTime2()
    {
        Log.i(logTag,"HandlerMethods setRecordingStartTime()");
        // Marks when the user asked to record. startRecording may move this forward to the start
        // of the current loop pass.
        recordingStartTime = SystemClock.uptimeMillis();
    }
    /**
     * Aligns the recording start with the loop. When playback has started, playStartTime advances
     * by whole track lengths until it falls inside the current pass. For example, with 8000 ms
     * loops and a start 20000 ms ago it advances twice and ends 4000 ms into the pass. After 30
     * advances the method returns without activating recording.
     */
    public void startRecording()
    {
        Log.i(logTag,"HandlerMethods startRecording()");
        Log.i(logTag,"HandlerMethods startRecording() now "+SystemClock.uptimeMillis());
        Log.i(logTag,"HandlerMethods startRecording() playStartTime "+playStartTime);
        Log.i(logTag,"HandlerMethods startRecording() getTrackLenghtInMillis() "+getTrackLengthInMillis());
        
        if(playStartTime!=0)
        { 
        	int count = 30;
	        
	        while (SystemClock.uptimeMillis()-playStartTime>getTrackLengthInMillis()&&count>0)
	        {
	        	playStartTime = playStartTime+getTrackLengthInMillis();
	        	count--;
	        }
	        
	        if(count<=0)
	        {
		        Log.e(logTag,"HandlerMethods startRecording() ERROR in While");
		        return;
	        }
        }

        // Recording cannot begin before the current loop pass began, so the later of the two times
        // is kept.
        if(playStartTime>=recordingStartTime)
        	recordingStartTime = playStartTime;

        Log.i(logTag,"HandlerMethods startRecording() playStartTime set to "+playStartTime);
        Log.i(logTag,"HandlerMethods startRecording() recordingStartTime set to "+recordingStartTime);
        
        recordingActive 	= true;
        recordingStopped 	= false;

    }
    
    /**
     * Turns the recording window into a frame range and applies it. For example, with headPosition
     * 0, playStart 1000, recordingStart 3000 and stop 5500 at 44100 Hz: startMillis is 2000,
     * short1 is 88200, the 2500 ms length adds 110250 and short2 is 198450. The range is applied
     * only when startMillis ≥ 0 and short2 ≤ soundData.length. onWheelEnd is called in every case.
     */
    public void stopRecording()
    {
        Log.i(logTag,"HandlerMethods stopRecording()");
        recordingStopTime = SystemClock.uptimeMillis();
        recordingActive 	= true;
        recordingStopped 	= true;
        
        long positionBeforeStart = framesToMillis(headPosition, sampleRate);
        Log.v(logTag," stopRecording() positionBeforeStart was: "+positionBeforeStart);
        
        long startMillis = positionBeforeStart+recordingStartTime-playStartTime;
        
        Log.v(logTag," stopRecording() playStartTime "+playStartTime);
        Log.v(logTag," stopRecording() recordingStopTime "+recordingStopTime);
        Log.v(logTag," stopRecording() recordingStartTime "+recordingStartTime);
        Log.v(logTag," stopRecording() --> startMillis "+startMillis);

        if(startMillis>=0)
        {
        	long recLengthMillis = recordingStopTime - recordingStartTime;
        	// set start and stop
            int short1 = millisToFrames(startMillis, sampleRate);
            Log.i(logTag,"HandlerMethods stopRecording() short1 "+short1);
            int short2 = short1+millisToFrames(recLengthMillis, sampleRate);
            Log.i(logTag,"HandlerMethods stopRecording() short2 "+short2);
            if(short2<=soundData.length)
            	setPositions2(short1, short2);
        	else
        		Log.e(logTag,"HandlerMethods stopRecording() Canceled ! short2 "+short2);
        }
        else
        {
        	Log.e(logTag,"HandlerMethods stopRecording() Canceled ! startMillis was "+startMillis);
        }
        
        listener.onWheelEnd();

    }
	/**
	 * Restores the whole file as the region and reloads it on a background task. trackStopped is
	 * set so the reload does not restart playback. InitTrackTask loads with replacePath true,
	 * which then overwrites trackLength with the loaded length.
	 */
	public void resetRecording2()
    {
        Log.i(logTag,"HandlerMethods resetRecording()");
        recordingActive = false;
        recordingStopped 	= false;
        
        trackStart = 0;
        trackLength = totalSamples;
        
        trackStopped = true;

        Log.i(logTag,"HandlerMethods resetRecording() originalWavFile "+originalWavFile);
        (new InitTrackTask()).execute();
    }
	/**
	 * Applies a frame range as the new region in shorts, clamps its length and schedules a reload.
	 * For example, frames 44100 to 66150 in stereo give trackStart 88200 and length 44100. That
	 * length is below the minimum, so it is raised to 88200.
	 */
	public void setPositions2(int frame1, int frame2)
    {
		Log.i(logTag,"HandlerMethods setPositions() trackStartPositionInShorts "+trackStart+" trackLenghtInShorts "+trackLength);	
		Log.i(logTag,"HandlerMethods setPositions() stereo "+channels);	
		Log.i(logTag,"HandlerMethods setPositions() ---> frame1 * stereo "+frame1*channels+" frame2 * stereo "+frame2*channels);	
    	trackStart = frame1 * channels;
		if (trackStart < 0)
			trackStart = 0;
		Log.i(logTag,"HandlerMethods setPositions() trackStartPositionInShorts "+trackStart);		
		trackLength = (frame2-frame1)*channels;
		Log.i(logTag,"HandlerMethods setPositions() trackLenghtInShorts "+trackLength);
		
		// Clearing the play start keeps startRecording from aligning to a loop pass that ran over
		// the old region.
		playStartTime = 0;

		if (trackLength < minTrackLength)
			trackLength = minTrackLength;
		if (trackLength > maxTrackLength)
		{
			((Activity) context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(context, "Recorded Area was too long!", Toast.LENGTH_LONG).show();
				}
			});
			
			trackLength = maxTrackLength;	// Warning: too long
		}
		
		Log.i(logTag,"HandlerMethods setPositions() trackLenghtInShorts "+trackLength);		

		// A waveform drawn for the old region would be stale, so a pending draw is cancelled.
		if(waveformTask!=null)
			waveformTask.cancel(true);

        InitTrackRunnable initRunnable = new InitTrackRunnable(originalWavFile);
        // Clearing the queue drops earlier reloads and delayed plays, so only the newest region is
        // loaded, 20 ms later.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(initRunnable, 20);
    }
	/**
	 * Moves the start point to a fraction of the region's frames. For example, 705600 shorts in
	 * stereo and fraction 0.25 give 352800 × 0.25 = 88200. Playback stops at once and, if
	 * requested, restarts 50 ms later from the handler.
	 */
	public void setPlayingPosition2(float fraction, boolean play)
    {
        Log.i(logTag,"HandlerMethods setPlayingPosition()");
		headPosition = (int) (soundData.length/channels * fraction);
		Log.i(logTag,"HandlerMethods setPlayingPosition() headPosition "+headPosition);
		stopTrackIntern2();
		if(play)
		{
			Runnable playRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					playTrack(true);
				}
			};
			
	        handler.postDelayed(playRunnable, 50);		
		}

    }
	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}
	/**
	 * The looping parameter hides the field. Passing false marks the track as stopped, so later
	 * reloads do not restart it. The head returns to the region start either way.
	 */
	public void stopTrack(boolean looping) 
	{
		Log.i(logTag,"HandlerMethods stopTrack()");

		if (!looping)
			trackStopped = true;

		headPosition = 0;

		stopTrackIntern2();
		if (this.looping)
		{
		}
	}
	/**
	 * Pauses the track rather than stopping it, using one sequence per API level. It acts only
	 * while the track is initialized. On API 19 to 21 it also calls reloadStaticData up to three
	 * times until one returns SUCCESS. Above 21 it pauses twice with a 30 ms sleep between, which
	 * blocks the calling thread.
	 */
	private void stopTrackIntern2()
	{
		Log.i(logTag,"HandlerMethods stopTrackIntern()");
		
		if (audioTrack!=null)
		{
			if (audioTrack.getState()==AudioTrack.STATE_INITIALIZED)
			{
				Log.i(logTag,"HandlerMethods stopTrackIntern() was Playing");
				
				if (sdkVersion<19) 				// before KitKat
				{
					try
					{
						audioTrack.pause();
					}
					catch (Exception except)
					{
						Log.e(logTag,"HandlerMethods stopTrackIntern() ERROR pausePlayback() audioTrack.pause() failed");
					}

				}
				else if ((sdkVersion>=19) && (sdkVersion<=21)) // KitKat (4.4) - Lollipop (5.0)
				{
					try
					{
						audioTrack.pause();
					}
					catch (Exception except)
					{
						Log.e(logTag,"HandlerMethods stopTrackIntern() ERROR pausePlayback() audioTrack.pause() failed");
					}
					
					// reloadStaticData moves the static buffer's play head back to zero, so the
					// next play starts from the beginning unless a head position is set.
					if (audioTrack.reloadStaticData()!=AudioTrack.SUCCESS) 
					{
						Log.e(logTag,"HandlerMethods stopTrackIntern() ERROR reloadStaticData was wrong : ");
						
						if (audioTrack.reloadStaticData()!=AudioTrack.SUCCESS)
						{
							Log.e(logTag,"HandlerMethods stopTrackIntern() ERROR reloadStaticData was wrong : ");
							
							audioTrack.reloadStaticData();
						}
					}
				}
				else if (sdkVersion>21) 			// Lollipop MR1 (5.1) and later
				{
					try
					{
						Log.i(logTag,"HandlerMethods stopTrackIntern() audioTrack.pause()");
						audioTrack.pause();
						waitSomeTime2(30);
						audioTrack.pause();
					}
					catch (Exception except)
					{
						Log.e(logTag,"HandlerMethods stopTrackIntern() ERROR pausePlayback() audioTrack.pause() failed");
					}
				}
			}

		}
	}
	/**
	 * The caller marks playback start here. startRecording and stopRecording measure the recording
	 * window against this uptime.
	 */
	public void setPlayStartTime()
	{
		Log.i(logTag,"HandlerMethods setPlayStartTime() "+SystemClock.uptimeMillis());

		playStartTime = SystemClock.uptimeMillis();
	}
	/**
	 * Starts the region from headPosition, with a different sequence per API level. With no track
	 * yet it only queues a reload, and because trackStopped is cleared first, that reload resumes
	 * playback only when looping. With wasPlaying true the track is paused first.
	 * onRecordAreaConfirmed is reported whenever an initialized track was started.
	 */
	public void playTrack(boolean wasPlaying)
	{
		Log.i(logTag,"HandlerMethods playTrack()");
		
		trackStopped = false;
		
			
		if(audioTrack==null)				// no track yet: initialise it via the handler
		{
			Log.e(logTag,"HandlerMethods playTrack() AudioTrack was == null ");
            InitTrackRunnable initRunnable = new InitTrackRunnable(originalWavFile);
            handler.removeCallbacksAndMessages(null);
            handler.post(initRunnable);
		}
			
			
		if (audioTrack!=null)
		{
			if (audioTrack.getState()==AudioTrack.STATE_INITIALIZED)
			{
				Log.i(logTag,"HandlerMethods playTrack() was Playing = "+wasPlaying);
				
				if (wasPlaying==true)	// only reset the track if it was playing before
				{
					stopTrackIntern2();
				}
					
				 //##################################################
				if (audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
				{
					stopTrackIntern2();
				}
				 //##################################################
				if(audioTrack.setPlaybackRate(this.sampleRate)==AudioTrack.ERROR_BAD_VALUE)
				{
					Log.e(logTag,"HandlerMethods playTrack() AudioTrack.setPlaybackRate() ERROR_BAD_VALUE ");
				}
				Log.i(logTag,"HandlerMethods playTrack() BUILD "+sdkVersion);
				 //##################################################
				if (sdkVersion<19) // before KitKat
				{
					audioTrack.reloadStaticData();
					internSetLoopPoints2();
					internSetHeadPosition2();
					audioTrack.play();
				}
				else if ((sdkVersion>=19) && (sdkVersion<=21)) // KitKat (4.4) - Lollipop (5.0)
				{
					internSetHeadPosition2();
					internSetLoopPoints2();
					audioTrack.play();
				}
				else if (sdkVersion>21) // Lollipop MR1 (5.1) and later
				{

					Log.i(logTag,"HandlerMethods playTrack() audioTrack.pause()");

					// Above API 21 a loop is started in two phases: play from the head, then
					// pause, set the loop points and play again.
					if(looping)	// LOOP
					{
						Log.i(logTag,"HandlerMethods playTrack() LOOP --> prepare Audiotrack");
						internSetHeadPosition2();
						Log.i(logTag,"HandlerMethods playTrack() play ... and stop again ");
						
						// play, wait a bit, pause, set the loop points and play again
						Log.i(logTag,"HandlerMethods playTrack() audioTrack.play()");
						audioTrack.play();
						Runnable loopRunnable = new Runnable()
						{

							@Override
							public void run() 
							{
								waitSomeTime2(30);

								Log.i(logTag,"HandlerMethods playTrack() audioTrack.pause()");
								audioTrack.pause();
								internSetLoopPoints2();
								Log.i(logTag,"HandlerMethods playTrack() audioTrack.play()");
								audioTrack.play();
								Log.i(logTag,"HandlerMethods playTrack() play ... and stop again OK ");
							}
						};
						// A separate thread carries the 30 ms wait, so playTrack returns without
						// blocking. That thread still uses audioTrack after the method returns.
						Thread thread = new Thread(loopRunnable);
						
						thread.start();
					}
					else						// NO-LOOP
					{
						Log.i(logTag,"HandlerMethods playTrack() NO-LOOP --> prepare Audiotrack");
						internSetHeadPosition2();
						audioTrack.play();
					}
				}
				listener.onRecordAreaConfirmed();
			}
		}
	}
	//########################################################
	private boolean internSetLoopPoints2() 
	{
		Log.i(logTag,"HandlerMethods internSetLoopPoints() is called  ");
		
		boolean bgo = false;
		int errorCode = 0;
		// Loops the whole buffer from frame 0 to its frame count. A loop count of -1 repeats
		// without end. A failure is retried once, and the result reports whether either attempt
		// succeeded.
		errorCode = audioTrack.setLoopPoints(0, soundData.length/channels, -1); 

		if(errorCode != AudioTrack.SUCCESS)
		{
			Log.e(logTag,"HandlerMethods  internSetLoopPoints() NO SUCCESS "+errorCode);
			errorCode = audioTrack.setLoopPoints(0, soundData.length/channels, -1);	
			if(errorCode != AudioTrack.SUCCESS)
			{
				Log.e(logTag,"HandlerMethods internSetLoopPoints()  failed! TWO times! errorCode: "+errorCode);
			}
			else 
			{
				bgo = true;
			}
		}
		else 
		{
			bgo = true;
		}
		
		return bgo;
	}
	/**
	 * Sets the play head to headPosition in frames and retries once on failure. It returns false
	 * only when both attempts fail.
	 */
	private boolean internSetHeadPosition2()
	{
		Log.i(logTag,"HandlerMethods internSetHeadPosition() "+headPosition);
		int statusCode = 0;
		boolean bgo = true;

		statusCode = audioTrack.setPlaybackHeadPosition(headPosition);
		if(statusCode != AudioTrack.SUCCESS)
		{
			Log.e(logTag,"HandlerMethods  headPosition() to loopMarkerLeft failed!");
			statusCode = audioTrack.setPlaybackHeadPosition(headPosition);
			if(statusCode != AudioTrack.SUCCESS) 
			{
				bgo = false;
			}
		}
		
		return bgo;
	}
	/**
	 * Sleeps the calling thread. An interrupt ends the wait early and is only logged.
	 */
	private void waitSomeTime2(long SLEEPTIMELong) 
	{
		Log.i(logTag,"HandlerMethods waitSomeTime() time: "+SLEEPTIMELong);	
        try 
        {
        	Thread.currentThread();
            Thread.sleep(SLEEPTIMELong);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	Log.e(logTag,"HandlerMethods ------------------------------------->sleep(SLEEPTIMELong) failed with Exception !");
        }
	}
	//############################################################################
	//#####################################  SPLIT STUFF ########################
	//############################################################################
	public void splitFile2()
	{
        // Public entry for exporting the current region as a loop file. The outcome arrives
        // through onFileSaved.
        Log.i(logTag,"HandlerMethods splitFile()");	

		trimFile2();


	}
	/**
	 * Step 5: cuts the region out of the converted WAV with a stream copy. It first picks an
	 * output name, then turns trackStart and trackLength into FFmpeg time strings. For example, a
	 * start of 3329550 frames at 44100 Hz is 75500 ms, which gives 1 minute, 15 seconds and 500
	 * ms, written as "00:01:15.500".
	 */
	private boolean trimFile2()
	{
		Log.i(logTag,"HandlerMethods trimFile()");
		currentTask = 5;
        boolean bgo = false;

		trimSourceFile 	= originalWavFile.trim();
		Log.v(logTag," trimFile() file to trim "+trimSourceFile);
		
		// beatsDirectory is joined without a separator, so it must end in one. For example,
		// ".../song.wav" gives beatsDirectory + "song_loop.wav".
		loopFile = FullscreenActivity.beatsDirectory+originalWavFile.substring(originalWavFile.lastIndexOf('/')+1,originalWavFile.length()-4)+"_loop.wav";
		Log.v(logTag," trimFile() check LoopFile "+loopFile);
		Log.v(logTag," trimFile() check LoopFile getNameOfTrimmedFile() "+getNameOfTrimmedFile2());
		// When checkFileName does not return 1, findFreeName supplies another name. Only its last
		// path segment is placed in beatsDirectory.
		if(!(FileNameUtils.checkFileName(getNameOfTrimmedFile2()) == 1))
		{
			Log.e(logTag," trimFile() LoopFile is existing! find a new Name..."); 
			loopFile = FileNameUtils.findFreeName(getNameOfTrimmedFile2(),FullscreenActivity.beatsDirectory);
			loopFile = FullscreenActivity.beatsDirectory+loopFile.substring(loopFile.lastIndexOf('/')+1, loopFile.length());
		} 
		Log.v(logTag," trimFile() checked OK LoopFile will be: "+loopFile);
		
		int startTrackMillis			= (int) framesToMillis(trackStart/channels, sampleRate);
		int startTrackSeconds			= (int) (startTrackMillis/1000f);
		int startTrackMinutes			= (int) (startTrackSeconds/60f);
		
		int lengthTrackMillis			= (int) framesToMillis(trackLength/channels, sampleRate);
		int lengthTrackSeconds			= (int) (lengthTrackMillis/1000f);
		
		Log.v(logTag,"HandlerMethods trimFile() startMinutes "+startTrackMinutes);
		Log.v(logTag,"HandlerMethods trimFile() startSeconds "+startTrackSeconds);
		Log.v(logTag,"HandlerMethods trimFile() startMillis "+startTrackMillis);

		Log.v(logTag,"HandlerMethods trimFile() lengthSeconds "+lengthTrackSeconds);
		Log.v(logTag,"HandlerMethods trimFile() lengthMillis "+lengthTrackMillis);

		Log.v(logTag,"HandlerMethods trimFile() cut digets..... ");
		int startMillisPart			= startTrackMillis-startTrackSeconds*1000;
		int startSecondsPart		= startTrackSeconds-startTrackMinutes*60;
		
		Log.v(logTag,"HandlerMethods trimFile() startMinutes "+startTrackMinutes);
		Log.v(logTag,"HandlerMethods trimFile() startSeconds "+startSecondsPart);
		Log.v(logTag,"HandlerMethods trimFile() startMillis "+startMillisPart);

		
		int lengthMillisPart		= lengthTrackMillis-lengthTrackSeconds*1000;
		
		Log.v(logTag,"HandlerMethods trimFile() lengthSeconds "+lengthTrackSeconds);
		Log.v(logTag,"HandlerMethods trimFile() lengthMillis "+lengthMillisPart);


		DecimalFormat df = new DecimalFormat("00");
		DecimalFormat ds = new DecimalFormat("000");
		
		String startHH = "00";
		String startMM = df.format(startTrackMinutes);
		String startSS = df.format(startSecondsPart);
		String startNS = ds.format(startMillisPart);
		
		// Hours and length minutes are fixed at "00", so the whole length goes into the seconds
		// field. For example, 3000 ms gives "00:00:03.000".
		String lengthHH = "00";
		String lengthMM = "00";
		String lengthSS = df.format(lengthTrackSeconds);
		String lengthNS = ds.format(lengthMillisPart);
		
		Log.v(logTag,"HandlerMethods trimFile() start: "+" "+startHH+":"+startMM+":"+startSS+"."+startNS);	
		Log.v(logTag,"HandlerMethods trimFile() length: "+lengthHH+":"+lengthMM+":"+lengthSS+"."+lengthNS);	
		
		// ffmpeg -i '/mnt/sdcard0/tempFiles/Teardrop(cut).wav'  -ss 00:00:01.422 -t 00:00:02.245 -c copy '/mnt/sdcard0/tempFiles/text.wav'
		String[] cmd = 	new String[] {	"-i", 	trimSourceFile,	
										"-ss", 	startHH+":"+startMM+":"+startSS+"."+startNS,
										"-t", 	lengthHH+":"+lengthMM+":"+lengthSS+"."+lengthNS, 
										"-c", 	"copy",	loopFile};

        if (cmd.length != 0)
        {
			Log.v(logTag,"HandlerMethods trimFile() execFFmpegBinary()...");
            executeFFmpegBinary2(cmd);
            bgo = true;
		}

		return bgo;
	}
	/**
	 * Strips the directory and the last four characters from loopFile. It needs trimFile2 to have
	 * set loopFile.
	 */
	public String getNameOfTrimmedFile2()
	{
		String fileName = loopFile.substring(loopFile.lastIndexOf(File.separator)+1, loopFile.length()-4);
    	return fileName;
	}
	
	//#################################################################
	//#################################################################
	public void playFileStream2(String path)
	{
		Log.v(logTag," playFileStream() "+path);
		// Posting clears the queue first, which drops any pending track reload or delayed play. A
		// handler nulled by destroy is recreated on the calling thread.
		PlayStreamRunnable playRunnable = new PlayStreamRunnable(path);
        if (handler==null)
        	handler = new Handler();
        else 
        {
        	handler.removeCallbacksAndMessages(null);
        }
        handler.post(playRunnable);
	}
	/**
	 * reset returns the MediaPlayer to its idle state, so PlayStreamRunnable can later give it a
	 * new data source.
	 */
	public void stopPlayingStream2() 
	{
		Log.v(logTag," stopPlayingStream() ");
		try
		{
			mediaPlayer.reset();
		}
		catch (Exception e)
		{
			Log.e(logTag," ERROR in MediaPlayer ");
		}
		
		
	}
	/**
	 * Stores the target size and draws the waveform on a worker thread. The bitmap reaches the
	 * listener through onVisualizerComplete, and setPositions2 cancels a draw still pending.
	 */
	public void startCalcStream2(int width, int height) 
	{
		Log.i(logTag,"HandlerMethods startCalcStream() height: "+height+" width: "+width);

		bitmapWidth = width;
		bitmapHeight = height;
		
		waveformTask = new WaveformTask();
		waveformTask.execute();
	}
	/**
	 *  Total Length of frames of the wavfile
	 */
	public int getTotalFrames() 
	{
		// Counts frames over the whole file length, header bytes included, because totalSamples
		// does.
		return this.totalSamples/this.channels;
	}
	/**
	 *  Length of frames of the wavfile
	 */
	public int getTrackFrames() 
	{
		return this.trackLength/this.channels;
	}
	/**
	 * Get Length of Track in Milliseconds
	 */
	public int getTrackLengthInMillis()
	{
		// While the MediaPlayer plays, its file duration is returned. Otherwise the region is
		// converted: 705600 shorts in stereo at 44100 Hz are 352800 frames, which is 8000 ms.
		int length = 0;
		if(mediaPlayer!=null&&mediaPlayer.isPlaying())
		{
			length = mediaPlayer.getDuration();
		}
		else
		{
			length = (int) framesToMillis(trackLength/channels,sampleRate);
		}
		return length;
	}
	/**
	 * Get track startFrame
	 */
	public int getTrackStartFrame()
	{
		return trackStart/channels;
	}
	/**
	 * Get headPositionfraction
	 */
	public float getHeadPositionFraction()
	{
		// Inverse of setPlayingPosition2. It reflects the last stored headPosition, not the live
		// position of the playing track.
		return (float) headPosition/(soundData.length/channels);
	}
	public long getPlayStartTimeMillis()
	{
		Log.i(logTag,"HandlerMethods getPlayStartTime()");
		return playStartTime;
	}
	/**
	 * Get Length of stream in Milliseconds
	 */
	public int getStreamDuration()
	{
		// Returns -1 whenever the MediaPlayer is not playing, so callers must treat negative
		// values as unknown.
		int time = 0;
		if(mediaPlayer!=null&&mediaPlayer.isPlaying())
		{
			time = mediaPlayer.getDuration();
		}
		else
		{
			Log.e(logTag,"HandlerMethods ERROR getLengthOfStreamFile() mp ");
			time = -1;
		}
		
		return time;
	}

	//#####################  Helper #######################
	public long framesToMillis(long frames, int rate) 
	{
		// Rounds to the nearest millisecond. For example, 66150 frames at 44100 Hz give 1500 ms.
		// With a rate of 0, a positive count divides to infinity and rounds to Long.MAX_VALUE.
		return Math.round(1000.0 * frames / rate);
	}
	/**
	 * Rounds to the nearest frame. For example, 2500 ms at 44100 Hz give 110250 frames.
	 */
	public int millisToFrames(long millis, int rate) 
	{ 
		return (int) Math.round( (millis / 1000.0) * rate);
	}

	//#################### DESTROY #############################
	public void clearVariables2() 
	{
		Log.i(logTag,"HandlerMethods clearVariables()  ");
		// Empties the region. The delete below succeeds only after convertFile2 has made
		// originalWavFile equal to wavFile.
		trackStart = 0;
		trackLength = 0;
		
		try
		{
			if (originalWavFile!=null && originalWavFile.equals(wavFile)) // only the converted temp WAV, never the user's source file
			{
				File myFile = new File(originalWavFile);
				if (myFile.isFile())
				{	
					Log.v(logTag,"HandlerMethods clearVariables() delete TempFile finished "+myFile.delete());
				}
			}
		}
		catch (Exception e)
		{
			Log.e(logTag,"HandlerMethods clearVariables() delete TempFile failed with Exception "+ e);
		}			
		
	}
	/**
	 * Tears down the manager. It resets the MediaPlayer and releases the track, then nulls the
	 * singleton so the next getInstance builds a new one. It also dismisses the dialog and drops
	 * the listener, context and handler. Counters and lengths are set to -1 as a sentinel, so this
	 * object must not be used again.
	 */
	public void destroy() 
	{
		Log.v(logTag,"HandlerMethods destroy() ");
        
        Log.i(logTag,"HandlerMethods destroy()() stop MP  ");
        
        stopPlayingStream2();

        if (audioTrack!=null)
        {
			audioTrack.release();
			audioTrack=null;
		}
		instance = null;
		
		if (progressDialog!=null)
		{
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			progressDialog=null;
		}
		listener = null;
		
		soundData = null;
		wavInputStream = null;
		
		if (audioTrack!=null)
		{
			audioTrack.release();
		}
		audioTrack=null;
		
		if(handler!=null)
			handler.removeCallbacksAndMessages(null);
		handler = null;

		ffmpeg = null;
        
		context = null;
		
		originalWavFile = null;
		copiedFile = null;
		wavFile = null;
		
		tempDir = null;
		trimSourceFile 	= null;
		loopFile = null;
		
		currentTask = 0;
		
		sampleRate = -1;
		
		dataChunkSize = -1;
		bytesRead = -1;

		totalSamples = -1;
		trackLength 	= -1;
		maxTrackLength 	= -1;
		minTrackLength 	= -1;
		trackStart 		= -1;
		
	    recordingStartTime = 0;
	    recordingStopTime	= 0;
	    playStartTime		= 0;
		
	    bitmapWidth 	= 0;
	    bitmapHeight 	= 0;
		
		recordingStopped 	= false;
		recordingActive 	= false;		
	}
	//###################################################################################
	//###################################################################################
	//############################     Runnables & SubClasses   #########################
	//###################################################################################
	//###################################################################################
	/**
	 * Initialises the AudioTrack with the given file.
	 */
	class InitTrackRunnable implements Runnable
	{
		String path = "";

		InitTrackRunnable(String path)
		{
			this.path = path;
		}
		
        @Override
        public void run()
        {
			Log.i(logTag,"HandlerMethods RunnableInitAudioTrack() ");

			// Runs on the handler's thread and reloads the region without replacing trackLength.
			// The path is the one captured when the runnable was created.
			initAudioTrack2(path, false);
		}
    }
	/**
	 * InitTrack Task initialises the Audiotrack in Background.
	 */
	class InitTrackTask extends AsyncTask
	{
		private InitTrackTask()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
		}

		@Override
		protected Object doInBackground(Object... arg)
		{
			return initAudioTrackInBackground();
		}
		@Override
        protected void onPostExecute(Object result)
        {
			onInitAudioTrackDone((Boolean) result);
		}
		/**
		 * Runs on a worker thread. It sets step 4, loads the whole converted file as the region
		 * and deletes the temp copy unless it is the loaded file. Any exception, including one
		 * from the delete step, becomes false.
		 */
		protected Boolean initAudioTrackInBackground(Void... params)
        {
			Log.v(logTag,"HandlerMethods init AUDIOTRACK.doInBackground()");
			try
			{
				Log.i(logTag,"HandlerMethods ********************AUDIOTRACK********************** ");
				currentTask = 4;
				initAudioTrack2(originalWavFile, true);

				if(copiedFile.equals(originalWavFile))
				{
					Log.v(logTag,"HandlerMethods Filenames of copy and original are the same --> do NOT delete!");
				}
				else
				{
					File file = new File(copiedFile);
					Log.v(logTag,"HandlerMethods File delete "+copiedFile);
					file.delete();
				}
			}
			catch (Exception e)
			{
				Log.e(logTag,"HandlerMethods init AUDIOTRACK.doInBackground() Exception ");
				e.printStackTrace();
				return false;
			}
			return true;
		}

        /**
         * Runs on the UI thread. It dismisses the preparation dialog if it is still shown and
         * reports the load result to the listener.
         */
        protected void onInitAudioTrackDone(Boolean result)
        {
    		Log.i(logTag,"HandlerMethods init AUDIOTRACK.onPostExecute() "+originalWavFile );

			if (progressDialog!=null)
			{
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				
				progressDialog = null;
			}
			if (result)
			{
				listener.onConvertedToAudioTrack(true);
			} else
			{
				listener.onConvertedToAudioTrack(false);
			}
		}
	}
	/**
	 * Runs convertFile2 off the UI thread. The next step starts from the FFmpeg success callback,
	 * so its own completion does nothing.
	 */
	class ConvertTask extends AsyncTask
	{
		private ConvertTask()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			Log.i(logTag,"HandlerMethods CONVERT.onPreExecute()");
		}
		@Override
		protected Object doInBackground(Object... arg)
		{
			return convertInBackground();
		}
		@Override
        protected void onPostExecute(Object result)
        {
			onConvertDone((Boolean) result);
		}
		protected Boolean convertInBackground(Void... params)
        {
			Log.v(logTag," CONVERT.doInBackground()");
			try
			{
				Log.i(logTag,"HandlerMethods ********************CONVERT********************** ");
				convertFile2();
			}
			catch (Exception e)
			{
				Log.e(logTag,"HandlerMethods InitRecorder.doInBackground() Exception ");
				e.printStackTrace();
				return false;
			}
			return true;
		}
        protected void onConvertDone(Boolean result)
        {
        	Log.i(logTag,"HandlerMethods CONVERT.onPostExecute()");	        	
			return;
		}
	}
	/**
	 * Runs copyFile2 off the UI thread. As with ConvertTask, the chain continues from the FFmpeg
	 * callback and not from onCopyDone.
	 */
	class CopyTask extends AsyncTask
	{
		private CopyTask()
		{
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			Log.i(logTag,"HandlerMethods COPY.onPreExecute()");
		}
		@Override
		protected Object doInBackground(Object... arg)
		{
			return copyInBackground();
		}
		@Override
        protected void onPostExecute(Object result)
        {
			onCopyDone((Boolean) result);
		}
		protected Boolean copyInBackground(Void... params)
        {
			Log.v(logTag," COPY.doInBackground()");
			try
			{
				Log.i(logTag,"HandlerMethods ********************COPY********************** ");
				copyFile2();		// copy the file to the temp folder

			}
			catch (Exception e)
			{
				Log.e(logTag," COPY.doInBackground() Exception ");
				e.printStackTrace();
				return false;
			}
			return true;
		}
        protected void onCopyDone(Boolean result)
        {
        	Log.i(logTag,"HandlerMethods COPY.onPostExecute()");	        	
			return;
		}
	}
	/**
	 * Draws the Waveform of the Bitmap in Background 
	 */
    class WaveformTask extends AsyncTask<Void, Void, Boolean>
    {
    	/**
    	 * Filled on the worker thread, then handed to the listener on the UI thread.
    	 */
    	Bitmap bitmap;

		private WaveformTask()
		{
		}

        @Override
        protected void onPreExecute()
        {
			super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
			return drawWaveform();
		}
        @Override
        protected void onPostExecute(Boolean result)
        {
			this.onWaveformReady(result);
		}
		/**
		 * Draws a filled envelope of the region. n is the number of shorts per pixel, so the
		 * region needs at least as many shorts as the bitmap has pixels for n to reach 1. At every
		 * n-th short it averages absolute values over the window [-n, n) in steps of channels,
		 * divides them by 32000 and scales by half the height. path1 goes below the center line
		 * and path2 mirrors it above.
		 */
		protected Boolean drawWaveform(Void... params)
        {

			Log.i(logTag,"HandlerMethods calcStreamOrigínal() bitmap.createBitmap() height: "+bitmapHeight+" width: "+bitmapWidth);
			this.bitmap = Bitmap.createBitmap(bitmapWidth,  bitmapHeight,  Bitmap.Config.ARGB_8888);
			Log.i(logTag,"HandlerMethods calcStreamOrigínal() bitmapOriginal[nr].createBitmap() OK!");

			Log.i(logTag,"HandlerMethods calcStreamOrigínal() Size of Canvas: "+bitmapWidth + " / " + bitmapHeight);
			
			Path path1 = new Path();
			Path path2 = new Path();

			int half_height = (int) (bitmapHeight / 2f);
			
			int amplification = (int) ((bitmapHeight / 2f)*1f);
			
			float normalizedPixel = (float)bitmapWidth/(float)trackLength;
			Log.i(logTag,"HandlerMethods  calcStreamOrigínal() normalizedPixel "+normalizedPixel);
			
			float x = 0;		// x-Position im Bitmap
			
			float sum = 0;	
			
			path1.moveTo(x, half_height);
			path2.moveTo(x, half_height);

			// Shorts per pixel, truncated. For example, width 1000 and trackLength 705600 give
			// 705.6, so n is 705 and the loop places about 998 points.
			int n = (int)(1/normalizedPixel * 1);

			Log.i(logTag,"HandlerMethods  calcStreamOrigínal() n "+n);

			for (int position = n; position < trackLength-n-1; position += n)
			{
				sum = 0;
				
				// Stepping by channels keeps one channel of the interleaved data, while the sum is
				// still divided by the full n.
				for(int i=-n;i<n;i+=channels)
				{				
					sum += Math.abs(soundData[position+i]/32000f);	
				}
				float avg = sum/(n);
				
				x = position *  normalizedPixel;
				
				path1.lineTo(x, (amplification * avg) + half_height + 1);
				path2.lineTo(x, (-amplification  * avg)  + half_height - 1);
			}
			
			// Both paths are closed back to the center line at the right edge, so the fill ends
			// flat.
			path1.lineTo(bitmapWidth, half_height);
			path2.lineTo(bitmapWidth, half_height);

			path1.setLastPoint(bitmapWidth, half_height);
			path2.setLastPoint(bitmapWidth, half_height);

			//============ Paint everyting =======================

			Log.i(logTag,"HandlerMethods calcStreamOrigínal() new Canvas ");
			Canvas c = new Canvas(bitmap);
			Paint paint = new Paint();
			
			// The colors are resolved through context, so the task needs the context set by
			// initRecorder2.
			paint.setColor(context.getResources().getColor(R.color.s3_green_2));
			paint.setStyle(Paint.Style.FILL);
			c.drawPath(path1, paint);

			paint.setColor(context.getResources().getColor(R.color.s3_green_1));
			c.drawPath(path2, paint);

			return true;
		}
		/**
		 * Runs on the UI thread. A true result sends the finished bitmap to the listener, and
		 * false is only logged.
		 */
		protected void onWaveformReady(Boolean result)
        {
			Log.i(logTag,"HandlerMethods onPostExecute() calcStreamOrigínal()  ");
			
			if(result)
				listener.onVisualizerComplete(bitmap);
			else
			{
				Log.e(logTag,"HandlerMethods ERROR calcStreamOrigínal()  ");
			}
		}
    }
	/**
	 * Plays the given file with the MediaPlayer.
	 */
	class PlayStreamRunnable implements Runnable
	{
		String path = "";
		PlayStreamRunnable(String path)
		{
			this.path = path;
		}
        @Override
        public void run()
        {
			Log.v(logTag," playFileStream() Runnable: start mp ");
			try
			{
				// reset returns the player to idle from any earlier state, which setDataSource
				// requires.
				mediaPlayer.reset();
			}
			catch (Exception e1)
			{
				Log.e(logTag," ERROR in MediaPlayer mp.reset() not workign ");
			}

			try 
			{
				mediaPlayer.setDataSource(path);
				// prepare is synchronous, so the handler's thread waits until the file is ready to
				// play.
				mediaPlayer.prepare();
				mediaPlayer.start();
			} 
			catch (IOException e) 
			{
				Log.e(logTag," ERROR in MediaPlayer "+path);
			}
		}
    }
}
