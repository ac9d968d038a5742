/*
 * A lazily made singleton whose getters and setters read and write named keys in one private
 * preferences file, opened from the main screen's app context on every call. Every put commits and
 * logs the key and its value. The two database paths are the only state held in memory: they are
 * rebuilt from the files dir on every get, but the stored String object is kept while its text is
 * unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvatec.release.beta.FullscreenActivity;

import java.io.File;

/**
 * singleton Class that holds the persisted state of the user (SharedPreferences "PREFERENCE"):
 * purchase and ad flags, first run, version code, project name and database paths, help flags
 */
public class UserStatus {

    private static final String logTag = "UserStatus";
    private static final String prefsName = "PREFERENCE";

    private static UserStatus instance;

    // the paths are handed out as the same String object while they do not change,
    // LoopDatabase and LoopDatabaseHelper compare them with !=
    private String dbPath;
    private String tempDbPath;

    private UserStatus() {
    }

    /**
     * Synchronized so two threads using it for the first time cannot each make their own instance.
     */
    public static synchronized UserStatus getInstance() {
        if (instance == null) {
            instance = new UserStatus();
        }
        return instance;
    }

    /**
     * Fetched on every access rather than cached; FullscreenActivity.appContext must already be
     * set before any getter or setter runs.
     */
    private SharedPreferences prefs() {
        return FullscreenActivity.appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        Log.i(logTag, logTag + " put:....PREF <" + key + "> = " + value);
        // commit writes synchronously and returns only once the file is saved, so the value is
        // stored before the caller goes on.
        prefs().edit().putBoolean(key, value).commit();
    }

