/*
 * Shows the .db3 files of the app's external files folder in a list and lets the user pick one to
 * open. onCreate logs the storage state and creates the folder if it is absent. It then wires the
 * list, fills it and wires the two buttons. A tap on a readable regular file stores its name in
 * selectedItemText and highlights the row. Load then checks that name, strips its ending, hands it
 * to UserStatus as the project name and finishes with RESULT_OK, while Cancel and Back both finish
 * with RESULT_CANCELED.
 */
package com.fenvatec.release.beta;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.UserStatus;
import unnamed.FileEntry;
import unnamed.FileListAdapter;
import unnamed.FileNameUtils;
import unnamed.FileExtensionFilter;

public class LoadFileSelectorActivity extends BaseActivity {

    private static String TAG = "LoadFileSelectorActivity";
    private ListView fileListView;
    private Button loadButton;
    private Button cancelButton;
    private FileListAdapter adapter;
    private File projectFolder;
    private Context context;
    private File targetFile;
    /**
     * Suffix passed to FileExtensionFilter.hasExtension; only entries it accepts appear in the
     * list.
     */
    private String fileExtension = new String(".db3");
    private Intent intent = getIntent();
    /**
     * Name of the last readable regular file tapped; it stays null until then, and a later tap on
     * a directory or an unreadable entry leaves the previous value in place.
     */
    private String selectedItemText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loaddialog);
        context = this;
        // The storage state is only logged; none of the three branches stops setup, so the list is
        // built even when storage is not mounted.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.i(TAG, "FileSelector -- getExternalStorageState = Mounted (OK)");
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Log.e("ERROR", "FileSelector -- getExternalStorageState = READ_ONLY !");

        } else {
            Log.e("ERROR", "FileSelector -- getExternalStorageState = NOT MOUNTED !");
        }
        // Private app folder on external storage; the listing and the tap handler both resolve
        // names against it.
        projectFolder = getExternalFilesDir(null);
        // A failed mkdir is only logged; listFiles on a missing folder then returns null and the
        // list stays empty.
        if (!projectFolder.exists()) {
            boolean fileExists = projectFolder.mkdir();
            if (!fileExists) {
                Log.e("ERROR", "FileSelector -- projectFolder.mkdir() failed");
            }
        }
        // setupFileList must run before populateFileList, which only attaches an adapter once
        // fileListView has been found.
        setupFileList();
        populateFileList();
        setupLoadButton();
        setupCancelButton();

    }

    private void setupFileList() {
        fileListView = (ListView) findViewById(R.id.loadfileList);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "LoadFileSelector --mFileListView.OnItemClickListener X");
                onFileItemSelected(parent, position);
            }
        });
    }

    /**
     * Builds one FileEntry per accepted entry, sorts them and installs a fresh adapter, replacing
     * any earlier one and its highlighted row.
     */
    private void populateFileList() {
        List<FileEntry> list = new ArrayList<FileEntry>();
        // listFiles returns null if the folder cannot be read or is not a directory; that case
        // yields an empty list.
        final File[] fileArray = projectFolder.listFiles();
        if (fileArray != null) {
            List<FileEntry> files = new ArrayList<FileEntry>();
            for (int i = 0; i < fileArray.length; i++) {
                File f = fileArray[i];
                Log.i(TAG, TAG + " FileSelector - " + f.getAbsolutePath());
                if (!FileExtensionFilter.hasExtension(f, fileExtension)) {
                    continue;
                }
                // Type 1 marks a directory and 2 a regular file; FileListAdapter receives this
                // code together with the name.
                int type = f.isDirectory() ? 1 : 2;
                files.add(new FileEntry(fileArray[i].getName(), type));
                Log.i(TAG, TAG + " FileSelector - " + i + " accepted: " + fileArray[i].getName());
            }
            list.addAll(files);
            // Sorting relies on FileEntry's natural ordering.
            Collections.sort(list);
        }
        if (fileListView != null) {
            adapter = new FileListAdapter(context, list);
            fileListView.setAdapter(adapter);
        }
        Log.i(TAG, TAG + " FileSelector -- makeList() OK!");

    }

    /**
     * Resolves the tapped name against projectFolder. An unreadable entry only shows a toast, a
     * readable regular file becomes the selection, and a readable directory changes nothing. In
     * all three cases the row is still highlighted, so the highlight can differ from
     * selectedItemText.
     */
    private void onFileItemSelected(AdapterView<?> parent, int position) {
        Log.i(TAG, TAG + " FileSelector -- onItemSelect");
        FileEntry fe = (FileEntry) parent.getItemAtPosition(position);
        String name = fe.getName();
        String path = (projectFolder.getAbsolutePath() + File.separator + name);
        File itemLocation = new File(path);
        Toast toast;
        if (!itemLocation.canRead()) {
            toast = Toast.makeText(context, "Access denied!!!", Toast.LENGTH_SHORT);
            toast.show();
        } else if (itemLocation.isFile()) {
            selectedItemText = name;
        }
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    private void setupLoadButton() {
        loadButton = (Button) findViewById(R.id.fileLoadButton);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, TAG + " setLoadButton().OnClick() checkFileName selectedItemText " + selectedItemText);
                // A null name, meaning nothing has been tapped yet, makes the click do nothing; an
                // empty name shows a dialog instead.
                if (isFileNameValid(selectedItemText)) {
                    // The path is rebuilt from getExternalFilesDir(null), the same call that set
                    // projectFolder.
                    String path = (getExternalFilesDir(null) + File.separator + selectedItemText);
                    targetFile = new File(path);
                    int errorMessageId = 0;
                    // Only an existing file without write permission is refused; a file that has
                    // vanished since the listing still passes. Example: a read-only entry sets
                    // errorMessageId to cannotSaveFileMessage, a centred toast appears and the
                    // activity stays open.
                    if (targetFile.exists() && !targetFile.canWrite()) {
                        errorMessageId = R.string.cannotSaveFileMessage;
                    }
                    if (errorMessageId != 0) {
                        Toast toast = Toast.makeText(context, errorMessageId, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Log.i(TAG, TAG + " setLoadButton().OnClick() Access granted: " + path + " ");
                        Log.i(TAG, TAG + " setLoadButton().OnClick() selectedItemText " + selectedItemText);
                        // strip the file ending
                        selectedItemText = FileNameUtils.cutFileEnding(selectedItemText);
                        Log.i(TAG, TAG + " setLoadButton().OnClick() selectedItemText without Ending  " + selectedItemText);
                        // The project name without its ending is the only data handed on; the
                        // result itself carries the intent field and adds no extras.
                        UserStatus.getInstance().setProjectName(selectedItemText);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    private void setupCancelButton() {
        cancelButton = (Button) findViewById(R.id.fileCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like Cancel and returns RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Returns true only for a non-empty name. In the empty case it also raises an information
     * dialog whose neutral OK button just dismisses it.
     */
    boolean isFileNameValid(String fileNameString) {
        if (fileNameString == null) {
            // nothing selected
            return false;
        } else if (fileNameString.length() == 0) {
            // empty name: ask the user to pick a file first
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.information);
            builder.setMessage(R.string.fileNameFirstMessage);
            builder.setNeutralButton(R.string.okButtonText, null);
            builder.show();
        } else {
            return true;
        }
        return false;
    }

}
