package com.tordafen;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists a folder under the external storage for the import tree: each visible subfolder as an
 * entry {"folder_name": name}, each .mp3 file as an entry {"songPath": file name}, sorted by name.
 */
public class FindMp3Files {

    public FindMp3Files() {
    }

    /** The folders and MP3 files at the top of the external storage. */
    public ArrayList<HashMap<String, String>> getPlayList() {
        return getSubfolder("");
    }

    /** relPath is "" or "/A/B", relative to the external storage directory; never returns null. */
    public ArrayList<HashMap<String, String>> getSubfolder(String relPath) {
        Log.i("FindMp3Files", "FindMp3Files getSubfolder() " + relPath);
        ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
        File[] files = new File(Environment.getExternalStorageDirectory().getPath() + relPath).listFiles();
        if (files == null) {
            return entries;
        }
        Arrays.sort(files);
        for (File file : files) {
            HashMap<String, String> entry = new HashMap<String, String>();
            if (file.isHidden()) {
                continue;
            } else if (file.isDirectory()) {
                entry.put("folder_name", file.getName());
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3")) {
                entry.put("songPath", file.getName());
            } else {
                continue;
            }
            entries.add(entry);
        }
        return entries;
    }
}
