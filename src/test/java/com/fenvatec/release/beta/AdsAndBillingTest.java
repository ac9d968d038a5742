/*
 * These Robolectric tests drive the app's drawer, track menus, file selectors and import screen
 * while no ad fills and every purchase gets a billing-unavailable toast, and they check that the
 * app keeps working. Each test starts the app through AppTestBase, sets the network with wifi or
 * offline, then acts through clicks, touches and dialog buttons, running the main looper with idle
 * after each step. The assertions read the shared singletons UserStatus and PlaybackStatus.
 * runSelector plays the host's part around a file selector: it moves the main activity to the
 * background, runs the selector, then brings the main activity back with the selector's result.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import com.synero.ActivityImport;

import unnamed.FFmpegManager;
import unnamed.PlaybackStatus;
import unnamed.UserStatus;

/** Ads and the purchase of ad removal: no ad ever fills and the store answers unpaid; the app goes on. */
public class AdsAndBillingTest extends AppTestBase {

    /**
     * The toast that both the drawer's remove-ads row and the import screen's DOWNLOAD button must
     * show when the purchase is refused.
     */
    private static final String PURCHASE_REFUSED = "Purchase not possible: Billing unavailable";

    @Before
    public void vsync() {
        // frames come with the clock, as a display's vsync
        ShadowChoreographer.setPaused(true);
    }

    // ---------- drawer "remove ads" ----------

    @Test
    public void removeAdsAsksTheStoreWhichAnswersUnpaid() {
        startApp();
        tapDrawer(R.id.remove_ads);

        // The drawer must close after the tap. The toast is the only sign of the store's answer,
        // and neither the remove-ads flag nor the full-version flag may change.
        assertFalse("drawer closed", ((DrawerLayout) view(R.id.drawer_layout)).isDrawerOpen(view(R.id.drawer_navigation_view)));
        assertEquals(PURCHASE_REFUSED, ShadowToast.getTextOfLatestToast());
        assertNull("no purchase screen", shadowOf(activity).getNextStartedActivity());
        assertFalse(UserStatus.getInstance().isRemoveAds());
        assertFalse(UserStatus.getInstance().isFullVersion());
    }

