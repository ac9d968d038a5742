/*
 * Tests the main screen under Robolectric: the permission request at start and the beats installed
 * from raw resources once it is granted, how many track rows fit in each orientation, the dialog
 * that ends the process when a permission is refused, the drawer and the intents its items start,
 * the drum pads offer, the chain of help overlays and the back key. Helpers drive the drawer by
 * drawing the window every 16 ms, drain earlier started intents so each check sees only its own,
 * and collect dialogs from the shadow's list of every dialog shown.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synero.ActivityImport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.HelpDialog;

/** The main screen: start-up, permissions, drawer, help overlays and the back key. */
public class MainScreenTest extends AppTestBase {

    /**
     * Asked for together in this order; the test compares the request with this array as a list,
     * so order matters.
     */
    private static final String[] ASKED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    /**
     * Both the store link and the started component's class are built from this package name.
     */
    private static final String DRUM_PADS = "com.engineering.indigo.indigodrummachine";

    /**
     * Beats and sounds are removed and permissions denied before start, so any installed beat can
     * only come from the grant handled below.
     */
    @Test
    public void startAsksPermissionsThenInstallsBeatsAndShowsSixEmptyRows() throws Exception {
        File beats = new File(FullscreenActivity.beatsDirectory);
        File sounds = new File(FullscreenActivity.soundsDirectory);
        delete(beats);
        delete(sounds);
        shadowOf(app).denyPermissions(ASKED);
        startApp();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(List.of(ASKED), List.of(asked.requestedPermissions));
        // Nothing is installed while the request is still open.
        assertFalse(beats.exists());

        shadowOf(app).grantPermissions(ASKED);
        // The grant is delivered by calling the result callback directly with request code 1 and
        // all three granted.
        activity.onRequestPermissionsResult(1, ASKED, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertTrue(sounds.isDirectory());
        String[] installed = beats.list();
        assertEquals(14, installed.length);
        for (String name : installed) {
            // Each installed file's name minus .wav names a raw resource, and each file must be as
            // long as that resource's bytes.
            int id = app.getResources().getIdentifier(name.replace(".wav", ""), "raw", app.getPackageName());
            try (InputStream in = app.getResources().openRawResource(id)) {
                assertEquals(name, in.readAllBytes().length, new File(beats, name).length());
            }
        }

        ViewGroup rows = (ViewGroup) view(R.id.tableRowButtons);
        assertEquals(6, rows.getChildCount());
        for (int i = 0; i < 6; i++) {
            View row = rows.getChildAt(i);
            // Each row's Record button has id i and its Load button id trackCount + i.
            assertEquals("Record", ((TextView) row.findViewById(i)).getText().toString());
            assertEquals("Load", ((TextView) row.findViewById(FullscreenActivity.trackCount + i)).getText().toString());
        }
        assertEquals(List.of("Menu", "Beat Maker", "Delete", "Timing", "Merge", "Steps"),
                texts((ViewGroup) view(R.id.title_layout)));
    }

    /**
     * The layout is checked on each turn, and returning to portrait must give six rows and the
     * main title again.
     */
    @Test
    public void turningTheScreenLaysOutFourRowsInLandscapeAndSixInPortrait() {
        startApp();
        assertRowsFill(6);

        // Setting the qualifier alone changes no view; the configuration change then delivers it
        // to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        idle(100);
        assertRowsFill(4);

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        idle(100);
        assertRowsFill(6);
        assertEquals("Beat Maker", ((TextView) view(R.id.title)).getText().toString());
    }

    /**
     * One refused permission out of three is enough for the explanation dialog.
     */
    @Test
    public void deniedPermissionsShowWhyAndOkEndsTheApp() {
        File beats = new File(FullscreenActivity.beatsDirectory);
        delete(beats);
        shadowOf(app).denyPermissions(ASKED);
        startApp();

        activity.onRequestPermissionsResult(1, ASKED, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle(100);
        AlertDialog sorry = lastAlert();
        assertTrue(sorry.isShowing());
        assertEquals("Sorry!", shadowOf(sorry).getTitle().toString());
        assertTrue(shadowOf(sorry).getMessage().toString().contains("can not run without the permissions"));
        // The process survives until OK is pressed, and no beats are installed.
        assertFalse(processKilled());

        sorry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(sorry.isShowing());
        assertTrue(processKilled());
        assertFalse(beats.exists());
    }

    /**
     * Each drawer item is checked by the intent it starts: three open screens for a result with
     * codes 5, 1 and 2; the rest start activities directly, and exit kills the process.
     */
    @Test
    public void drawerOpensClosesAndItsItemsOpenTheirScreens() {
        startApp();
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        View navigation = view(R.id.drawer_navigation_view);
        click(R.id.titleleft);
        // The drawer only reaches the open state after frames are drawn, hence 700 ms of frames
        // instead of a plain idle.
        frames(700);
        assertTrue(drawer.isDrawerOpen(navigation));
        click(R.id.titleleft);
        frames(700);
        assertFalse(drawer.isDrawerOpen(navigation));

        ShadowActivity.IntentForResult cutter = drawerItemForResult(R.id.open_mp3_cutter);
        assertEquals(ActivityImport.class.getName(), cutter.intent.getComponent().getClassName());
        assertEquals(5, cutter.requestCode);

        ShadowActivity.IntentForResult save = drawerItemForResult(R.id.save_session);
        assertEquals(SaveFileSelectorActivity.class.getName(), save.intent.getComponent().getClassName());
        assertEquals(1, save.requestCode);

        ShadowActivity.IntentForResult load = drawerItemForResult(R.id.load_session);
        assertEquals(LoadFileSelectorActivity.class.getName(), load.intent.getComponent().getClassName());
        assertEquals(2, load.requestCode);

        Intent rate = drawerItem(R.id.give_stars);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://search?q=com.fenvatec.release.beta", rate.getDataString());
        String developerPage = "http://play.google.com/store/apps/developer?id=Example+Developer";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Page";
        // A browser is registered for the developer page only; with activity checking on, the page
        // is the only one of the two links that resolves, and the item must start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(developerPage)), browser);
        shadowOf(app).checkActivities(true);
        assertEquals(developerPage, drawerItem(R.id.give_stars).getDataString());
        // Checking is turned off again so the later items are not refused for lack of a resolving
        // activity.
        shadowOf(app).checkActivities(false);

        Intent help = drawerItem(R.id.help);
        assertEquals(Intent.ACTION_CHOOSER, help.getAction());
        assertEquals("http://www.studio.example/help/",
                ((Intent) help.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        Intent feedback = drawerItem(R.id.feedback);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The feedback mail's text includes the device model.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL));

        assertFalse(processKilled());
        drawerItem(R.id.exit);
        assertTrue(processKilled());
    }

    /**
     * Without the package installed the item starts nothing for a result and shows an alert whose
     * positive button opens the store with code 6; once installed, the item starts the package's
     * main activity with code 7 and a boolean extra.
     */
    @Test
    public void drumPadsAreOfferedFromTheStoreOrStartedWhenInstalled() {
        startApp();
        assertNull(drawerItemForResult(R.id.open_drumpads));
        AlertDialog offer = lastAlert();
        assertEquals("Drum pads not installed", shadowOf(offer).getTitle().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, store.requestCode);
        assertEquals("market://details?id=" + DRUM_PADS, store.intent.getDataString());

        PackageInfo drumPads = new PackageInfo();
        drumPads.packageName = DRUM_PADS;
        shadowOf(app.getPackageManager()).installPackage(drumPads);
        ShadowActivity.IntentForResult pads = drawerItemForResult(R.id.open_drumpads);
        assertEquals(7, pads.requestCode);
        assertEquals(DRUM_PADS + ".ActivityMain", pads.intent.getComponent().getClassName());
        assertTrue(pads.intent.getBooleanExtra("STARTED_FROM_INDIGO_APP", false));
    }

    /**
     * At start help_2 is shown with the welcome above it; taps chain help_2 to help_14 and help_3,
     * the last tap clears symbolsExtraMain, and the welcome closes by itself after 4.5 s.
     */
    @Test
    public void helpPagesChainOnTapsAndTheWelcomeClosesByItself() {
        startApp();
        List<HelpDialog> shown = helpDialogs();
        assertEquals(2, shown.size());
        HelpDialog help2 = shown.get(0);
        HelpDialog welcome = shown.get(1);
        assertEquals(R.drawable.help_2_vertical, image(help2));
        assertEquals(R.drawable.help_1_welcome_vertical, image(welcome));

        int[] next = {R.drawable.help_14_vertical, R.drawable.help_3_vertical};
        HelpDialog page = help2;
        for (int expected : next) {
            page.findViewById(R.id.dialogLayout).performClick();
            assertFalse(page.isShowing());
            idle(100);
            List<HelpDialog> now = helpDialogs();
            // The page just opened is the last dialog shown.
            page = now.get(now.size() - 1);
            assertEquals(expected, image(page));
            assertTrue(page.isShowing());
        }
        assertTrue(prefs().getBoolean("symbolsExtraMain", true));
        page.findViewById(R.id.dialogLayout).performClick();
        assertFalse(page.isShowing());
        assertFalse(prefs().getBoolean("symbolsExtraMain", true));

        assertTrue(welcome.isShowing());
        idle(4500);
        assertFalse(welcome.isShowing());
        // Four help dialogs were shown in all: help_2, welcome, help_14 and help_3.
        assertEquals(4, helpDialogs().size());

        // With symbolsExtraMain now false, a restart shows only the welcome.
        stopApp();
        startApp();
        shown = helpDialogs();
        assertEquals(R.drawable.help_1_welcome_vertical, image(shown.get(shown.size() - 1)));
        assertEquals(1, shown.stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void backClosesTheBeatMenuAndTwoQuickBacksLeave() {
        startApp();
        View menuButton = view(FullscreenActivity.trackCount);
        long now = SystemClock.uptimeMillis();
        // The track 0 Load button is pressed with raw down and up events 50 ms apart rather than
        // performClick.
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
        ListView beatList = (ListView) view(R.id.listViewBeats);
        assertNotNull(beatList);
        assertEquals(14, beatList.getAdapter().getCount());
        assertEquals("Your Beats", ((TextView) view(R.id.title)).getText().toString());

        // The first back closes the beat list and brings back the main title without finishing.
        activity.onBackPressed();
        idle(100);
        assertNull(view(R.id.listViewBeats));
        assertEquals("Beat Maker", ((TextView) view(R.id.title)).getText().toString());
        assertFalse(activity.isFinishing());

        // A second back only shows the exit toast; after 1600 ms one more back still does not
        // finish, but one 1000 ms later does.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        idle(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The rows fill the screen when title + n rows fit and one more would not: with 1920 px, a 120
     * px title and 300 px rows, 120 + 6 × 300 = 1920 fits and 2220 does not, so 6 rows pass.
     */
    private void assertRowsFill(int rows) {
        DisplayMetrics screen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        ViewGroup table = (ViewGroup) view(R.id.tableRowButtons);
        // All rows must share the first row's height for this count to hold.
        int rowHeight = table.getChildAt(0).getLayoutParams().height;
        for (int i = 0; i < table.getChildCount(); i++) {
            assertEquals(rowHeight, table.getChildAt(i).getLayoutParams().height);
        }
        int title = view(R.id.title_layout).getLayoutParams().height;
        String seen = screen.heightPixels + " px: title " + title + ", rows " + rowHeight;
        assertTrue(seen, title + rows * rowHeight <= screen.heightPixels);
        assertTrue(seen, title + (rows + 1) * rowHeight > screen.heightPixels);
    }

    /** The activity the item started without asking for a result. */
    private Intent drawerItem(int id) {
        // The result-based intent is dropped; items that call startActivity are read from the
        // plain queue.
        drawerItemForResult(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the drawer from the title bar, taps the item and checks that the drawer closes. */
    private ShadowActivity.IntentForResult drawerItemForResult(int id) {
        // Both queues of started intents are drained so the one returned belongs to this tap; the
        // loop bodies are empty because each call pops one entry.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        View navigation = view(R.id.drawer_navigation_view);
        click(R.id.titleleft);
        frames(700);
        assertTrue(drawer.isDrawerOpen(navigation));
        click(id);
        frames(700);
        assertFalse(drawer.isDrawerOpen(navigation));
        // Null when the item started nothing for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Returns the latest AlertDialog among all dialogs shown, or null if none.
     */
    private static AlertDialog lastAlert() {
        AlertDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                last = (AlertDialog) dialog;
            }
        }
        return last;
    }

    /** Runs the main looper and draws the window each frame, as the host does; the drawer slides on draws. */
    private void frames(long millis) {
        View root = activity.getWindow().getDecorView();
        // The bitmap has the decor view's size, so the view must be laid out first.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // With 700 ms the loop draws 44 frames, at t = 0, 16 and so on up to 688.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            root.draw(canvas);
        }
    }

    private static List<HelpDialog> helpDialogs() {
        List<HelpDialog> help = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof HelpDialog) {
                help.add((HelpDialog) dialog);
            }
        }
        return help;
    }

    /**
     * Returns the resource id the help image's drawable was made from, so pages are told apart by
     * resource rather than by pixels.
     */
    private static int image(HelpDialog dialog) {
        ImageView image = dialog.findViewById(R.id.helpImage);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private android.content.SharedPreferences prefs() {
        // Mode 0 is the private mode.
        return app.getSharedPreferences("PREFERENCE", 0);
    }

    private static boolean processKilled() {
        // True once the app has killed its own process.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    /**
     * Every child must be a TextView or the cast fails.
     */
    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /**
     * Children are deleted first because File.delete does not remove a directory that still holds
     * files; listFiles returns null for a plain or missing file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
