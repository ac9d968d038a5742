/*
 * Presents a browsable folder tree next to a song list, and plays the chosen file while an overlay
 * sweeps across to mark progress. The first time the view becomes visible, initLayout wires the
 * buttons, and initMakeTree builds a root, a "Music Files" node and one child per folder row from
 * FindMp3Files. Clicking a tree node rebuilds its children from listSubfolders and records
 * currentFolder. The same rows feed initSongView, whose item clicks join currentFolder and the
 * item into selectedPath on external storage. selectedPath is shared state read by the play/pause
 * button, the convert dialog and PositionAnimator, and playback goes through the WaveTrackManager
 * singleton.
 */
package com.synero;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatec.release.beta.R;
import com.tordafen.AndroidTreeView;
import com.tordafen.FindMp3Files;
import com.tordafen.IconTreeItemHolder;
import com.tordafen.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DebugLog;
import unnamed.ManagedAlertDialog;
import unnamed.WaveTrackManager;

/**
 * initLayout looks up its children by id (container, listView, panelView, btn_convert,
 * btn_play_pause, linlaHeaderProgress, main_file, and later positionOverlayExplorer), so they must
 * already be inside this view when it runs.
 */
public class ViewFolderStructure extends LinearLayout{

    private final Context context;
    private LinearLayout songPanel;
    private TextView playPauseButton;
    private TextView convertButton;
    private FrameLayout positionOverlay;
    ListView listView;
    ArrayList<HashMap<String, String>> songList;
    private WaveTrackManager player;
    /**
     * Receives onFilePlay and onFileChosen. It may be null: the convert button checks for that and
     * only logs an error.
     */
    private ActivityImport listener;
    public ViewFolderStructure(Context context) {
        super(context);
        this.context = context;
        Log.i("FolderStructureView", " construktor1");
    }
    public ViewFolderStructure(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        Log.i("FolderStructureView", " construktor2 ViewId: " + getId());
    }
    /**
     * Assigned only by initMakeTree, so once it is non-null it stops onVisibilityChanged from
     * building the tree again.
     */
    private TreeNode rootNode;
    private AndroidTreeView treeView;
    private TreeNode currentNode;
    /**
     * Storage-relative folder of the last clicked tree node, such as "/Music/Rock"; an item click
     * appends the song name to it.
     */
    private String currentFolder;
    /**
     * Absolute path of the last clicked song. It stays null until a song row is clicked, and while
     * it is null the convert and play buttons do nothing.
     */
    private String selectedPath;
    private LinearLayout progressHeader;
    private LinearLayout mainFileLayout;
    /**
     * Handed to initMakeTree, which restores the tree view's state from its "tState" string when
     * that string is not empty.
     */
    private Bundle savedState;

    public void setListener(ActivityImport listener){
        Log.i("FolderStructureView", " setListener().MyListener ViewId: " + getId());
        this.listener = listener;
        Log.i("FolderStructureView", " setListener().MyListener listener " + this.listener);
    }
    /**
     * After this call the convert button no longer opens its dialog; it only logs an error.
     */
    public void clearListener(){
        Log.i("FolderStructureView", " ViewFolderStructure().unSetListener()-->null");
        listener = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        Log.i("FolderStructureView", " onVisibilityChanged() " + visibility);
        if(visibility == INVISIBLE) {
            if (positionOverlay != null) {
                positionOverlay.clearAnimation();
            }
            if (playPauseButton != null){
                playPauseButton.setActivated(false);
            }
        }
        if(visibility == VISIBLE && rootNode == null) {

            initLayout();
        }
    }

