/*
 * Shows each FileEntry's toString in a one-line row, with a different background on the row at
 * selectedPosition.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.fenvatec.release.beta.R;

import java.util.List;

// rows of the save/load project lists; the selected row is marked
public class FileListAdapter extends ArrayAdapter<FileEntry> {

	/**
	 * -1 matches no position, so no row is marked until one is chosen.
	 */
	private int selectedPosition = -1;

	public FileListAdapter(Context context, List<FileEntry> entries) {
		super(context, android.R.layout.simple_list_item_1, entries);
	}

	/**
	 * Takes effect the next time rows are drawn; the adapter must be told its data changed.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Set on every row, because a recycled convertView keeps its old background.
		row.setBackgroundResource(position == selectedPosition ? R.color.persist_file_selected : R.color.persist_file_row);
		return row;
	}
}
