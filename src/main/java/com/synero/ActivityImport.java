/*
 * Runs a screen where the user browses folders for an audio file, has the shared WaveTrackManager
 * convert it, sees its waveform, marks a loop area with cut wheels and saves that area as a new
 * file. The activity is the listener for the folder view, the record view, the wheel view and the
 * audio engine, and they report back through the public on* methods. The main path is
 * onFileChosen, then onConvertedToAudioTrack or onViewReadyForCalcStream (both start the waveform
 * calculation), then onVisualizerComplete, the wheel callbacks, onFineCutOK and finally
 * onFileSaved. The field viewState records which panel is showing, and onResume and onBackPressed
 * both branch on it. The cut wheels are a paid feature, unlocked through PlayBillingHelper, whose
 * result comes back in onActivityResult.
 */
package com.synero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatec.release.beta.R;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.BillingResponses;
import unnamed.CrashReporter;
import unnamed.DebugLog;
import unnamed.HelpDialog;
import unnamed.ManagedAlertDialog;
import unnamed.PlayBillingHelper;
import unnamed.PurchaseData;
import unnamed.PurchaseParseException;
import unnamed.TutorialOverlay;
import unnamed.UserStatus;
import unnamed.WaveTrackManager;

/**
 * Callbacks from the child views and the audio engine arrive on the public methods below. The
 * views are looked up by id, so each one is only reachable after setContentView has run in
 * onCreate.
 */
public class ActivityImport extends BaseActivity {

    /**
     * Bound in onResume rather than onCreate, so they stay null until the first resume.
     */
    private ViewFolderStructure folderView;
    private ViewRecordFile recordView;
    private TutorialOverlay tutorialOverlay;
    private Context context;
    private View contentView;
    /**
     * Set to 0 while the folder browser is showing and to 1 while the record panel is showing. It
     * starts at 0, so the first onResume opens the browser. It is also tested against 2, but no
     * code in this file assigns that value.
     */
    private int viewState;

    private PlayBillingHelper billingHelper;
    /**
     * Held in a field so the REPORT button's click handler, which runs after the catch block has
     * ended, can still pass the exception to the crash report.
     */
    private PurchaseParseException lastPurchaseException;
    /**
     * When run, it resets the title to the default string by passing null to setTitleText.
     */
    private Runnable titleRunnable;
    private TextView titleView;

    private WaveTrackManager audioEngine;
    /**
     * The size of the waveform area as reported by onViewReadyForCalcStream. It stays 0 until that
     * call, and onConvertedToAudioTrack reads a zero width as "view not measured yet".
     */
    private int calcWidth, calcHeight;
    /**
     * Static fields, so the typefaces outlive this instance. Each call to loadFonts replaces all
     * four.
     */
    public static Typeface typefaceTitle, typefaceSymbol, typefaceOther, typefaceSymbolExtra;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ActivityImport", " onCreate()");
        DebugLog.log("ActivityImport onCreate() ");
        // The full-screen flag and the no-title feature must both be requested before
        // setContentView, because Android rejects requestWindowFeature once content has been
        // added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;
        setContentView(R.layout.activity_import);
        // This root view is later handed to each new TutorialOverlay as its parent.
        contentView = this.findViewById(R.id.activity);

        Log.i("ActivityImport", " onCreate() 2");