    public void initLayout() {
        Log.i("FolderStructureView", " initLayout()");
        DebugLog.log("FolderStructureView initLayout() " );
        player = WaveTrackManager.getInstance();
        ViewGroup group = (ViewGroup) findViewById(R.id.container);
        listView = (ListView) findViewById(R.id.listView);
        songPanel = (LinearLayout) findViewById(R.id.panelView);
        convertButton = (TextView) findViewById(R.id.btn_convert);
        convertButton.setTypeface(ActivityImport.typefaceSymbolExtra);
        convertButton.setText(R.string.okButtonText);
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no song selected the button does nothing. Otherwise a confirmation dialog
                // passes selectedPath to the listener, and only the positive button does so.
                if (selectedPath != null) {
                    if (listener != null) {
                        ManagedAlertDialog alertDialog = new ManagedAlertDialog(context);
                        alertDialog.setTitle("CONVERT TO WAV");
                        alertDialog.setMessage("This may take a few minutes, depending on your file size. ");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onFileChosen(selectedPath);
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        Log.e("FolderStructureView", " onClick() FileChosen() listener == null");
                    }
                }
            }
        });
        playPauseButton = (TextView) findViewById(R.id.btn_play_pause);
        playPauseButton.setTypeface(ActivityImport.typefaceOther);
        playPauseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggles on the player's state, not the button's. Stopping also halts the sweep,
                // and starting plays selectedPath again with a fresh sweep.
                if (player.isPlaying()){
                    playPauseButton.setActivated(false);
                    Log.i("FolderStructureView", "FolderStructureView btn_play_pause() OnClick stop MP  " );
                    player.stopPlayingStream2();
                    positionOverlay.clearAnimation();
                }else if(selectedPath != null){
                        playPauseButton.setActivated(true);
                        player.playFileStream2(selectedPath);
                        // Looked up before posting, because PositionAnimator reads positionOverlay
                        // when it runs.
                        positionOverlay = (FrameLayout) findViewById(R.id.positionOverlayExplorer);
                        PositionAnimator runtimeAnimator = new PositionAnimator();
                        // Posting defers the sweep to a later pass of this thread's message queue
                        // instead of running it inside the click.
                        new Handler().post(runtimeAnimator);
                    }
            }
        });

        progressHeader = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        mainFileLayout = (LinearLayout) findViewById(R.id.main_file) ;

        initMakeTree(group, savedState);

    }

    private void initMakeTree(ViewGroup group, Bundle savedState) {
        Log.i("FolderStructureView", "FolderStructureView initMakeTree()");
        DebugLog.log("FolderStructureView initMakeTree() ");
        // The progress header is shown while the playlist is read and hidden again once the folder
        // nodes exist, all within this one call.
        mainFileLayout.setVisibility(LinearLayout.GONE);
        progressHeader.setVisibility(LinearLayout.VISIBLE);
        songList = new FindMp3Files().getPlayList();
        rootNode = TreeNode.root();
        // allNodes keeps the playlist's indexes, so a row without folder_name leaves a null slot.
        // The second loop tests the same key, so those slots are never added.
        TreeNode[] allNodes = new TreeNode[songList.size()];
        if(songList.size() == 0){
            Log.e("FolderStructureView", " ERROR initMakeTree() songsList zero! " );
        }
        for (int i = 0; i < songList.size(); i++) {
            if(songList.get(i).get("folder_name") != null){
                allNodes[i] = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, songList.get(i).get("folder_name")));
            }
        }
        progressHeader.setVisibility(LinearLayout.GONE);
        mainFileLayout.setVisibility(LinearLayout.VISIBLE) ;
        // The "Music Files" label also serves as a marker that the click handler and
        // listSubfolders compare against.
        TreeNode firstNode = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_laptop, "Music Files"));
        for (int i = 0; i < songList.size(); i++) {
            if(songList.get(i).get("folder_name") != null){
                firstNode.addChildren(allNodes[i]);
            }
        }
        rootNode.addChildren(firstNode);

        treeView = new AndroidTreeView(context, rootNode);
        treeView.setDefaultAnimation(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setDefaultViewHolder(IconTreeItemHolder.class);
        treeView.setDefaultNodeClickListener(new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(final TreeNode node, Object data) {
                currentNode = node;
                Log.i("FolderStructureView", "FolderStructureView DefaultNodeClickListener() " + node.getPath());
                IconTreeItemHolder.IconTreeItem item = (IconTreeItemHolder.IconTreeItem) data;
                // Children are removed and listed again on each click, so clicking a folder twice
                // refreshes it rather than duplicating entries. Walking from the last index down
                // keeps the indexes not yet visited valid while nodes are removed.
                if (node.getLevel() >= 1) {
                    List<TreeNode> children = node.getChildren();
                    for (int i = children.size() - 1; i >= 0; i--) {
                        treeView.removeNode(children.get(i));
                    }
                }
                // For example, "x/Music/Rock/" becomes "/Music/Rock", which resolveSongPath later
                // appends to the external storage root.
                currentFolder = node.getPath().substring(node.getPath().indexOf('/'), node.getPath().length() - 1);//from the first '/' up to, not including, the last character
                // The returned rows are used twice: rows with folder_name become child nodes, and
                // rows with songPath become entries in the song list.
                ArrayList<HashMap<String, String>> subfolders = listSubfolders(node.getPath());
                if(subfolders.size() >= 1) {
                    TreeNode[] allNodes = new TreeNode[subfolders.size()];
                    for (int i = 0; i < subfolders.size(); i++) {
                        if(subfolders.get(i).get("folder_name") != null) {
                            allNodes[i] = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, subfolders.get(i).get("folder_name")));
                        }
                    }
                    for (int i = 0; i < subfolders.size(); i++) {
                        if(subfolders.get(i).get("folder_name") != null) {
                            node.addChildren(allNodes[i]);
                        }
                    }
                }
                // Clicking the "Music Files" node empties the song list by passing an empty list.
                // Any other node shows the songs found in its own rows.
                if (!item.text.equals("Music Files")) {
                    DebugLog.log("FolderStructureView initMakeTree() first Folder: Music Files");
                    initSongView(subfolders);
                }else{
                    ArrayList<HashMap<String, String>> playlistFolder = new ArrayList<HashMap<String, String>>();
                    initSongView(playlistFolder);
                }
            }
        });
        treeView.setDefaultNodeLongClickListener(longClickListener);
        // Clears the container first, so the tree view becomes its only child.
        group.removeAllViews();
        group.addView(treeView.getView());
        if (savedState != null) {
            String state = savedState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                treeView.restoreState(state);
            }
        }
        // Fills the "Music Files" node's children at startup by repeating the click handler's
        // refresh, but leaves the song list untouched.
        expandFirstNodeOnStartup(firstNode);
    }

    private void expandFirstNodeOnStartup(TreeNode node) {
        Log.i("FolderStructureView", "FolderStructureView expandFirstNodeOnStartup() " + node.getPath());
        currentNode = node;
        if (node.getLevel() >= 1) {
            List<TreeNode> children = node.getChildren();
            for (int i = children.size() - 1; i >= 0; i--) {
                treeView.removeNode(children.get(i));
            }
        }
        currentFolder = node.getPath().substring(node.getPath().indexOf('/'), node.getPath().length() - 1);//from the first '/' up to, not including, the last character
        ArrayList<HashMap<String, String>> subfolders = listSubfolders(node.getPath());
        if(subfolders.size() >= 1) {
            TreeNode[] allNodes = new TreeNode[subfolders.size()];
            for (int i = 0; i < subfolders.size(); i++) {
                if(subfolders.get(i).get("folder_name") != null) {
                    allNodes[i] = new TreeNode(new IconTreeItemHolder.IconTreeItem(R.string.ic_folder, subfolders.get(i).get("folder_name")));
                }
            }
            for (int i = 0; i < subfolders.size(); i++) {
                if(subfolders.get(i).get("folder_name") != null) {
                    node.addChildren(allNodes[i]);
                }
            }
        }
    }
    /**
     * Returns true so that long clicks are consumed; the listener only logs.
     */
    private TreeNode.TreeNodeLongClickListener longClickListener = new TreeNode.TreeNodeLongClickListener() {
        @Override
        public boolean onLongClick(TreeNode node, Object value) {
            Log.i("FolderStructureView", "FolderStructureView TreeNodeLongClickListener()");
            return true;
        }
    };
