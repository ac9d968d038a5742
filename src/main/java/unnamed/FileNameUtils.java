package unnamed;

import android.util.Log;

import com.fenvatec.release.beta.FullscreenActivity;

import java.io.File;

// file names of beats: "<name>.wav" in FullscreenActivity.beatsDirectory
public class FileNameUtils {

	private static String TAG = "FileNameUtils";

	// "Beat-1.wav" -> "Beat-1", "Project.db3" -> "Project"
	public static String cutFileEnding(String fileName) {
		int i = fileName.lastIndexOf('.');
		if (i == -1) {
			return fileName;
		}
		return fileName.substring(0, i);
	}

	public static String addWavEnding(String fileName) {
		return fileName + ".wav";
	}

	// -1 = no name given, -2 = blocked (a beat with this name exists), 1 = name is free
	public static int checkFileName(String fileName) {
		if (fileName == null || fileName.trim().length() == 0) {
			Log.i(TAG, TAG + " checkFileName() no name");
			return -1;
		}
		File f = new File(FullscreenActivity.beatsDirectory + addWavEnding(cutFileEnding(fileName)));
		if (f.exists()) {
			Log.i(TAG, TAG + " checkFileName() exists: " + f);
			return -2;
		}
		return 1;
	}

	// first free "<baseName>-<n>.wav" in the directory (the directory ends with a separator)
	public static String findFreeName(String baseName, String directory) {
		int number = 1;
		while (new File(directory + baseName + "-" + number + ".wav").exists()) {
			number = number + 1;
		}
		Log.i(TAG, TAG + " findFreeName() " + baseName + "-" + number + ".wav");
		return baseName + "-" + number + ".wav";
	}
}
