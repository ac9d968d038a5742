package unnamed;

import org.json.JSONObject;

/**
 * One online track as the API lists it: what its row shows (title, length) and where it streams from.
 */
public class TrackItem {

	private final String title;
	private final long duration;
	private final String streamUrl;

	public TrackItem(JSONObject json) {
		title = json.optString("title");
		duration = json.optLong("duration");
		streamUrl = json.optString("stream_url");
	}

	public String getTitle() {
		return title;
	}

	// length in milliseconds
	public long getDuration() {
		return duration;
	}

	public String getStreamUrl() {
		return streamUrl;
	}
}