/*
ListView Work Section
 */

    public void initSongView(ArrayList<HashMap<String, String>> songs) {

        Log.i("FolderStructureView", " initSongView()");
        ArrayList<String> songChoice = new ArrayList<String>();
        for(int i=0;i<songs.size();i++){
            //only real songs/sound-file-items to make playable.
            if(songs.get(i).get("songPath") != null){
                songChoice.add(songs.get(i).get("songPath"));
            }
        }
        Log.i("FolderStructureView", " initSongView() ArrayList length " + songChoice.size());
        // The adapter shows the songPath strings using the song row layout. Single choice mode
        // lets setItemChecked mark one row at a time.
        SongListAdapter adapter = new SongListAdapter(context, R.layout.layout_import_list_item_song, songChoice);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("FolderStructureView", " OnItemClick ");
                String item = (String) parent.getItemAtPosition(position);
                Log.i("FolderStructureView", " OnItemClick item(String) " + item);
                selectedIndex=position;
                Log.i("FolderStructureView", " OnItemClick selectItem(int) " + selectedIndex);
                // With currentFolder "/Music/Rock" and item "a.mp3", the result is the external
                // storage root followed by "/Music/Rock/a.mp3".
                selectedPath = resolveSongPath(currentFolder + "/" + item);
                Log.i("FolderStructureView", " OnItemClick finalpath " + selectedPath);
                listView.setItemChecked(position, true);
                playPauseButton.setActivated(true);
                // Fetches the player here in case initLayout has not set it yet.
                if (player == null) {
                    player = WaveTrackManager.getInstance();
                }
                // The panel is slid open only when it is not already shown, so later picks do not
                // animate it again.
                if (!songPanel.isShown()) {
                    slideOpen(songPanel);
                }
                player.playFileStream2(selectedPath);
                listener.onFilePlay(item);
                positionOverlay = (FrameLayout) findViewById(R.id.positionOverlayExplorer);
                PositionAnimator runtimeAnimator = new PositionAnimator();//the playFileStream2() is started just before this runnable is started...
                new Handler().post(runtimeAnimator);

            }
        });
    }

    /**
     * Gives each song a stable id equal to its index in the list passed in. If the same string
     * appears twice, both rows get the later index, because put overwrites the earlier entry.
     */
    class SongListAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> positions = new HashMap<String, Integer>();

        public SongListAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                positions.put(objects.get(i), i);
            }
        }
        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            return positions.get(item);
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Restarts the progress sweep. Any running animation is cleared first, so a new pick does not
     * overlap the previous sweep.
     */
    class PositionAnimator implements Runnable {
        private PositionAnimator() {
        }
        @Override
        public void run() {
            Log.i("FolderStructureView", "FolderStructureView positionAnimation() ");
            if(positionOverlay.getAnimation() != null){
                Log.i("FolderStructureView", "FolderStructureView positionAnimation() reset");
                try{
                    positionOverlay.clearAnimation();
                    }catch (Exception e){
                        e.printStackTrace();
                        Log.e("FolderStructureView", "FolderStructureView ERROR " +
                                "positionOverlay.getAnimation().cancel(); failed with Exception !");
                }
            }
            int lengthInMillis = player.getTrackLengthInMillis();
            // A track length of zero or less starts no sweep, which leaves the overlay where it
            // is.
            if (lengthInMillis > 0){
                positionOverlay.setX(0);//reset the overlay to the start position before every playback
                // Moves from 0 to 1 parent width horizontally with no vertical change. For
                // example, a 90000 ms track carries the overlay across the whole parent in 90 s,
                // reaching the halfway point at 45 s.
                TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                        0, TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0);
                animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
                animation.setDuration(lengthInMillis);
                animation.setAnimationListener(positionAnimationListener);
                Log.i("FolderStructureView", "FolderStructureView positionAnimation() positionOverlay width " + positionOverlay.getWidth());
                Log.i("FolderStructureView", "FolderStructureView positionAnimation() positionOverlay height " + positionOverlay.getHeight());
                Log.i("FolderStructureView", "FolderStructureView positionAnimation() positionOverlay getX() " + positionOverlay.getX());
                positionOverlay.startAnimation(animation);
            }
        }
    }

    /**
     * Only logs when a sweep ends; it does not change the play button's state.
     */
    Animation.AnimationListener positionAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {
        }
        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
        @Override
        public void onAnimationEnd(Animation arg0) {
            Log.i("FolderStructureView", "FolderStructureView positionAnimation() onAnimationEnd reset playButton");
        }
    };

    /**
     * Position of the last clicked song row, stored on each item click.
     */
    int selectedIndex =0;
    /**
     * Grows the view from zero height to its measured height. On the final frame it switches to
     * WRAP_CONTENT, so later content changes can still resize the view.
     */
    private static void slideOpen(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int height = view.getMeasuredHeight();

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At interpolatedTime 0.5, a view measured at 300 px is laid out 150 px high.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(height * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is the height in density-independent pixels, used as milliseconds; for
        // example, 240 px at density 2.0 runs for 120 ms.
        a.setDuration((int)(height / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    // Prepends the external storage root to a path built from the tree's current folder.
    private String resolveSongPath(String path) {
        Log.i("FolderStructureView", " findSongPath()");
        // No separator is added here, because a path built from currentFolder already begins with
        // '/'; that substring starts at the first '/'.
        String filenameDir = Environment.getExternalStorageDirectory().getPath() + path;
        Log.i("FolderStructureView", " findSongPath() return " + filenameDir);
        return filenameDir;
    }

    // Returns null for the "Music Files" node.
    public ArrayList<HashMap<String, String>> listSubfolders(String nodePath){
        ArrayList<HashMap<String, String>> result = null;
        Log.i("FolderStructureView", " ArrayList.getSingleItemNames()");
        char delChar='/';
        // The "Music Files" test ignores surrounding spaces. Any other path is cut the same way as
        // currentFolder, from its first '/' to just before its last character, and handed to
        // FindMp3Files.getSubfolder.
        if(!nodePath.trim().equals("Music Files")) {
            String sysPath = nodePath.substring(nodePath.indexOf(delChar), nodePath.length() - 1);
            FindMp3Files fileFinder;
            fileFinder = new FindMp3Files();
            result = fileFinder.getSubfolder(sysPath);

        }
        return result;
    }
}
