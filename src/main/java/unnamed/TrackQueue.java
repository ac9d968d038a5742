/*
 * Array adapter that binds each TrackItem to a recycled or newly inflated row, showing its title
 * and its length as minutes and seconds.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvatec.release.beta.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter of the online track list: one row per TrackItem with its title and length.
 */
public class TrackQueue extends ArrayAdapter<TrackItem> {

	public TrackQueue(Context context, ArrayList<TrackItem> tracks) {
		super(context, R.layout.layout_list_item_server_track, tracks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is used as it is; both text views are overwritten every time, so no
		// values from the earlier item remain.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.layout_list_item_server_track, parent, false);
		}
		TrackItem track = getItem(position);
		((TextView) row.findViewById(R.id.track_title)).setText(track.getTitle());
		// Milliseconds are cut down to whole seconds: 125400 ms gives 125 s, shown as 2:05.
		long seconds = track.getDuration() / 1000;
		((TextView) row.findViewById(R.id.track_duration)).setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
		return row;
	}
}
