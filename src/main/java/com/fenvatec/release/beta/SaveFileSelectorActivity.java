/*
 * Chooses a name for saving the current project in the app's external files folder, offering a
 * list of existing .db3 files, a text field and speech input that fills the field. Tapping a
 * listed file copies its name into the field. Save then reads the field and takes one of three
 * paths: an empty field becomes a date-based unique name, a name matching an existing file needs
 * confirmation in a dialog, and any other name has its ending stripped and is made unique if a
 * bare file of that name exists. Each path that goes ahead ends in saveAndFinish, which sets the
 * project name on UserStatus and returns RESULT_OK; Cancel and Back return RESULT_CANCELED.
 */
package com.fenvatec.release.beta;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;
import unnamed.FileEntry;
import unnamed.FileListAdapter;
import unnamed.FileExtensionFilter;

public class SaveFileSelectorActivity extends BaseActivity  {

    private ListView fileListView;
    private Button saveButton;
    private Button cancelButton;
    private Button voiceButton;
    private PlaybackStatus playerState;
    private File projectFolder;
    private Context context;
    private final String TAG = "SaveFileSelectorAct";
    /**
     * Set by the override dialog's buttons: true on OK, false on Cancel.
     */
    private boolean overrideConfirmed;
    /**
     * Suffix used for the listing, for the existence check with an added ending and for stripping
     * endings from names.
     */
    String fileExtension = new String(".db3");
    String defaultExtension = ".db3";
    /**
     * Current candidate name, written by list taps, speech results and the Save handler, and
     * passed to UserStatus by saveAndFinish.
     */
    String selectedFileName = null;
    String selectedFilePath = null;
    File selectedFile = null;
    private Intent intent = getIntent();
    private final Runnable noOpTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SaveFileSelector", "FileSelector -- onCreate ");
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.savedialog);
        playerState = PlaybackStatus.getInstance();
        context = this;
        String state = Environment.getExternalStorageState();
        // The storage state is only logged; setup continues regardless.
        Log.i("Check", "FileSelector -- getExternalStorageState SD Card is there?= " + Environment.getExternalStorageState().equals("mounted"));
        projectFolder = getExternalFilesDir(null);
        boolean created = true;
        // created stays true when the folder already exists, so the error log only fires when
        // mkdir fails.
        if (!projectFolder.exists()) {
            Log.i("Check", "FileSelector -- projectFolder is created! ");
            created = projectFolder.mkdir();
        } else {
            Log.i("Check", "FileSelector -- projectFolder exists! ");
        }
        if (created) {
            Log.i("Check", "FileSelector -- projectFolder == success!");

        } else {
            Log.e("ERROR", "FileSelector -- projectFolder.mkdir() failed");
        }

        // setupFileList must come first, since populateFileList skips the adapter while
        // fileListView is null.
        setupFileList();
        populateFileList();

        setupSaveButton();
        setupCancelButton();
        setupVoiceButton();
    }

    private void setupVoiceButton() {
        voiceButton = findViewById(R.id.voiceRecognition);
        // Uses the typeface held statically by FullscreenActivity.
        voiceButton.setTypeface(FullscreenActivity.typefaceLight);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceRecognition();
            }
        });
    }

    /**
     * Launches the platform speech recognizer for free-form text with request code 999, which
     * onActivityResult matches. If no activity handles that intent, it opens a store page through
     * ACTION_VIEW instead, and the field is not filled.
     */
    private void startVoiceRecognition() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
            startActivityForResult(intent, 999);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://market.android.com/details?id=com.google.android.voicesearch")));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // pick the recognition result with the highest confidence
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Confidence scores are optional; when they are absent the first result is taken.
            float[] scores = data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
            int pos = 0;
            if (scores != null) {
                float scoreMax = 0;
                for (int i = 0; i < result.size(); i++) {
                    float score = 0;
                    Log.i("SaveFileSelector", " VoiceRecognition " + i + " results: " + result.get(i) + " confidence : " + scores[i]);
                    // Because of >=, ties go to the later result. Example: scores 0.4, 0.9, 0.9
                    // give pos 2, and scores that are all 0 give the last index.
                    if (scores[i] >= scoreMax) {
                        score = scores[i];
                        pos = i;
                        scoreMax = score;
                    }
                }
            }
            String s = result.get(pos);
            Log.i("SaveFileSelector", " VoiceRecognition results: " + result);
            // The spoken text goes into the field unchanged; Save reads the field again, so the
            // user can edit the text first.
            selectedFileName = s;
            EditText e = findViewById(R.id.fileName);
            e.setText(selectedFileName);

        } else {
            // Logged for any other request code or a cancelled recognition; the field is left as
            // it was.
            Log.e("SaveFileSelector", "SaveFileSelectorVoiceRecognition ERROR in: onActivityResult() ");
        }
        // super is called in both branches, after the result has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupFileList() {
        fileListView = (ListView) findViewById(R.id.savefileList);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileItemSelected(parent, position);
            }
        });
    }


    /**
     * Lists the entries FileExtensionFilter accepts, typed 1 for a directory and 2 for a file, and
     * sorts them by FileEntry's ordering. A null listing yields an empty list. The adapter is
     * local, so nothing here tracks a highlighted row.
     */
    private void populateFileList() {
        List<FileEntry> list = new ArrayList<FileEntry>();
        final File[] fileArray = projectFolder.listFiles();
        if (fileArray != null) {
            List<FileEntry> files = new ArrayList<FileEntry>();
            for (int i = 0; i < fileArray.length; i++) {
                File f = fileArray[i];
                if (!FileExtensionFilter.hasExtension(f, fileExtension)) {
                    continue;
                }
                int type = f.isDirectory() ? 1 : 2;
                files.add(new FileEntry(fileArray[i].getName(), type));
            }
            list.addAll(files);
            Collections.sort(list);
        }
        if (fileListView != null) {
            Log.i("SaveFileSelector", "SaveFileSelector set FileListAdapter");
            FileListAdapter adapter = new FileListAdapter(context, list);
            fileListView.setAdapter(adapter);
        }
    }

    /**
     * Updates the name, path and File fields for any tapped row, but writes to the text field only
     * for a readable regular file. An unreadable entry shows a toast, and a readable directory
     * leaves the field unchanged.
     */
    private void onFileItemSelected(AdapterView<?> parent, int position) {
        Log.i("SaveFileSelector", "SaveFileSelector onItemSelect() position " + position);
        FileEntry fe = (FileEntry) parent.getItemAtPosition(position);
        selectedFileName = fe.getName();
        Log.i("SaveFileSelector", "SaveFileSelector onItemSelect() selectedItemText " + selectedFileName);
        selectedFilePath = (projectFolder.getAbsolutePath() + File.separator + selectedFileName);
        Log.i("SaveFileSelector", "SaveFileSelector onItemSelect() selectedItemText " + selectedFileName);
        selectedFile = new File(selectedFilePath);
        Log.i("SaveFileSelector", "SaveFileSelector onItemSelect() itemLocation " + selectedFile);
        Toast toast;
        if (!selectedFile.canRead()) {
            toast = Toast.makeText(context, "Access denied!!!", Toast.LENGTH_SHORT);
            toast.show();
        } else if (selectedFile.isFile()) {
            ((EditText) findViewById(R.id.fileName)).setText(selectedFileName);
        }
    }

    private void setupSaveButton() {
        saveButton = (Button) findViewById(R.id.fileSaveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is used untrimmed, so a name made only of spaces counts as
                // non-empty.
                selectedFileName = getEnteredFileName();

                Log.i("SaveFileSelector", "SaveFileSelector selectedItemText: " + selectedFileName);
                if (selectedFileName.length() == 0) {
                    // The pattern gives year-month-day. makeUniqueFileName then appends -1, -2 and
                    // so on, so an empty field never reuses an existing dated name.
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
                    selectedFileName = makeUniqueFileName(date);
                    saveAndFinish();

                } else if (fileExists(selectedFileName) || fileExists(selectedFileName + fileExtension)) {
                    // Reached when the typed name matches a listed file either exactly or once
                    // .db3 is added, for example song typed while song.db3 is present. Nothing is
                    // saved until the user answers.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.title);
                    builder.setMessage(R.string.dialog_doublecheck_override);
                    builder.setPositiveButton(R.string.okButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    overrideConfirmed = true;
                                    // OK strips the ending and saves under that same name, so the
                                    // existing project name is used again.
                                    cutFileEnding();
                                    saveAndFinish();
                                    dialog.cancel();
                                }
                            });

                    builder.setNegativeButton(R.string.cancelButtonText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    overrideConfirmed = false;
                                    dialog.cancel();
                                }
                            });
                    builder.show();

                } else {
                    // Stripping cuts at the last .db3 and drops everything after it, and repeats
                    // until none is left.
                    cutFileEnding();
                    // check if there is already a save file with the same name
                    if (fileExists(selectedFileName)) {
                        // Only a bare name can clash here, since both the typed and the extended
                        // names were already absent. Example: a.db3 typed with only a file named a
                        // present: neither a.db3 nor a.db3.db3 exists, stripping gives a, that
                        // matches, and the name becomes a-1 or the next free number.
                        selectedFileName = makeUniqueFileName(selectedFileName);
                        saveAndFinish();
                    } else {
                        saveAndFinish();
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
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    public String getEnteredFileName() {
        EditText e = (EditText) findViewById(R.id.fileName);
        String enteredFileName = e.getText().toString();

        return enteredFileName;
    }

    /**
     * Lists the folder once, then tries beatFileName-1.db3, beatFileName-2.db3 and so on against
     * every listed name until one is free. It returns that name with its ending stripped. Example:
     * with a-1.db3 and a-2.db3 present, both are taken and a-3 is returned.
     */
    private String makeUniqueFileName(String beatFileName) {
        Log.i(TAG, TAG +" fileNameCheckPlus1()  " + beatFileName);
        File f = projectFolder;
        File[] documentFiles = f.listFiles();
        int number = 1;
        boolean noFileWithSameName = false;
        String checkName = beatFileName;
        // append -1, -2, ... until no project file has that name
        while (noFileWithSameName == false) {
            checkName = beatFileName + "-" + number + fileExtension;
            Log.i(TAG, TAG +" fileNameCheckPlus1()  check name: " + checkName);
            noFileWithSameName = true;
            // With a null listing the first candidate is accepted at once, because the flag is
            // only cleared inside this block.
            if (documentFiles != null) {
                for (int i = 0; i < documentFiles.length; i++) {
                    String documentFileName = documentFiles[i].getName();
                    if (documentFileName.equals(checkName)) {
                        noFileWithSameName = false;
                        Log.i(TAG, TAG +" fileNameCheckPlus1()  noFileWithSameName " + i + " = " + documentFiles[i].getName() + " name NOT free!!!");
                    }
                }
                // The counter advances after every checked candidate, so when the loop ends number
                // is already one past the number in checkName.
                number = number + 1;
            }
        }
        // cut ending
        int i = checkName.lastIndexOf(fileExtension);
        Log.i(TAG, TAG +" fileNameCheckPlus1() cutFileEnding: " + i);
        // Removes .db3 occurrences from the end backwards, cutting everything after each one:
        // x.db3y.db3 becomes x.db3y and then x.
        while (i != -1) {
            Log.i(TAG, TAG +" fileNameCheckPlus1() beatFileName: " + checkName);
            checkName = checkName.substring(0, i);
            i = checkName.lastIndexOf(fileExtension);
            Log.i(TAG, TAG +" fileNameCheckPlus1 cutFileEnding: " + i);
        }
        return checkName;
    }


    /**
     * Exact, case-sensitive match against a fresh listing of projectFolder. The whole listing is
     * scanned even after a hit, and a null listing counts as not found.
     */
    private boolean fileExists(String fileName) {
        boolean found = false;
        final File[] fileArray = projectFolder.listFiles();
        if (fileArray != null) {
            for (int i = 0; i < fileArray.length; i++) {
                Log.i("SaveFileSelector", "SaveFileSelector doubleCheckOverride() " + i + " = " + fileArray[i].getName());
                if (fileArray[i].getName().equals(fileName)) {
                    Log.i("SaveFileSelector", "SaveFileSelector doubleCheckOverride() " + i + " = " + fileArray[i].getName() + " == text !!!!!");
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Truncates selectedFileName at the last .db3 occurrence, dropping anything after it, and
     * repeats until none is left, so a.db3b becomes a. It always returns true.
     */
    private boolean cutFileEnding() {
        Log.i("SaveFileSelector", " SaveFileSelector CutFileEnding()  ");
        // cut ending
        int i = selectedFileName.lastIndexOf(fileExtension);
        Log.i("SaveFileSelector", "SaveFileSelector cutFileEnding: " + i);
        while (i != -1) {
            Log.i("SaveFileSelector", "SaveFileSelector selectedItemText: " + selectedFileName);
            selectedFileName = selectedFileName.substring(0, i);
            i = selectedFileName.lastIndexOf(fileExtension);
            Log.i("SaveFileSelector", "SaveFileSelector cutFileEnding: " + i);
        }
        return true;
    }

    /**
     * Stores the name without its ending as the project name, then logs the database path
     * UserStatus reports after the name is set. The result intent carries no extras.
     */
    private void saveAndFinish() {
        UserStatus.getInstance().setProjectName(selectedFileName);
        setResult(RESULT_OK, intent);
        Log.i("SaveFileSelector", "OK -set FullscreenActivity.fileNamePath= " + UserStatus.getInstance().getDbPath());
        finish();
    }


}
