/*
 * Renders one row of a tree view for nodes carrying an IconTreeItem value. createNodeView inflates
 * a folder row layout and shows the item's text; toggle then marks that row activated or not.
 * toggle depends on createNodeView having run first, since both the row and its text view are only
 * assigned there.
 */
package com.tordafen;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatec.release.beta.R;

public class IconTreeItemHolder extends TreeNode.BaseNodeViewHolder<IconTreeItemHolder.IconTreeItem> {
    private TextView tvValue;
    private static final String TAG = "IconTreeItemHolder";
    private RelativeLayout view;

    public IconTreeItemHolder(Context context) {
        super(context);
        Log.i(TAG, "IconTreeItemHolder constructor() ");
    }

    @Override
    public View createNodeView(final TreeNode node, IconTreeItem value) {
    	
    	Log.i(TAG, "IconTreeItemHolder createNodeView() ");

    	// The layout's root must be a RelativeLayout for this cast; each call overwrites view, so
    	// toggle acts on the most recently created row.
    	view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_import_list_item_folders, null, false);
        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.text);
        return view;
    }

    @Override
    public void toggle(boolean active) {
    	
    	Log.i(TAG, "IconTreeItemHolder toggle() tvValue " + tvValue.getText() + " setActivated " + active);
        
        view.setActivated(active);
    }

    /**
     * Plain value object pairing an int icon with the label text shown in the row.
     */
    public static class IconTreeItem {
        public int icon;
        public String text;

        public IconTreeItem(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }
}
