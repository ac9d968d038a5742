package unnamed;

import java.util.List;

/**
 * Told by TrackInfo when a page of online tracks has been loaded (null when the load failed).
 */
public interface TrackInfoListener {

	void notifyOfLoadComplete(List<TrackItem> tracks);
}
