/*
 * Posts the first given file to the track endpoint as multipart/form-data on the background
 * thread, streaming the head, the file bytes and the closing boundary under a fixed length. A 200
 * or 201 answer sets success and reads permalink_url from the JSON body; onPostExecute then passes
 * both to the callback on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soundcloud.api.Endpoints;
import com.soundcloud.api.Params;
import com.soundcloud.api.Token;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one beat file to the account (token from SharedFiles) as a new track titled by the file
 * name, then tells the callback whether it worked and where the track is.
 */
public class FileUploadTask extends AsyncTask<File, Void, String> {

	private static final String TAG = "FileUploadTask";
	/**
	 * Made once when the class loads, so every upload in the process uses the same boundary.
	 */
	private static final String BOUNDARY = "----BeatUpload" + Long.toHexString(System.nanoTime());

	private final String directory;
	private FileUploadCallback callback;
	private boolean success;

	public FileUploadTask(Context context, String directory) {
		this.directory = directory;
	}

	public void setCallback(FileUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(File... files) {
		// Only the first file is uploaded; any others are ignored.
		File file = files[0];
		Log.i(TAG, TAG + " doInBackground() upload " + file + " from " + directory);
		Token token = SharedFiles.getToken();
		HttpURLConnection connection = null;
		try {
			String title = FileNameUtils.cutFileEnding(file.getName());
			// The head holds the complete title part and the header of the file part; the raw file
			// bytes follow it directly.
			byte[] head = ("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + Params.Track.TITLE + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ title + "\r\n"
					+ "--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + Params.Track.ASSET_DATA + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(TrackInfo.getApiUrl() + Endpoints.TRACKS).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Authorization", "OAuth " + (token != null ? token.access : ""));
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Head plus file plus tail is the exact body size, so the file must not change length
			// while it is streamed.
			connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);

			OutputStream out = connection.getOutputStream();
			out.write(head);
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(tail);
			out.close();

			int answer = connection.getResponseCode();
			Log.i(TAG, TAG + " doInBackground() answer " + answer);
			// For example, 401 returns null with success still false.
			if (answer != HttpURLConnection.HTTP_CREATED && answer != HttpURLConnection.HTTP_OK) {
				return null;
			}
			success = true;
			// success is already true here, so a body that is not JSON still reports success, but
			// with a null link.
			return new JSONObject(TrackInfo.readAll(connection.getInputStream())).optString("permalink_url", null);
		} catch (IOException e) {
			Log.e(TAG, TAG + " doInBackground() upload failed", e);
		} catch (JSONException e) {
			Log.e(TAG, TAG + " doInBackground() unreadable answer", e);
		} finally {
			// Runs on every path, including after return statements and exceptions.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String permalinkUrl) {
		Log.i(TAG, TAG + " onPostExecute() success " + success + " " + permalinkUrl);
		if (callback != null) {
			callback.notifyOfUploadComplete(success, permalinkUrl);
		}
	}
}