    @Test
    public void removeAdsIsRefusedOfflineAndInADebuggableBuild() {
        startApp();
        // With no active network, the remove-ads tap shows the no-Internet dialog instead of
        // reaching the store.
        offline();
        tapDrawer(R.id.remove_ads);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry!", shadowOf(offline).getTitle().toString());
        assertEquals("There seems to be no Internet Connection!", shadowOf(offline).getMessage().toString());
        pressButton(offline, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(offline.isShowing());

        // Setting the debuggable flag on the live ApplicationInfo changes what the app reads on
        // the next tap, and wifi(true) restores an active network so this tap reaches the
        // debuggable dialog rather than the offline one.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        wifi(true);
        tapDrawer(R.id.remove_ads);
        AlertDialog debuggable = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("this is not posible when Debuggable!", shadowOf(debuggable).getMessage().toString());
        assertEquals("OK", debuggable.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        pressButton(debuggable, DialogInterface.BUTTON_NEGATIVE);

        // A null latest toast means neither refusal went on to ask the store.
        assertNull("no purchase asked for", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(UserStatus.getInstance().isRemoveAds());
    }

    // ---------- ads that never fill ----------

    @Test
    public void sequencerOfferedForAnAdOpensWhenNoAdFills() {
        // secondStart gets past the first run, so this test sees an ordinary start.
        secondStart();
        loadBeat(0);
        View sequencer = view(13000);
        TextView steps = (TextView) view(R.id.titleright_6);

        // wifi(false) marks only the Wi-Fi entry as disconnected and leaves the active network
        // unchanged.
        wifi(false);
        click(R.id.titleright_6);
        assertEquals("without Wi-Fi the sequencer opens free", View.VISIBLE, sequencer.getVisibility());
        click(R.id.titleright_6);
        assertEquals(View.INVISIBLE, sequencer.getVisibility());

        // With Wi-Fi connected and active, the same tap shows the ad offer instead of opening the
        // sequencer.
        wifi(true);
        click(R.id.titleright_6);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock Premium Functionality", shadowOf(offer).getTitle().toString());
        pressButton(offer, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("LATER keeps it closed", View.INVISIBLE, sequencer.getVisibility());

        click(R.id.titleright_6);
        offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("WATCH AD", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        pressButton(offer, DialogInterface.BUTTON_POSITIVE);
        // Half a second of looper time lets the unfilled ad request finish, after which the
        // sequencer is expected to be open.
        idle(500);
        assertEquals("the sequencer opens though no ad filled", View.VISIBLE, sequencer.getVisibility());
        assertTrue(steps.isActivated());

        // One tap closes the sequencer and the next reopens it, which exercises the unlock a
        // second time.
        click(R.id.titleright_6);
        click(R.id.titleright_6);
        // The check passes if the latest dialog is still the earlier offer, or if a newer dialog
        // is not showing.
        assertFalse("unlocked for 5 minutes: no second offer", ShadowAlertDialog.getLatestAlertDialog() != offer
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, sequencer.getVisibility());
    }

    @Test
    public void saveAndLoadSessionGoOnWithoutInterstitials() {
        secondStart();
        wifi(true);
        loadBeat(0);

        tapDrawer(R.id.save_session);
        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SaveFileSelectorActivity.class.getName(), save.intent.getComponent().getClassName());
        // Request code 1 is the save selector's; the load selector below uses 2.
        assertEquals(1, save.requestCode);
        Activity selector = runSelector(save, SaveFileSelectorActivity.class, s -> {
            ((EditText) s.findViewById(R.id.fileName)).setText("adsession");
            s.findViewById(R.id.fileSaveButton).performClick();
        });
        // After the save button, 1.5 s of looper time is given for the session file and the
        // "Project saved!" toast.
        idle(1500);
        // The saved session is the typed name plus ".db3", in the app's external files directory.
        File session = new File(activity.getExternalFilesDir(null), "adsession.db3");
        assertTrue("session written", session.length() > 0);
        assertEquals("Project saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(selector.isFinishing());
        // Loading a beat into track 1 after the save gives a change that loading the session must
        // undo.
        loadBeat(1);

        tapDrawer(R.id.load_session);
        // Loading may first ask for confirmation; if a dialog is showing, its positive button is
        // pressed to go on.
        AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
        if (busy != null && busy.isShowing()) {
            pressButton(busy, DialogInterface.BUTTON_POSITIVE);
        }
        ShadowActivity.IntentForResult load = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoadFileSelectorActivity.class.getName(), load.intent.getComponent().getClassName());
        assertEquals(2, load.requestCode);
        runSelector(load, LoadFileSelectorActivity.class, s -> {
            ListView files = s.findViewById(R.id.loadfileList);
            // row ends at the last list entry containing "adsession", and stays -1 if no entry
            // does.
            int row = -1;
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                if (files.getAdapter().getItem(i).toString().contains("adsession")) {
                    row = i;
                }
            }
            shadowOf(files).performItemClick(row);
            s.findViewById(R.id.fileLoadButton).performClick();
        });
        // The load runs on the app's own threads, so this waits in real time until the progress
        // block clears.
        waitFor("the session loaded", () -> !PlaybackStatus.getInstance().isProgressBlock());
        idle(3500);
        assertEquals("adsession", UserStatus.getInstance().getProjectName());
        // A track status other than 0 in track 0 shows the saved beat came back; track 1's status
        // of 0 shows the later beat was cleared.
        assertTrue("the saved track is back", PlaybackStatus.getInstance().getTrackStatus(0) != 0);
        assertEquals("the track loaded after saving is gone", 0, PlaybackStatus.getInstance().getTrackStatus(1));
    }

    @Test
    public void aSessionSavedOffWifiGoesOnWhenWifiIsBackOnReturn() {
        secondStart();
        wifi(false);
        loadBeat(0);

        tapDrawer(R.id.save_session);
        runSelector(shadowOf(activity).getNextStartedActivityForResult(), SaveFileSelectorActivity.class, s -> {
            // Wi-Fi comes on while the selector is in front, so the main activity resumes with
            // Wi-Fi connected and active.
            wifi(true);
            ((EditText) s.findViewById(R.id.fileName)).setText("offline");
            s.findViewById(R.id.fileSaveButton).performClick();
        });
        idle(1500);
        assertEquals("Project saved!", ShadowToast.getTextOfLatestToast());
        // The main activity must still be running after the save finishes.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void trackMenuOpensWithItsBannerUnfilled() {
        startApp();
        wifi(true);
        loadBeat(0);
        // The view at trackCount is track 0's menu button (loadBeat uses trackCount + track). Once
        // track 0 holds a beat, this touch opens the track menu.
        touch(view(FullscreenActivity.trackCount));
        waitFor("the track menu", () -> activity.findViewById(R.id.trackOptionsButton) != null
                && activity.findViewById(R.id.trackOptionsButton).isShown());
        idle(500);

        // The banner layout is part of the track menu but stays GONE because no ad filled.
        View banner = activity.findViewById(R.id.adViewLayout);
        assertNotNull("the track menu holds the banner", banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue("the track menu stays open", activity.findViewById(R.id.trackOptionsButton).isShown());
    }

    // ---------- the import screen's premium fine-cut ----------

    @Test
    public void importFineCutStaysLockedWhenTheStoreAnswersUnpaid() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        // mkdirs returns false if the folder already exists, so this also checks that the storage
        // starts empty.
        assertTrue(music.mkdirs());
        File song = new File(music, "x.mp3");
        // FFmpeg's lavfi source produces a 2-second 440 Hz sine, so the import screen has a real
        // audio file to list and convert.
        Process ffmpeg = new ProcessBuilder(FFmpegManager.binaryPath, "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=2", song.getPath()).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so the process cannot stall on a full
        // pipe. An exit code of 0 means the file was written.
        ffmpeg.getInputStream().readAllBytes();
        assertEquals(0, ffmpeg.waitFor());
        // Registers a 2000 ms duration for the file, so the app's MediaPlayer can prepare it under
        // Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        startApp();
        tapDrawer(R.id.open_mp3_cutter);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The import activity is built from the intent the app started and then driven directly,
        // in place of the host launching it.
        ActivityController<ActivityImport> importer = Robolectric.buildActivity(ActivityImport.class, started.intent).setup();
        ActivityImport screen = importer.get();
        idle(500);
        pressButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // "Explore"
        // Opens "Music Files", then "Music", then selects the first file listed there (the only
        // file written).
        treeRow(screen, "Music Files").performClick();
        idle(100);
        treeRow(screen, "Music").performClick();
        idle(100);
        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(0);
        idle(200);
        screen.findViewById(R.id.btn_convert).performClick();
        idle(100);
        pressButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // "CONVERT TO WAV"

        screen.findViewById(R.id.add_new_feature).performClick();
        idle(100);
        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PRO FEATURE", shadowOf(pro).getTitle().toString());
        assertEquals("DOWNLOAD", pro.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Clearing earlier starts means the null check below sees only what the DOWNLOAD press
        // started.
        shadowOf(screen).clearNextStartedActivities();
        pressButton(pro, DialogInterface.BUTTON_POSITIVE);

        assertEquals(PURCHASE_REFUSED, ShadowToast.getTextOfLatestToast());
        assertNull("no purchase screen", shadowOf(screen).getNextStartedActivity());
        assertEquals("the fine-cut wheels stay hidden", View.GONE, screen.findViewById(R.id.wheelViews).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.getProFeature).getVisibility());
        assertFalse(UserStatus.getInstance().isPremiumFeature1());
        // Waits until the converted waveform is shown, so the screen is destroyed only after the
        // conversion has finished.
        waitFor("the converted song", () -> ((ImageView) screen.findViewById(R.id.imageWAV)).getDrawable() != null);
        importer.pause().stop().destroy();
    }

    /** The import screen posts its banner a quarter second after it opens. */
    @Test
    public void importScreenLeftAtOnceDoesNotCrashOnItsBanner() {
        startApp();
        wifi(true);
        tapDrawer(R.id.open_mp3_cutter);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<ActivityImport> importer = Robolectric.buildActivity(ActivityImport.class, started.intent).setup();
        // The screen is destroyed right after setup. The next 500 ms of looper time passes the
        // quarter-second point, so the delayed banner post runs against a destroyed activity.
        importer.pause().stop().destroy();
        idle(500);
        assertTrue(importer.get().isDestroyed());
    }

    // ---------- the user's ways ----------

    /** First run ends when the app is left; the second start is an ordinary one. */
    private void secondStart() {
        startApp();
        // The app is taken through pause, stop and destroy before the second start.
        controller.pause().stop().destroy();
        startApp();
    }

    /** The host's network: Wi-Fi connected (and the active network) or not. */
    private void wifi(boolean on) {
        // A Wi-Fi NetworkInfo that is available, and connected or disconnected according to on.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Only a connected network becomes the active one. Turning Wi-Fi off leaves the active
        // network as it was.
        if (on) {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        }
    }

    private void offline() {
        // A null active network makes the device look fully offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the drawer with the title's menu button and taps one of its rows. */
    private void tapDrawer(int row) {
        click(R.id.titleleft);
        // The 400 ms waits let the drawer finish opening before the tap and finish closing after
        // it.
        idle(400);
        click(row);
        idle(400);
    }

    /** The row of the import screen's folder tree that shows the given name. */
    private static View treeRow(Activity screen, String name) {
        // Matches only shown node_value texts equal to name. The clickable row is the text's
        // parent.
        View text = find(screen.findViewById(R.id.container),
                v -> v.getId() == R.id.node_value && v.isShown() && name.contentEquals(((TextView) v).getText()));
        assertNotNull("tree row " + name, text);
        return (View) text.getParent();
    }

    private static void pressButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(200);
    }

    /** An empty track's menu button opens the beat menu; its first row's OK loads that beat. */
    private void loadBeat(int track) {
        touch(view(FullscreenActivity.trackCount + track));
        waitFor("the beat menu", () -> activity.findViewById(R.id.listViewBeats) != null
                && ((ListView) activity.findViewById(R.id.listViewBeats)).getChildCount() > 0);
        ListView beats = (ListView) activity.findViewById(R.id.listViewBeats);
        beats.getChildAt(0).findViewById(R.id.okLoad).performClick();
        // A track status of 2 is also what loops() in AppTestBase requires of a playing track. The
        // progress block must clear before the next press.
        waitFor("the beat in track " + track, () -> PlaybackStatus.getInstance().getTrackStatus(track) == 2
                && !PlaybackStatus.getInstance().isProgressBlock());
        idle(500);
    }

    private interface Use<T> {
        void on(T screen);
    }

    /**
     * The host's part around a screen the app starts for a result: the app goes to the background,
     * the screen runs and finishes, the app comes back and gets the result.
     */
    private <T extends Activity> T runSelector(ShadowActivity.IntentForResult started, Class<T> type, Use<T> use) {
        // Follows the host's order: the main activity pauses, the selector is created and resumed,
        // and only then does the main activity stop.
        controller.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, started.intent).setup();
        controller.stop();
        idle(100);
        use.on(screen.get());
        idle(100);
        // The shadow is taken before the selector is destroyed, so its result code and result
        // intent can be read afterwards.
        ShadowActivity result = shadowOf(screen.get());
        screen.pause().stop().destroy();
        // The result is delivered after restart and before resume, matching onActivityResult
        // coming before onResume.
        controller.restart();
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        controller.resume();
        idle(100);
        // The finished selector is returned so callers can check it, as the save test does with
        // isFinishing.
        return screen.get();
    }
}