    private int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        Log.i(logTag, logTag + " put:....PREF <" + key + "> = " + value);
        prefs().edit().putInt(key, value).commit();
    }

    // PURCHASE AND ADS

    // the stored purchase result, false unless a purchase came back
    public boolean isPremiumFeature1() {
        return getBoolean("premiumFeature1", false);
    }

    public void setPremiumFeature1(boolean purchased) {
        putBoolean("premiumFeature1", purchased);
    }

    /**
     * Full version and ad removal both follow the single premiumFeature1 key; neither has a key of
     * its own.
     */
    public boolean isFullVersion() {
        return isPremiumFeature1();
    }

    public boolean isRemoveAds() {
        return isPremiumFeature1();
    }

    public boolean isWatchedAdForSeq() {
        return getBoolean("watchedAdForSeq", false);
    }

    public void setWatchedAdForSeq(boolean watched) {
        putBoolean("watchedAdForSeq", watched);
    }

    // minutes since the epoch
    public int getAdForSeqWatchedDate() {
        return getInt("adForSeqWatchedDate", 0);
    }

    public void setAdForSeqWatchedDate(int minutes) {
        putInt("adForSeqWatchedDate", minutes);
    }

    public boolean isAdWasClickedOnce() {
        return getBoolean("adWasClickedOnce", false);
    }

    public void setAdWasClickedOnce(boolean clicked) {
        putBoolean("adWasClickedOnce", clicked);
    }

    // days since the epoch
    public int getAdWasClickedDate() {
        return getInt("adWasClickedDate", 0);
    }

    public void setAdWasClickedDate(int days) {
        putInt("adWasClickedDate", days);
    }

    // START-UP

    public boolean isFirstrun() {
        // Defaults to true, so a fresh install or cleared data counts as a first run until
        // setFirstrun(false) is stored.
        return getBoolean("firstrun", true);
    }

    public void setFirstrun(boolean firstrun) {
        putBoolean("firstrun", firstrun);
    }

    public boolean isFirstrunImportActivity() {
        return getBoolean("firstrunImportActivity", true);
    }

    public void setFirstrunImportActivity(boolean firstrun) {
        putBoolean("firstrunImportActivity", firstrun);
    }

    public boolean isPermissionsMustHave() {
        return getBoolean("permissionsMustHave", false);
    }

    public void setPermissionsMustHave(boolean granted) {
        putBoolean("permissionsMustHave", granted);
    }

    public int getVersionCode() {
        return getInt("versionCode", 0);
    }

    public void setVersionCode(int versionCode) {
        putInt("versionCode", versionCode);
    }

    public boolean isActivityWasCrashed() {
        return getBoolean("activityWasCrashed", false);
    }

    public void setActivityWasCrashed(boolean crashed) {
        putBoolean("activityWasCrashed", crashed);
    }

    /**
     * Writes the same activityWasCrashed key as setActivityWasCrashed.
     */
    public void setWasCrashedOnStartup(boolean crashed) {
        setActivityWasCrashed(crashed);
    }

    public int getTimesUsedRecordFileView() {
        return getInt("timesUsedRecordFileView", 0);
    }

    public void setTimesUsedRecordFileView(int times) {
        putInt("timesUsedRecordFileView", times);
    }

    // true: start and stop act at once, false: they wait for the loop end
    public boolean isPlayModeDirect() {
        // This class has no setter for this key; while the key is absent it reads false.
        return getBoolean("playModeDirect", false);
    }

    // HELP

    public boolean isSymbolsExtraMain() {
        // Help flags default to true, so each one stays pending until its setter stores false.
        return getBoolean("symbolsExtraMain", true);
    }

    public void setSymbolsExtraMain(boolean pending) {
        putBoolean("symbolsExtraMain", pending);
    }

    public boolean isSymbolsExtraExplorer() {
        return getBoolean("symbolsExtraExplorer", true);
    }

    public void setSymbolsExtraExplorer(boolean pending) {
        putBoolean("symbolsExtraExplorer", pending);
    }

    public boolean isTrackMenuHelpPending() {
        return getBoolean("trackMenuHelpPending", true);
    }

    public void setTrackMenuHelpPending(boolean pending) {
        putBoolean("trackMenuHelpPending", pending);
    }

    public boolean isBeatMenuHelpPending() {
        return getBoolean("beatMenuHelpPending", true);
    }

    public void setBeatMenuHelpPending(boolean pending) {
        putBoolean("beatMenuHelpPending", pending);
    }

    // PROJECT

    // project name without file ending, null when there is none
    public String getProjectName() {
        return prefs().getString("projectName", null);
    }

    public void setProjectName(String projectName) {
        Log.i(logTag, logTag + " put:....PREF <projectName> = " + projectName);
        // Committed synchronously like the other puts; passing null stores null, and the next
        // getProjectName then returns null.
        prefs().edit().putString("projectName", projectName).commit();
    }

    // <external files dir>/<projectName>.db3, null without a project name or files dir
    public String getDbPath() {
        String projectName = getProjectName();
        // getExternalFilesDir(null) returns null when shared storage is not available, and the
        // path is then null as well.
        File filesDir = FullscreenActivity.appContext.getExternalFilesDir(null);
        if (projectName == null || filesDir == null) {
            // Clearing the field means that the next valid path is stored as a new object.
            dbPath = null;
        } else {
            // Example: project "beat1" gives <files dir>/beat1.db3.
            String path = filesDir + File.separator + projectName + ".db3";
            // Only changed text replaces the field, so repeated calls return the identical object
            // and the != checks see no change.
            if (!path.equals(dbPath)) {
                dbPath = path;
            }
        }
        return dbPath;
    }

    // <external files dir>/$temp.db3, null without a files dir
    public String getTempDbPath() {
        File filesDir = FullscreenActivity.appContext.getExternalFilesDir(null);
        if (filesDir == null) {
            tempDbPath = null;
        } else {
            // One fixed name, shared by every project.
            String path = filesDir + File.separator + "$temp.db3";
            if (!path.equals(tempDbPath)) {
                // Follows the same identity rule as dbPath.
                tempDbPath = path;
            }
        }
        return tempDbPath;
    }
}
