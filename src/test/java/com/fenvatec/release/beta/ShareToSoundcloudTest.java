/*
 * Drives the whole beat-sharing flow to SoundCloud under Robolectric. Before each test, an
 * ApiStandIn is started on a new temp folder and the value its start() returns is published as a
 * system property; after each test it is stopped and the property cleared. The tests hand a loop
 * or a listed beat to SaveAndShareBeatHandler and then walk, in this order, the name dialog, the
 * terms dialog and the token activity that the app starts for a result. An upload is judged by the
 * file that lands in the folder, and each failure path is judged by the dialog, toast or result
 * code it leaves.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evretra.My_SoundcloudTokenActivity;
import com.soundcloud.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.ArrayOperations;
import unnamed.SaveAndShareBeatHandler;

/** Sharing a beat to SoundCloud: name, terms, the account's token, the upload; and the dialogs when that cannot be. */
public class ShareToSoundcloudTest extends AppTestBase {

    private File folder;
    private ApiStandIn soundcloud;

    @Before
    public void startSoundcloud() throws IOException {
        // A fresh directory per test, so a file uploaded by one test can never satisfy another
        // test's arrival check.
        folder = Files.createTempDirectory("soundcloud").toFile();
        soundcloud = new ApiStandIn(folder);
        System.setProperty(ApiStandIn.URL_PROPERTY, soundcloud.start());
    }

    @After
    public void stopSoundcloud() {
        soundcloud.stop();
        // Cleared so that no later test picks up the address of a service that has already
        // stopped.
        System.clearProperty(ApiStandIn.URL_PROPERTY);
    }

    /**
     * Registers a package record under the SoundCloud package id; the tests use versionCode 22 for
     * an app the share accepts and 21 for one that leads to the install offer.
     */
    private void installSoundcloud(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.soundcloud.android";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void addAccount() {
        AccountManager am = AccountManager.get(app);
        Account account = new Account("beatfan", "com.soundcloud.android.account");
        shadowOf(am).addAccount(account);
        // The token is stored under the type "access_token"; anAccountThatGivesNoAccessIsNoSignIn
        // adds the same account without this step and gets no sign-in.
        am.setAuthToken(account, "access_token", "TOKEN-1");
    }

    /**
     * The alert handled last, starting as null; waitForDialog only accepts a newer one, so two
     * waits in a row never return the same dialog.
     */
    private Dialog lastDialog;

    /** Waits for the next alert the app shows (the first start's help pages are no alerts). */
    private AlertDialog waitForDialog(String what) {
        // All three conditions are needed: a dialog other than the last one handled, an
        // AlertDialog rather than a help page, and one that is actually showing.
        waitFor(what, () -> ShadowDialog.getLatestDialog() != lastDialog
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        lastDialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) lastDialog;
    }

    /** Types the name into the name dialog and presses its share button. */
    private void enterName(String name) {
        AlertDialog nameDialog = waitForDialog("the name dialog");
        EditText edit = nameDialog.findViewById(R.id.editText);
        edit.setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run on the main looper; the dialog must then be closed, which
        // shows that the name was accepted.
        idle(100);
        assertFalse(nameDialog.isShowing());
    }

    /** Ticks both boxes of the terms dialog and presses OK. */
    private void acceptTerms() {
        acceptTerms(waitForDialog("the terms dialog"));
    }

