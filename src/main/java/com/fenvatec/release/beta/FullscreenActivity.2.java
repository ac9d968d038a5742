package com.fenvatec.release.beta;
import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.File;
import unnamed.ActivityListener;
import unnamed.CrashReporter;
import unnamed.BaseActivity;
import unnamed.LoopCalculator;
import unnamed.DelayHelper;
import unnamed.CountExecutor;
import unnamed.PlayBillingHelper;
import unnamed.FileManager;
import unnamed.ManagedAlertDialog;
import unnamed.LoopDatabaseHelper;
import unnamed.LoopDatabase;
import unnamed.LoopEngine;
import unnamed.AppSettings;
import unnamed.TrackPlayer;
import unnamed.UserStatus;
import unnamed.TrackManager;
import unnamed.SoundFileInstaller;
import unnamed.TrackListener;
import unnamed.ButtonListener;
import unnamed.PlaybackListener;
import unnamed.SettingsListener;
import unnamed.DebugLog;
import unnamed.ActionBarHelper;

@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FullscreenActivity extends BaseActivity implements ActivityListener, MoPubInterstitial.InterstitialAdListener, TrackListener, ButtonListener, PlaybackListener, SettingsListener {


    //////////////////////////////////////////////////////////////////////////////////////
    //
    //  VARIABLES
    //


    // FullscreenActivity
    public static Typeface typefaceRegular;
    public static Typeface typefaceRegular2;
    public static Typeface typefaceBold;
    public static Typeface typefaceLight;
    /**
     * A value of 0 or less makes the global layout listener in onCreate() schedule firstLayout2().
     */
    public static int normalButtonHeight;

    // TrackCount
    public static int trackCount = 6;
    public ImageView[] trackImages;
    public static Context appContext;

    public static Bitmap[] finalBitmaps;

    protected int actionBarHeight;
    public static int canvasWidth;

    // Handler
    private Handler handler;

    // Alarm
    public static AlarmManager alarmManager;
    PendingIntent broadCastOperation;

    // Storage
    public static final String beatsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Beats" + File.separator;
    public static final String soundsDirectory = Environment.getExternalStorageDirectory() + File.separator + "Sounds" + File.separator;

    public static boolean beatsLoaded = false;

    // Classes
    private TrackManager trackHandler;
    protected ActionBarHelper actionBarHelper;
    private TrackPlayer trackPlayer;
    private LoopCalculator loopCalculator;
    private UserStatus userStatus;
    private CountExecutor countExecutor;
    private LoopEngine loopHandler;
    private AppSettings appSettings;
    private DelayHelper delayHelper;
    private PlayBillingHelper billingHelper;

    private FileManager fileManager;
    private HeadsetButtonReceiver headsetButtonReceiver;

    private Runnable closeBeatMenuRunnable;
    private Runnable autoStopRunnable;

    ViewTreeObserver layoutObserver;

    private boolean externalFileDirAvailable;

    private boolean appResumed;

    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   INITIAL FUNCTIONS - INFLATE; INIT-UI, FIRST LAYOUT; etc.
    //



    //////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("FullscreenActivity", "FullscreenActivity    %    *    o    @    !!");
        Log.i("FullscreenActivity", "FullscreenActivity   /  d  $  o  <  o  /  *  /  +");
        Log.i("FullscreenActivity", "FullscreenActivity  @    /    _    o    ?|    !");

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() ");

        // CRASH REPORTING
        CrashReporter.init(this, new DebugLog());
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() Crashlytics loaded ");


        //
        appContext = this;
        // Delete Cache Content
        File cacheDir = getCacheDir();
        File[] children = cacheDir.listFiles();
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() cacheDir " + children.length);
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < children.length; i++) {
            Log.i("FullscreenActivity", "FullscreenActivity onCreate() cacheDir delete file ");
            children[i].delete();
        }

        // This sets the priority of the calling thread, which here is the main UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);


        // Setup FullScreen layout

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must stay before setContentView(); a window feature cannot be requested after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        trackPlayer = TrackPlayer.getInstance();
        userStatus = UserStatus.getInstance();

        // Default crash detect
        userStatus.setWasCrashedOnStartup(true);


        // Layout and Content

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() setContentView...");

        setContentView(R.layout.activity_fullscreen);

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() get.PREF <activityWasCrashed> = " + userStatus.isActivityWasCrashed());


        // Handler

        handler = new Handler();

        // Helper classes


        delayHelper = DelayHelper.getInstance();

        // UI/UX


        Log.i("FullscreenActivity", "FullscreenActivity onCreate() initUIElements()...");

        initUIElements2();

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() initUX_help()...");

        initButtonTypefaces();


        Log.i("FullscreenActivity", "FullscreenActivity onCreate() notifyOfAllButtonChange()...");

        setupDrawer();


        // Only releases the track player's progress block.
        closeBeatMenuRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i("FullscreenActivity", "FullscreenActivity  Runnable: releaseProgressBlock");
                trackPlayer.setProgressBlock(false);
            }
        };

        autoStopRunnable = new Runnable() {
            @Override
            public void run() {
                setTitleText(null, true);
            }
        };


        // Check if Layout was inflated

        if (layoutObserver.isAlive()) {
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (normalButtonHeight <= 0) {
                        handler.post(new Runnable() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void run() {
                                firstLayout2();
                            }
                        });
                    }
                }
            });
        }


        // PERMISSION

        // --------------------check Permission

        Log.i("FullscreenActivity", "FullscreenActivity onCreate() check Permissions...");

        // Here, thisActivity is the current activity
        if (ActivityCompat.checkSelfPermission(((Activity) this),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("FullscreenActivity", "FullscreenActivity onCreate() WRITE_EXTERNAL_STORAGE was not granted ");
            DebugLog.log(" onCreate() WRITE_EXTERNAL_STORAGE was not granted");
            ActivityCompat.requestPermissions((Activity) this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        } else if (ActivityCompat.checkSelfPermission(((Activity) this),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Log.i("FullscreenActivity", "FullscreenActivity onCreate()  RECORD_AUDIO was not granted ");
            DebugLog.log(" onCreate() RECORD_AUDIO was not granted");
            ActivityCompat.requestPermissions((Activity) this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1);
        } else {// PERMISSION PASSED

            userStatus.setPermissionsMustHave(true);

            // START APP
            Log.i("FullscreenActivity", "FullscreenActivity onCreate() loadFilesAndFolders()...");

            prepareStorage();


        }


        Log.i("FullscreenActivity", "FullscreenActivity onCreate() ENDE ");

    }

    /**
     * Called only for configuration changes the activity declares it handles itself. The layout is
     * rebuilt in both orientations, and portrait also resets the title.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.i("FullscreenActivity", "FullscreenActivityonConfigurationChanged() is called");

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            firstLayout2();


        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            firstLayout2();

            setTitleText(null, true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                Log.i("FullscreenActivity", "FullscreenActivity Permission " + permissions[0] + " was asked in onCreate() Result is: " + grantResults[0]);

                // A single denied entry is enough to end the app through the dialog below.
                boolean allPermissionsGranted = true;
                int count = 0;
                do {
                    if (grantResults[count] != PackageManager.PERMISSION_GRANTED) {
                        Log.i("FullscreenActivity", "FullscreenActivity Permission " + permissions[count] + " was asked in onCreate() Result is: " + grantResults[count]);
                        allPermissionsGranted = false;
                    }
                    count++;

                }
                while (count < grantResults.length);

                if (allPermissionsGranted) {
                    // permission was granted
                    userStatus.setPermissionsMustHave(true);

                    // CALL SETUP
                    appResumed = false;
                    prepareStorage();
                    onResume();

                } else {
                    // permission denied
                    userStatus.setPermissionsMustHave(false);

                    ManagedAlertDialog alertDialoge = new ManagedAlertDialog(appContext);
                    alertDialoge.setTitle("Sorry!");
                    alertDialoge.setMessage("Sorry! " +
                            "This App can not run without the permissions for sd-card and microphone! Please start again and give the permission! ");
                    alertDialoge.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.gc();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    // Touching outside does not close the dialog. OK kills the whole process, so
                    // nothing in this activity runs afterwards.
                    alertDialoge.setCanceledOnTouchOutside(false);
                    alertDialoge.show();

                }


            }
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   FILE IO - STORAGE - DIRECTORY
    //
    //////////////////////////////////////////////////////////////////////////////////////


    private void prepareStorage() {

        loopCalculator = LoopCalculator.getInstance();



        // Test if External Storage is available for writing
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");
            Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> NOT MOUNTED");
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> READ ONLY ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_SHARED ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNKNOWN)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_UNKNOWN ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_UNMOUNTED ");
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTABLE)) {
                Log.e("FullscreenActivity", " ERROR - Environment.getExternalStorageState() --> MEDIA_UNMOUNTABLE ");
            }
        }


        // BEATS
        File bf = new File(FullscreenActivity.beatsDirectory);
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() BEATDIRECTORYPATH: " + beatsDirectory);
        // mkdirs() also creates missing parent directories; its result is not checked.
        if (!bf.isDirectory()) {
            bf.mkdirs();
        }

        //SOUNDS
        File bf2 = new File(FullscreenActivity.soundsDirectory);
        Log.i("FullscreenActivity", "FullscreenActivity onCreate() SOUNDSDIRECTORYPATH: " + soundsDirectory);
        if (!bf2.isDirectory()) {
            bf2.mkdirs();
        }


        // APP SPECIFIC EXTERNAL.....
        externalFileDirAvailable = false;


        try {
            Log.i("FullscreenActivity", "FullscreenActivity setProjectNameFirstTime() try: to get Path to files folder: getExternalFilesDir(null)");
            if (appContext.getExternalFilesDir(null) != null) {
                externalFileDirAvailable = true;
            }
        } catch (Exception e) {
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");
            Log.e("FullscreenActivity", " ERROR - getExternalFilesDir(null) --> failed ");
            DebugLog.log(" onCreate() ERROR getExternalFilesDir(null) --> failed");
            Log.e("FullscreenActivity", " ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR - ERROR");
        } finally {
            Log.i("FullscreenActivity", "FullscreenActivity setProjectNameFirstTime() finally: try to get Path to files folder:  ");
        }


        if (externalFileDirAvailable) {
            Log.i("FullscreenActivity", "FullscreenActivity externalFileDirIsOK " + externalFileDirAvailable);
        } else {
            Log.e("FullscreenActivity", "FullscreenActivity externalFileDirIsOK " + externalFileDirAvailable);
        }


        //first run check

        if (userStatus.isFirstrun()) {
            Log.i("FullscreenActivity", "getSharedPreferences(): firstrun == TRUE");
            runFirstRun();
        }

    }

    /**
     * Runs only when the user status reports a first run. Records the installed versionCode, which
     * the version check in initChildren2() needs to be non-zero before it upgrades anything.
     */
    private void runFirstRun() {
        Log.i("FullscreenActivity", "FIRSTRUN");


        billingHelper = new PlayBillingHelper(this);
        billingHelper.createUserId();


        PackageManager manager = this.getPackageManager();
        PackageInfo appInfo;
        try {
            appInfo = manager.getPackageInfo(this.getPackageName(), 0);
            userStatus.setVersionCode(appInfo.versionCode);
            Log.i("FullscreenActivity", " first Installed Version " + appInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Progress stays blocked while the bundled beats are copied.
        trackPlayer.setProgressBlock(true);

        // copy Beats
        SoundFileInstaller soundFileInstaller = new SoundFileInstaller();
        soundFileInstaller.installBundledBeats(appContext);


        trackPlayer.setProgressBlock(false);
    }

    /**
     * Blocks progress at the start. Within this method the block is released only on the
     * version-update path.
     */
    private void initChildren2() {
        Log.i("FullscreenActivity", "FullscreenActivity initChildren() is called");


        // block Progress
        trackPlayer.setProgressBlock(true);

        // CLASSES
        appSettings = AppSettings.getInstance();

        countExecutor = CountExecutor.getInstance();
        // userStatus in onCreate

        loopHandler = LoopEngine.getInstance();

        // set Listeners
        loopHandler.setListener(this);
        countExecutor.setListener(this);


        delayHelper = DelayHelper.getInstance();

        resetAlertDialogBuilder2();

        // register Broadcastreceiver
        fileManager = new FileManager();
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current plug state
        // as soon as it is registered.
        registerReceiver(fileManager, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Headset control
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        headsetButtonReceiver = new HeadsetButtonReceiver();
        // 1000 equals IntentFilter.SYSTEM_HIGH_PRIORITY. A higher priority receives the ordered
        // media button broadcast before lower-priority receivers.
        filter.setPriority(1000);
        registerReceiver(headsetButtonReceiver, filter);


        // Alarm


        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, this.getClass());

        // Uses request code 0 and flags 0. A later request with an equal intent and the same code
        // yields the same PendingIntent.
        broadCastOperation = PendingIntent.getActivity(this,
                0 // a arbitrary number
                , intent, 0);


        // Ad preference
        boolean adClickedOnce = userStatus.isAdWasClickedOnce();

        if (adClickedOnce) {
            Log.i("FullscreenActivity", "FullscreenActivity initChildren() adWasClickedOnce " + adClickedOnce);
            // Whole days since the epoch. 1000*60*60*24 = 86,400,000 ms per day, so
            // 1,700,000,000,000 ms gives day 19675. The click flag clears once ten days have
            // passed: a click stored as day 19675 is cleared from day 19685 on.
            int current_date = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
            int ad_clickTime = userStatus.getAdWasClickedDate() + 10;
            if (current_date >= ad_clickTime) {
                userStatus.setAdWasClickedOnce(false);
            }
        }


        // Version update
        PackageManager manager = this.getPackageManager();
        PackageInfo appInfo;

        try {
            appInfo = manager.getPackageInfo(this.getPackageName(), 0);

            int currentVersion = userStatus.getVersionCode();
            int latestVersion = appInfo.versionCode;
            // A stored version of 0 means none was recorded, so no upgrade runs; runFirstRun()
            // records it. The new version is saved before the database upgrades, so an upgrade
            // that fails is not tried again on the next start.
            if (currentVersion != 0 && currentVersion < latestVersion) {
                Log.i("FullscreenActivity", "Version Changed old version " + currentVersion + " new version " + latestVersion);
                userStatus.setVersionCode(appInfo.versionCode);

                // UPDATE DATABASE
                try {
                    LoopDatabase tempDb = LoopDatabase.getInstance();
                    tempDb.onUpgrade(tempDb.getDatabase(), currentVersion, latestVersion);
                } catch (Exception e) {
                    Log.e("FullscreenActivity", "FullscreenActivity ERROR on DB-Update db_temp " + e);
                    LoopDatabase tempDb = LoopDatabase.getInstance();
                    tempDb.deleteDatabaseFile();
                }


                // On failure the file at the stored path is deleted and the upgrade is retried
                // once. An exception from the retry leaves this method, since the outer catch only
                // takes NameNotFoundException.
                try {
                    LoopDatabaseHelper dbUpdater = LoopDatabaseHelper.getInstance();
                    dbUpdater.onUpgrade(dbUpdater.getDatabase(), currentVersion, latestVersion);
                } catch (Exception e) {
                    String dbPath = userStatus.getDbPath();
                    File fileWithDbPath = new File(dbPath);
                    fileWithDbPath.delete();
                    LoopDatabaseHelper dbUpdater = LoopDatabaseHelper.getInstance();
                    dbUpdater.onUpgrade(dbUpdater.getDatabase(), currentVersion, latestVersion);

                }


                // After a version change the bundled beats are copied again, with progress blocked
                // meanwhile.
                trackPlayer.setProgressBlock(true);

                // copy Beats
                SoundFileInstaller soundFileInstaller = new SoundFileInstaller();
                soundFileInstaller.installBundledBeats(appContext);

                trackPlayer.setProgressBlock(false);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }


    //////////////////////////////////////////////////////////////////////////////////////
    //
    //   INNER CLASSES
    //
    //////////////////////////////////////////////////////////////////////////////////////

    // Sends the stream array of one track to the loop engine
    class TrackStreamRunnable implements Runnable {

        int trackIndex;

        TrackStreamRunnable(int trackIndex) {
            this.trackIndex = trackIndex;
        }

        @Override
        public void run() {
            Log.i("FullscreenActivity", "FullscreenActivity: RunnableWithParameterCalcBitmap()  setTrackStreamArrayValue: " + trackIndex);
            loopHandler.sendTrackStreamArray(trackIndex);

        }
    }


    /**
     * Orders files oldest first by modification time. The time is read once at construction, so
     * later changes to the file do not reorder it. A missing file reads as 0 and sorts first.
     * Comparing against any other type throws ClassCastException.
     */
    class FileByModifiedTime implements Comparable {

        public File file;
        public long lastModified;

        public FileByModifiedTime(File file) {
            this.file = file;
            lastModified = file.lastModified();
        }

        @Override
        public int compareTo(Object another) {
            long lastModifiedAnother = ((FileByModifiedTime) another).lastModified;
            if (lastModified < lastModifiedAnother) {
                return -1;
            } else if (lastModified == lastModifiedAnother) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    // INNER CLASS FOR ANIMATION

    public class HeightAnimation extends Animation {
        private int targetHeight;
        private View targetView;

        public HeightAnimation(View targetView, int duration, int targetHeight) {
            this.targetHeight = targetHeight;
            setDuration(duration);
            this.targetView = targetView;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            targetView.getLayoutParams().height = (int) (targetHeight * (1.0F - interpolatedTime));
            targetView.invalidate();
            // requestLayout() is what applies the changed layout params; invalidate() alone only
            // redraws.
            targetView.requestLayout();

        }
    }

}
