/*
 * Queries the track search API for pages of up to 20 tracks matching a query and parses each JSON
 * array element into a TrackItem. The first page runs on AsyncTask's background thread. Later
 * pages run on a plain thread and are posted to the main looper, so pages reach the listener on
 * the main thread as a list, or as null on failure. offset grows by each page's size, and the
 * loading flag lets only one page load at a time.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soundcloud.api.Endpoints;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the online track list page by page in the background: execute(query) loads the first
 * page, loadMore() the next one; each page goes to the listener's notifyOfLoadComplete.
 */
public class TrackInfo extends AsyncTask<String, Void, List<TrackItem>> {

	private static final String TAG = "TrackInfo";

	// the API address; the system property "soundcloud.api.url" points it elsewhere (tests, the start)
	public static final String DEFAULT_API_URL = "https://api.soundcloud.com";
	static final String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";
	private static final int PAGE_SIZE = 20;

	/**
	 * Main-looper handler, so pages from loadMore reach onPostExecute on the UI thread just as the
	 * AsyncTask page does.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TrackInfoListener listener;
	private String query = "";
	private int offset;
	/**
	 * Starts true, so loadMore is ignored until the first page arrives; it is cleared in
	 * onPostExecute whether the load worked or failed.
	 */
	private volatile boolean loading = true;

	public TrackInfo(Context context) {
		Log.i(TAG, TAG + " TrackInfo() ");
	}

	/**
	 * The property is read on every call, so setting it redirects later pages too.
	 */
	public static String getApiUrl() {
		return System.getProperty("soundcloud.api.url", DEFAULT_API_URL);
	}

	public void setListener(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<TrackItem> doInBackground(String... params) {
		Log.i(TAG, TAG + " doInBackground() ");
		// Without a query argument the query stays empty and q= is sent blank.
		if (params.length > 0 && params[0] != null) {
			query = params[0];
		}
		return loadPage();
	}

	@Override
	protected void onPostExecute(List<TrackItem> tracks) {
		// Cleared even when tracks is null; offset is unchanged then, so the next loadMore retries
		// the same page.
		loading = false;
		if (listener != null) {
			listener.notifyOfLoadComplete(tracks);
		}
	}

	/**
	 * Loads the next page, unless a page is still on its way.
	 */
	public void loadMore() {
		Log.i(TAG, TAG + " loadMore() offset " + offset + " loading " + loading);
		if (loading) {
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<TrackItem> tracks = loadPage();
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(tracks);
					}
				});
			}
		}).start();
	}

	private List<TrackItem> loadPage() {
		HttpURLConnection connection = null;
		try {
			// Example: after two full pages, offset 40 asks for limit=20&offset=40; the query is
			// URL-encoded as UTF-8.
			String url = getApiUrl() + Endpoints.TRACKS + "?client_id=" + CLIENT_ID
					+ "&q=" + URLEncoder.encode(query, "UTF-8") + "&limit=" + PAGE_SIZE + "&offset=" + offset;
			Log.i(TAG, TAG + " loadPage() " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, TAG + " loadPage() answer " + connection.getResponseCode());
				return null;
			}
			JSONArray array = new JSONArray(readAll(connection.getInputStream()));
			List<TrackItem> tracks = new ArrayList<TrackItem>();
			for (int i = 0; i < array.length(); i++) {
				tracks.add(new TrackItem(array.getJSONObject(i)));
			}
			// Advanced by the count actually received, so a short last page of 7 moves offset by
			// 7, not 20.
			offset += tracks.size();
			Log.i(TAG, TAG + " loadPage() loaded " + tracks.size());
			return tracks;
		} catch (IOException e) {
			Log.e(TAG, TAG + " loadPage() failed", e);
		} catch (JSONException e) {
			Log.e(TAG, TAG + " loadPage() unreadable answer", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// All bytes are collected before decoding, so a multi-byte UTF-8 character split across
		// two reads stays whole.
		return out.toString("UTF-8");
	}
}