    private void acceptTerms(AlertDialog terms) {
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first click comes with both boxes unticked and must leave the dialog open, which
        // proves the terms gate before the boxes are ticked.
        idle(100);
        assertTrue("OK needs both boxes", terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) terms.findViewById(R.id.checkBox2)).setChecked(true);
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(terms.isShowing());
    }

    /** Runs the token activity the app started for request 4 and hands its result back. */
    private void passTokenActivity() {
        // Takes the started intent off the queue, so a later peekNextStartedActivityForResult
        // returns null unless another activity was started.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(My_SoundcloudTokenActivity.class.getName(), started.getComponent().getClassName());
        // Built from the very intent the app started, so the token activity sees the same extras
        // it would get on a device.
        My_SoundcloudTokenActivity tokenActivity = Robolectric.buildActivity(My_SoundcloudTokenActivity.class, started).setup().get();
        // The token activity finishes once it has the token, so its finishing is the signal that
        // its result is ready to read.
        waitFor("the token", tokenActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tokenActivity).getResultCode());
        // Hands the OK result back to the main screen as the system would, and that is what lets
        // the share go on to the upload.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(tokenActivity).getResultIntent());
    }

    private File uploaded(String name) throws IOException {
        // The success toast comes only after the upload, so the file is checked after the toast
        // and not before.
        waitFor("the upload toast", () -> "Your beat is shared on SoundCloud!".equals(ShadowToast.getTextOfLatestToast()));
        File file = new File(folder, name);
        assertTrue(name + " arrived", file.isFile());
        return file;
    }

    /** A track's one-second loop handed over as its player does (saveSingleLoop), with mode 2 = share. */
    private SaveAndShareBeatHandler shareLoop() {
        // One second at 44100 Hz of a 440 Hz sine with amplitude 8000, so one period is about
        // 100.2 samples; sample 0 is 0.
        short[] samples = new short[44100];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
        }
        return new SaveAndShareBeatHandler(activity, samples, 0, 0, 0, samples.length, 44100, 44100, 0,
                new int[] {1}, 0, 1, 1, 1f, 1, 2);
    }

    @Test
    public void sharingANewBeatSavesItAndUploadsItUnderItsName() throws Exception {
        // A compatible app plus an account with a token means no offer or sign-in dialog
        // interrupts the path.
        installSoundcloud(22);
        addAccount();
        startApp();
        shareLoop().start();

        enterName("MyShare");
        acceptTerms();
        passTokenActivity();

        File saved = new File(FullscreenActivity.beatsDirectory, "MyShare.wav");
        File arrived = uploaded("MyShare.wav");
        // The WAV header is 44 bytes and the test counts 2 bytes per frame, so an 88244-byte file
        // gives (88244 - 44) / 2 = 44100 frames; up to two extra frames are allowed.
        long frames = (saved.length() - 44) / 2;
        assertTrue("one second of the loop, was " + frames + " frames", frames >= 44100 && frames <= 44102);
        // Byte-for-byte equality shows the upload is exactly the saved file.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(arrived.toPath()));
    }

    @Test
    public void aBeatNamedBeforeItsLoopIsReadyIsSharedOnceAndOnlyAfterTheTerms() throws Exception {
        installSoundcloud(22);
        addAccount();
        startApp();
        SaveAndShareBeatHandler handler = shareLoop();
        // the loop's preparation starts with ArrayOperations.getInstance(); holding it lets the user name the beat first
        synchronized (ArrayOperations.class) {
            // While this thread holds the lock on ArrayOperations.class, the handler's preparation
            // waits at its first step, so the name dialog is answered before the loop exists;
            // leaving the block lets the preparation go on.
            handler.start();
            enterName("Quick");
        }
        AlertDialog terms = waitForDialog("the terms dialog");
        // Reads the handler's private flag by reflection, so renaming resamplingFinished breaks
        // this test.
        Field loopReady = SaveAndShareBeatHandler.class.getDeclaredField("resamplingFinished");
        loopReady.setAccessible(true);
        waitFor("the loop", () -> {
            try {
                return loopReady.getBoolean(handler);
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so a failed field read becomes a
                // test failure.
                throw new AssertionError(e);
            }
        });
        // Gives an early share time to start if it were going to; the terms must still be open and
        // no activity may have been started.
        idle(500);
        assertTrue(terms.isShowing());
        assertNull("nothing is shared before the terms are accepted", shadowOf(activity).peekNextStartedActivityForResult());

        acceptTerms(terms);
        passTokenActivity();
        // One upload arrives after the terms; the null peek afterwards shows that no second token
        // activity was started.
        uploaded("Quick.wav");
        idle(500);
        assertNull("shared once", shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void sharingABeatFromTheListRenamesItAndUploadsIt() throws Exception {
        installSoundcloud(22);
        addAccount();
        startApp();
        File old = new File(FullscreenActivity.beatsDirectory, "Old.wav");
        OnlineBeatsTest.writeWav(old, 22050);
        // The content is read now because the share renames the file; the checks below compare
        // against this copy.
        byte[] content = Files.readAllBytes(old.toPath());
        // as the beat list's share entry does, with mode 4 = share from the list
        new SaveAndShareBeatHandler(activity, 4, "Old.wav").start();

        enterName("Renamed");
        acceptTerms();
        passTokenActivity();

        // Old.wav is gone, and both the renamed file and the upload hold the old bytes unchanged.
        assertFalse(old.exists());
        assertArrayEquals(content, Files.readAllBytes(new File(FullscreenActivity.beatsDirectory, "Renamed.wav").toPath()));
        assertArrayEquals(content, Files.readAllBytes(uploaded("Renamed.wav").toPath()));
    }

    @Test
    public void withoutACompatibleSoundcloudAppTheShareOffersToInstallIt() throws Exception {
        // Version 21 with no account: the offer comes before any token is asked for, so no account
        // is added.
        installSoundcloud(21);
        startApp();
        OnlineBeatsTest.writeWav(new File(FullscreenActivity.beatsDirectory, "Old.wav"), 4410);
        new SaveAndShareBeatHandler(activity, 4, "Old.wav").start();
        enterName("Old");
        acceptTerms();

        AlertDialog offer = waitForDialog("the no-SoundCloud dialog");
        assertEquals(app.getString(R.string.no_soundcloud1), shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The offer's positive button opens the store page of the SoundCloud package.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.soundcloud.android", market.getDataString());
    }

    /** The loop is ready only after the terms: the share goes on from the loop's own thread. */
    @Test
    public void withoutTheSoundcloudAppABeatReadyAfterTheTermsOffersToInstallIt() throws Exception {
        // No SoundCloud package at all, unlike the version-21 case.
        startApp();
        SaveAndShareBeatHandler handler = shareLoop();
        // The lock is held through the terms too, so the loop is ready only after they are
        // accepted and the share goes on from the loop's thread.
        synchronized (ArrayOperations.class) {
            handler.start();
            enterName("Late");
            acceptTerms();
        }

        AlertDialog offer = waitForDialog("the no-SoundCloud dialog");
        assertEquals(app.getString(R.string.no_soundcloud1), shadowOf(offer).getTitle().toString());
        // The beat is saved under its name even though the share cannot continue.
        assertTrue(new File(FullscreenActivity.beatsDirectory, "Late.wav").isFile());
    }

    @Test
    public void withoutAnAccountTheTokenActivityOffersTheAppAndNothingIsUploaded() throws Exception {
        installSoundcloud(22);
        startApp();
        OnlineBeatsTest.writeWav(new File(FullscreenActivity.beatsDirectory, "Old.wav"), 4410);
        new SaveAndShareBeatHandler(activity, 4, "Old.wav").start();
        enterName("Old");
        acceptTerms();

        // Built by hand rather than through passTokenActivity, because this activity must end with
        // RESULT_CANCELED, not OK.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        My_SoundcloudTokenActivity tokenActivity = Robolectric.buildActivity(My_SoundcloudTokenActivity.class, started).setup().get();
        idle(100);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(offer);
        assertEquals(app.getString(R.string.no_soundcloud1), shadowOf((AlertDialog) offer).getTitle().toString());
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(tokenActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tokenActivity).getResultCode());
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle(500);
        // After the cancelled result reaches the main screen, nothing reaches the upload folder.
        assertFalse(new File(folder, "Old.wav").exists());
    }

    /** Shares the beat Old.wav from the list up to the sign-in the app starts for request 4. */
    private ActivityController<My_SoundcloudTokenActivity> shareUpToTheSignIn() throws Exception {
        OnlineBeatsTest.writeWav(new File(FullscreenActivity.beatsDirectory, "Old.wav"), 4410);
        new SaveAndShareBeatHandler(activity, 4, "Old.wav").start();
        enterName("Old");
        acceptTerms();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(My_SoundcloudTokenActivity.class.getName(), started.getComponent().getClassName());
        // Returns the controller, not the activity, so a test can drive the sign-in's pause,
        // resume and destroy itself.
        return Robolectric.buildActivity(My_SoundcloudTokenActivity.class, started).setup();
    }

    private static long sorryDialogs() {
        // Counts across every dialog ever shown, so a repeated notice would give 2; String.valueOf
        // turns a missing title into "null" instead of failing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Sorry!".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
    }

    @Test
    public void aDeniedAccountPermissionIsToldOnceAfterTheAnswer() throws Exception {
        installSoundcloud(22);
        addAccount();
        // The account exists, but reading it is refused.
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        startApp();
        ActivityController<My_SoundcloudTokenActivity> signIn = shareUpToTheSignIn();
        idle(100);
        // While the permission question is open, no "Sorry!" notice may appear.
        assertEquals("nothing told while the question is open", 0, sorryDialogs());

        // the host's question covers the sign-in; the answer comes before it resumes
        signIn.pause();
        // The answer is delivered with request code 1 between pause and resume, the order in which
        // the system returns from its permission prompt.
        signIn.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        signIn.resume();
        idle(100);
        // Exactly one notice after resuming; confirming it must finish the sign-in with a
        // cancelled result.
        assertEquals(1, sorryDialogs());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(signIn.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn.get()).getResultCode());
    }

    @Test
    public void anAccountThatGivesNoAccessIsNoSignIn() throws Exception {
        installSoundcloud(22);
        // An account with no stored token.
        shadowOf(AccountManager.get(app)).addAccount(new Account("beatfan", "com.soundcloud.android.account"));
        startApp();
        ActivityController<My_SoundcloudTokenActivity> signIn = shareUpToTheSignIn();
        waitFor("the toast", () -> app.getString(R.string.could_not_get_token).equals(ShadowToast.getTextOfLatestToast()));
        // The toast appears, but the sign-in stays open and holds no OK result.
        assertFalse(signIn.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn.get()).getResultCode());
    }

    /** A device's account service that answers only when the test lets it. */
    @Implements(AccountManager.class)
    public static class SlowAccountManager extends ShadowAccountManager {
        /**
         * Both latches are static, so their counts are shared across the class; once counted down,
         * they stay at zero.
         */
        static final CountDownLatch asked = new CountDownLatch(1);
        static final CountDownLatch answer = new CountDownLatch(1);

        @Implementation
        @Override
        protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
            asked.countDown();
            try {
                // If the test never releases it, the call goes on after 20 seconds; the await's
                // result is not checked.
                answer.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Only after the release does the normal shadow answer with the stored token.
            return super.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
        }
    }

    @Test
    @Config(shadows = SlowAccountManager.class)
    public void leavingTheSignInBeforeTheAccountAnswersLeavesNoDialogBehind() throws Exception {
        installSoundcloud(22);
        addAccount();
        startApp();
        ActivityController<My_SoundcloudTokenActivity> signIn = shareUpToTheSignIn();
        try {
            // Waits until the token call is blocked in the account service, so the sign-in is left
            // while its request is still open.
            waitFor("the token request", () -> SlowAccountManager.asked.getCount() == 0);
            signIn.get().onBackPressed();
            signIn.pause().stop().destroy();
            Dialog before = ShadowDialog.getLatestDialog();
            // Six seconds of idling give a late answer time to show something; the latest dialog
            // must still be the same object.
            idle(6000);
            assertSame(before, ShadowDialog.getLatestDialog());
        } finally {
            // Releases the blocked call even when an assertion fails, so that thread does not stay
            // parked for up to 20 seconds.
            SlowAccountManager.answer.countDown();
        }
    }

    @Test
    public void whenTheUploadCannotBeMadeTheUserIsTold() throws Exception {
        installSoundcloud(22);
        addAccount();
        startApp();
        File beat = new File(FullscreenActivity.beatsDirectory, "Old.wav");
        OnlineBeatsTest.writeWav(beat, 4410);

        // offline when the token comes back
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is read as being offline.
        shadowOf(network).setActiveNetworkInfo(null);
        new SaveAndShareBeatHandler(activity, 4, "Old.wav").start();
        enterName("Old");
        acceptTerms();
        passTokenActivity();
        AlertDialog offline = waitForDialog("the offline dialog");
        // The message must match exactly, including its trailing space.
        assertEquals("There seems to be NO internet ", shadowOf(offline).getMessage().toString());
        offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);

        // online, but the service does not answer
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        soundcloud.stop();
        new SaveAndShareBeatHandler(activity, 4, "Old.wav").start();
        enterName("Old");
        // The terms come back with both boxes already ticked from the earlier share, so a single
        // click is enough this time.
        AlertDialog terms = waitForDialog("the terms dialog, agreed before");
        assertTrue(((CheckBox) terms.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(((CheckBox) terms.findViewById(R.id.checkBox2)).isChecked());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        passTokenActivity();
        waitFor("the failure toast", () -> "Sorry! The upload to SoundCloud failed!".equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast shows, and no file reaches the folder.
        assertFalse(new File(folder, "Old.wav").exists());
    }
}