        titleRunnable = new Runnable() {
            @Override
            public void run() {
                setTitleText(null, false);
            }
        };
    }


    /**
     * Reads four font files from the APK assets. It is called from onResume, so the fonts are
     * created again on every resume.
     */
    private void loadFonts() {
        typefaceTitle = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        typefaceSymbol = Typeface.createFromAsset(getAssets(), "vloopersymbol_version04.ttf");
        typefaceSymbolExtra = Typeface.createFromAsset(getAssets(), "vloopersymbol_zusatz04.ttf");
        typefaceOther = Typeface.createFromAsset(getAssets(), "font3933.ttf");
    }

    @Override
    public void onResume() {
        Log.i("ActivityImport", " onResume()");
        DebugLog.log("ActivityImport onResume() ");

        // Views and listeners are rebound on every resume. This also registers this activity again
        // with the WaveTrackManager singleton each time it returns to the foreground.
        TextView titleLeft = (TextView) findViewById(R.id.titleleft);

        loadFonts();

        titleLeft.setTypeface(typefaceSymbol);

        titleLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("ActivityImport", "ActivityImport titleleft.onClick() ");
                // The left title glyph acts as a back button and follows the same viewState logic
                // as the hardware back key.
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(typefaceTitle);

        folderView = (ViewFolderStructure) findViewById(R.id.rootViewExplorer);
        folderView.setListener(this);

        recordView = (ViewRecordFile) findViewById(R.id.rootViewRecord);
        recordView.setListener(this);

        audioEngine = WaveTrackManager.getInstance();
        audioEngine.setListener(this);

        // Restores whichever panel was showing before the pause. Only the browser branch calls
        // initLayout again; the record panel is shown without being reinitialised, and state 2
        // does nothing.
        if (this.viewState == 0) {
            showViewExplorer();
            folderView.initLayout();
        } else if (this.viewState == 1) {
            showViewRecordFile();
        } else if (this.viewState == 2) {

        }

        super.onResume();

    }

    /**
     * Shows the browser and hides the record panel. If it is leaving the record panel (state 1),
     * it first clears the engine's conversion state. The state check must read the old viewState
     * before it is set to 0 further down.
     */
    private void showViewExplorer() {

        Log.i("ActivityImport", " initViewExplorer() ");
        folderView.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.INVISIBLE);

        setTitleText(getResources().getString(R.string.title_import), false);

        if (this.viewState == 1) {
            Log.i("ActivityImport", " initViewExplorer()  clear Views ");
            audioEngine.clearVariables2();
        }
        this.viewState = 0;

        UserStatus userStatus = UserStatus.getInstance();
        // The welcome dialog appears only once. The first-run flag is cleared right after show(),
        // so the user does not need to dismiss the dialog for it to count as seen.
        if (userStatus.isFirstrunImportActivity()) {
            DebugLog.logFlag("FirstRunOfImportActivity", true);

            ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
            myDialog.setTitle("Sample Recorder");
            myDialog.setMessage("Welcome to our NEW premium Feature! Record Beat Samples from your MP3-Files!");
            myDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Explore", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            myDialog.setCanceledOnTouchOutside(true);
            myDialog.show();

            DebugLog.log(" ActivityImport onCreate() first open!");
            userStatus.setFirstrunImportActivity(false);
        } else {
            DebugLog.logFlag("FirstRunOfImportActivity", false);
        }
        // A new overlay is created on every call. The banner ad appears only for users with
        // neither the full version nor ad removal, and only while Wi-Fi is connected.
        tutorialOverlay = new TutorialOverlay(context, contentView);
        boolean fullVersion = userStatus.isFullVersion();
        boolean adFree = userStatus.isRemoveAds();

        if (!fullVersion && !adFree && isWifiConnected()) {
            tutorialOverlay.showBannerAd();
        }
    }

    /**
     * Called with the name of the file being previewed. Passing true makes the title scroll as a
     * marquee, so long names can be read in full.
     */
    public void onFilePlay(String fn) {
        Log.i("ActivityImport", "ActivityImport notifyOfFilePlay() finalpath " + fn);
        setTitleText(fn, true);

        UserStatus userStatus = UserStatus.getInstance();
        // The help dialog is built only while the isSymbolsExtraExplorer flag is set. Tapping the
        // dialog clears the flag, so later previews skip it.
        if (userStatus.isSymbolsExtraExplorer()) {
            final HelpDialog helpDialog = new HelpDialog(context, R.drawable.help_17);
            LinearLayout dismissLayout = (LinearLayout) helpDialog.findViewById(R.id.dialogLayout);
            dismissLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.close();
                    UserStatus userStatus = UserStatus.getInstance();
                    userStatus.setSymbolsExtraExplorer(false);
                }
            });
        }
    }


    public void onFileChosen(String finalpath) {
        Log.i("ActivityImport", "ActivityImport notifyOfFileChosen() finalpath " + finalpath);

        // 600000 ms is the 10-minute limit. The message divides by 1000 using integer division, so
        // a duration of 754321 ms is shown as "754s".
        if (audioEngine.getStreamDuration() > 600000) { // 10 Mins
            Log.e("ActivityImport", "ActivityImport notifyOfFileChosen() StreamFile seems to be too big " + audioEngine.getStreamDuration());

            ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
            myDialog.setTitle("SORRY");
            myDialog.setMessage("THIS FILE IS TOO BIG TO CONVERT! " + (audioEngine.getStreamDuration() / 1000) + "s");

            myDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            myDialog.show();
        } else {

            // Switches to the record panel, stops the preview stream, and then asks the engine to
            // convert the chosen path with this activity as the callback target. The outcome
            // arrives in onConvertedToAudioTrack.
            showViewRecordFile();

            Log.i("ActivityImport", "ActivityImport notifyOfFileChosen() stop MP  ");
            audioEngine.stopPlayingStream2();

            audioEngine.initRecorder2(finalpath, this);


            UserStatus userStatus = UserStatus.getInstance();
            boolean fullVersion = userStatus.isFullVersion();
            boolean adFree = userStatus.isRemoveAds();
            if (!fullVersion && !adFree && isWifiConnected()) {
                tutorialOverlay.showBannerAd();
            }
        }
    }

    /**
     * Raises the usage counter each time it runs, including when onResume restores this panel.
     * Premium users get the cut wheels; everyone else gets a tap handler on add_new_feature that
     * opens the purchase prompt.
     */
    private void showViewRecordFile() {

        Log.i("ActivityImport", " initViewRecordFile() ");

        folderView.setVisibility(View.INVISIBLE);
        recordView.setVisibility(View.VISIBLE);

        UserStatus userStatus = UserStatus.getInstance();
        userStatus.setTimesUsedRecordFileView(userStatus.getTimesUsedRecordFileView() + 1);

        if (userStatus.isPremiumFeature1()) {

            showWheelView();
        } else {
            TextView addNewFeature = (TextView) findViewById(R.id.add_new_feature);
            addNewFeature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("ActivityImport", "ActivityImport add_new_feature.OnClick()  ");
                    showProFeaturePrompt();
                }
            });
        }

        setTitleText(getResources().getString(R.string.title_import_record), false);

        // Leaving state 2 also clears the engine and the views left from a previous cut. viewState
        // is then set to 1 afterwards, so the check sees the old value.
        if (this.viewState == 2) {
            Log.i("ActivityImport", " initViewRecordFile()  clear Views ");
            audioEngine.clearVariables2();
            recordView.clearViewsAfterCut();
        }
        this.viewState = 1;
    }

    /**
     * The waveform needs both a finished conversion and a measured view, and either this method or
     * onViewReadyForCalcStream can start it. This method starts it only if a non-zero width has
     * already been stored.
     */
    public void onConvertedToAudioTrack(boolean success) {
        Log.i("ActivityImport", "ActivityImport notifyOfConvertedToAudioTrack()  ");


        if (success) {
            recordView.setListener(this);
            recordView.initLayout();

            Log.i("ActivityImport", "ActivityImport notifyOfConvertedToAudioTrack() start calcBitmap ? ");


            if (recordView != null && calcWidth != 0) {
                Log.i("ActivityImport", "ActivityImport notifyOfConvertedToAudioTrack() start calcBitmap --> start ");
                audioEngine.startCalcStream2(calcWidth, calcHeight);

            } else {
                Log.e("ActivityImport", "ActivityImport notifyOfConvertedToAudioTrack() do NOT calcBitmap  ");
            }

        } else {

            Toast.makeText(context, "Conversion FAILED", Toast.LENGTH_SHORT).show();

            Runnable finishTask = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            // On failure the activity finishes 2000 ms after the toast is posted. The no-argument
            // Handler binds to the calling thread's Looper, so this call needs a thread that has
            // one, such as the UI thread.
            new Handler().postDelayed(finishTask, 2000);

        }
    }

    /**
     * Stores the measured size so that a later onConvertedToAudioTrack can start the calculation
     * with it. It also starts the calculation itself whenever recordView is set.
     */
    public void onViewReadyForCalcStream(int cW, int cH) {

        Log.i("ActivityImport", "ActivityImport notifyOfViewReadyForCalcStream() start calcBitmap ?? ");
        calcWidth = cW;
        calcHeight = cH;

        if (recordView != null) {
            Log.i("ActivityImport", "ActivityImport notifyOfViewReadyForCalcStream() start calcBitmap --> start ");
            setTitleText(getResources().getString(R.string.title_import_record), false);


            audioEngine.startCalcStream2(cW, cH);
        } else {
            Log.e("ActivityImport", "ActivityImport notifyOfViewReadyForCalcStream() do NOT start calcBitmap  ");
        }
    }

    /**
     * Receives the finished waveform image and passes it to the record panel for display.
     */
    public void onVisualizerComplete(Bitmap bitmap) {
        Log.i("ActivityImport", "ActivityImport notifyOfVisualizerComplete()  ");

        if (recordView != null) {
            recordView.setBitmap(bitmap);
        }
    }

    public void onNotified() {

    }

    public void onRecordedArea() {
        Log.i("ActivityImport", "ActivityImport notifyOfRecordedArea()  ");
        setTitleText("LOOP AREA", false);
    }

    /**
     * The prompt cannot be closed by touching outside it, so the user must choose DOWNLOAD, which
     * starts checkProFeatures3, or the decline button.
     */
    public void showProFeaturePrompt() {
        ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
        myDialog.setTitle("PRO FEATURE");
        myDialog.setMessage("please visit Google play to download this feature!");

        myDialog.setButton(AlertDialog.BUTTON_POSITIVE, "DOWNLOAD", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                checkProFeatures3();
                di.dismiss();
            }
        });

        myDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.noThanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
    }

    /**
     * Debuggable builds are refused. When a network is online, the billing helper is created once
     * and then reused on later calls, and startPurchase(2) launches the purchase flow, whose
     * result returns in onActivityResult. With no network, only an information dialog appears.
     */
    public void checkProFeatures3() {

        Log.i("ActivityImport", "ActivityImport checkProFeatures()  ");
        int flags = getApplicationInfo().flags;
        boolean DEBUGGABLE = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        if (DEBUGGABLE == true) {
            Log.i("ActivityImport", "ActivityImport checkProFeatures() isDebuggable!");
            ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
            myDialog.setTitle("Sorry!");
            myDialog.setMessage("this is not posible when Debuggable!");
            myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.show();
        } else if (isOnline()) {
            Log.i("ActivityImport", "ActivityImport checkProFeatures() is Online!");

            if (billingHelper == null) {
                billingHelper = new PlayBillingHelper(this);
            }
            billingHelper.createLicenceKey2();
            billingHelper.startPurchase(2);

        } else {
            Log.i("ActivityImport", "ActivityImport checkProFeatures() is NOT Online!");
            ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
            myDialog.setTitle("Sorry!");
            myDialog.setMessage("There seems to be no Internet Connection!");
            myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            myDialog.show();
        }
    }

    /**
     * Accepts any active, connected network. Purchases use this check, while ads use the stricter
     * Wi-Fi-only isWifiConnected.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Hides the purchase panel, shows the wheel container and wires the wheels to this activity.
     * It runs both when the feature is already owned and right after a successful purchase.
     */
    public void showWheelView() {

        Log.i("ActivityImport", "ActivityImport showWheelView()  ");

        RelativeLayout getProFeature = (RelativeLayout) findViewById(R.id.getProFeature);
        getProFeature.setVisibility(View.GONE);
        FrameLayout wheelViews = (FrameLayout) findViewById(R.id.wheelViews);
        wheelViews.setVisibility(View.VISIBLE);

        ViewCutWheels rootViewWheels = (ViewCutWheels) findViewById(R.id.rootViewWheels);
        rootViewWheels.setListener(this);
        rootViewWheels.activateWheels();
    }

    /**
     * Each wheel movement redraws the loop area in the record panel.
     */
    public void onWheelChange() {

        Log.i("ActivityImport", "ActivityImport notifyOfWheelChange()  ");
        recordView.updateAreaView();

    }

    public void onWheelEnd() {
        // Releasing the wheels tells the record panel that recording has stopped.
        recordView.recordingStopped();
    }

    /**
     * Asks the engine to cut the marked area out to a new file. The result arrives in onFileSaved.
     */
    public void onFineCutOK() {

        Log.i("ActivityImport", "ActivityImport notifyOfFineCutOK()  ");


        audioEngine.splitFile2();

    }

    /**
     * On success, two dialogs appear in sequence. The second asks whether to return to the beat
     * maker: OK finishes with RESULT_OK and an empty Intent, while declining keeps the screen
     * open. On failure, the user can send a device report by email.
     */
    public void onFileSaved(boolean success) {

        Log.i("ActivityImport", "ActivityImport notifyOfFileSaved() " + success);


        if (success) {


            ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
            myDialog.setTitle("FILE SAVED");
            myDialog.setMessage(" Loop File saved as: " + audioEngine.getNameOfTrimmedFile2());

            myDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();

                    // The second dialog is built inside the first one's click handler, so it
                    // appears only after the saved file name has been acknowledged.
                    ManagedAlertDialog myDialog2 = new ManagedAlertDialog(context);
                    myDialog2.setTitle("Return to Beat Maker?");
                    myDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();

                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    myDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.noThanks), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                        }
                    });
                    myDialog2.show();
                }
            });
            myDialog.show();
        } else {

            Toast.makeText(context, "FILE ERROR", Toast.LENGTH_SHORT).show();

            ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
            myDialog.setTitle("FILE COULD NOT BE SAVED");
            myDialog.setMessage("Do You report this issue?");

            myDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.report), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();

                    CrashReporter.buildDeviceReport();
                    CrashReporter.sendEmailReport(context);
                }
            });
            myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                }
            });
            myDialog.show();

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("ActivityImport", "ActivityImport onWindowFocusChanged() is called");

        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * getNetworkInfo returns null for a network type the device does not support, so that case
     * counts as "not connected".
     */
    public boolean isWifiConnected() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Listeners are removed before the engine is stopped and destroyed, so any callbacks from the
     * engine after that point no longer reach this activity.
     */
    @Override
    public void onDestroy() {
        Log.i("ActivityImport", "ActivityImport onDestroy() ");

        folderView.clearListener();
        recordView.clearListener();

        audioEngine.stopTrack(false);
        audioEngine.clearListener();
        audioEngine.destroy();
        recordView.destroy();
        if (tutorialOverlay != null) {
            tutorialOverlay.release();
            tutorialOverlay = null;
        }

        // delete the temporary files left over from the conversion
        final String tempPath = Environment.getExternalStorageDirectory() + File.separator + "tempFiles";
        File tempDir = new File(tempPath);
        // listFiles returns null when the directory is missing or cannot be read, which is why
        // there is a null check. Only regular files are deleted, not subdirectories, and each file
        // has its own try block, so one failed deletion does not stop the rest.
        File[] dirFiles = tempDir.listFiles();
        if (dirFiles != null) {
            for (int j = 0; j < dirFiles.length; j++) {
                try {
                    if (dirFiles[j] != null && dirFiles[j].isFile()) {
                        boolean isDeleted;
                        Log.v("ActivityImport", "ActivityImport onDestroy() delete tempFiles " + dirFiles[j].getAbsolutePath());
                        isDeleted = dirFiles[j].delete();
                        Log.v("ActivityImport", "ActivityImport onDestroy() delete tempFiles finished " + isDeleted);
                    }
                } catch (Exception e1) {
                    Log.e("ActivityImport", "ActivityImport onDestroy() delete TempFile failed with Exception " + e1);
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.i("ActivityImport", "ActivityImport onBackPressed() ");

        Log.i("ActivityImport", "ActivityImport onBackPressed() visibleView " + this.viewState);


        // From the record panel, back stops playback and returns to the browser. From the browser,
        // or any other state, the default back behaviour finishes the activity.
        if (this.viewState == 1) {
            audioEngine.stopTrack(false);
            showViewExplorer();
            if (recordView != null) {
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise,
     * so callers on any thread can use this method. A null text restores the default title. A
     * marquee only scrolls while the TextView is selected, which is why setSelected(true) goes
     * with it.
     */
    private void setTitleText(final String text, final boolean speed) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {

                if (text == null) {
                    titleView.setText(R.string.title);
                } else if (speed) {
                    titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    titleView.setSelected(true);
                    titleView.setText(text);
                } else {
                    titleView.setEllipsize(null);
                    titleView.setText(text);
                }
            }
        });
    }

    public void onRecordAreaConfirmed() {
        // Enables the play button once the loop area has been confirmed.
        recordView.activatePlayButton(true);
    }

    /**
     * The result is processed only when a billing helper exists and handleActivityResult accepts
     * it, and only for request code 10001. With RESULT_OK, the premium flag is set and the wheels
     * are shown before the purchase JSON is parsed, so a parse error still leaves the feature
     * unlocked and only triggers the report dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.i("ActivityImport", "ActivityImport  onActivityResult() is called ...requestCode: " + requestCode);
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.i("ActivityImport", "ActivityImport  onActivityResult() mIabHelper was not in Use!");
        } else {
            Log.i("ActivityImport", "ActivityImport onActivityResult ............. Return from InApp billing " + "requestCode: " + requestCode);
            Log.i("ActivityImport", "ActivityImport onActivityResult ............. mIabHelper ResponseDescription: " + BillingResponses.describe(resultCode));

            if (requestCode == 10001) {

                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String jsonPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        UserStatus userStatus = UserStatus.getInstance();

                        userStatus.setPremiumFeature1(true);
                        showWheelView();

                        PurchaseData purchase = new PurchaseData(jsonPurchaseData);
                        String productId = purchase.getString("productId");
                        Log.i("ActivityImport", "ActivityImport onActivityResult ............. Returned from InApp billing SKU: " + productId);

                    } catch (PurchaseParseException e) {
                        lastPurchaseException = e;
                        ManagedAlertDialog myDialog = new ManagedAlertDialog(context);
                        myDialog.setTitle("SORRY");
                        myDialog.setMessage("Failed to parse purchase data.");

                        myDialog.setButton(DialogInterface.BUTTON_POSITIVE, "REPORT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                di.dismiss();
                                CrashReporter.buildCrashReport(lastPurchaseException);
                                CrashReporter.sendEmailReport(context);
                            }
                        });
                        myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int i) {
                                di.dismiss();
                            }
                        });
                        myDialog.setCanceledOnTouchOutside(true);
                        myDialog.show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
