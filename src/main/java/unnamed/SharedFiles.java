package unnamed;

import android.util.Log;

import com.soundcloud.api.Token;

import java.io.File;

// the beat file that is being sent or shared, and the SoundCloud account and token for the upload
public class SharedFiles {

	private static String TAG = "SharedFiles";
	private static File file;
	private static String fileName;
	private static Token token;
	private static String accountName;

	public static void setFile(File newFile) {
		Log.i(TAG, TAG + " setFile() " + newFile);
		file = newFile;
	}

	public static File getFile() {
		return file;
	}

	public static void setFileName(String newFileName) {
		fileName = newFileName;
	}

	public static String getFilePath() {
		return file.getAbsolutePath();
	}

	// the directory of the file
	public static String getDirectory() {
		return file.getParent();
	}

	public static void saveToken(Token newToken) {
		Log.i(TAG, TAG + " saveToken()");
		token = newToken;
	}

	public static Token getToken() {
		return token;
	}

	public static void saveAccountName(String name) {
		Log.i(TAG, TAG + " saveAccountName() " + name);
		accountName = name;
	}
}
