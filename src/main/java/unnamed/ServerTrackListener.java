package unnamed;

import java.util.List;

/**
 * Told by ServerTrackLoader when a page of online tracks has been loaded (null when the load failed).
 */
public interface ServerTrackListener {

	void notifyOfLoadComplete(List<TrackItem> tracks);
}
