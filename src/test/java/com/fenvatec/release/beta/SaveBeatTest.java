/*
 * Tests the track options that take a loop out of the app: saving it as a beat, exporting it as a
 * sample, and sending it. Each test opens the name dialog through waitForNameDialog and types a
 * name or leaves it empty, then confirms. It then checks the toast, the files in beatsDirectory or
 * soundsDirectory, and the WAV header read by wavInfo, whose fields are rate, channels, frames and
 * data size. Most tests end by asserting that the progress block is lifted. The failure cases are
 * a deleted Beats folder and a taken name. Others check the drum pads offer with the app absent
 * and installed, and sound checks for high tones and for clipping at a faster speed.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** A track's loop leaves the app: saved as a beat, exported as a sample, sent. */
public class SaveBeatTest extends TrackFlows {

    private static final String KICK = "simple_kick.wav";
    /**
     * One second at 44.1 kHz; the frame asserts allow one frame either way.
     */
    private static final int KICK_FRAMES = 44100;

    @Test
    public void savesTheLoopAsABeatUnderTheTypedName() throws Exception {
        startApp();
        loadBeat(0, KICK);
        AlertDialog save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveLoop).performClick());
        // The hint shows the name used when the field is left empty.
        assertEquals("Beat-1.wav", ((EditText) save.findViewById(R.id.editText)).getHint().toString());
        type(save, "MyLoop");
        pressButton(save, AlertDialog.BUTTON_POSITIVE);

        File saved = new File(FullscreenActivity.beatsDirectory, "MyLoop.wav");
        waitFor("the saved beat", () -> "MyLoop SAVED!".equals(ShadowToast.getTextOfLatestToast()));
        int[] wav = wavInfo(saved);
        assertEquals("rate", 44100, wav[0]);
        assertEquals("channels", 1, wav[1]);
        assertEquals("frames: one loop", KICK_FRAMES, wav[2], 1);
        // Mono 16-bit audio takes 2 bytes per frame, so half the header's data size must equal the
        // frame count.
        assertEquals("data size in the header", wav[3] / 2, wav[2]);
        assertFalse("the track can be edited again", status().isProgressBlock());
    }

    /** The save's low-pass (17 kHz) keeps a 5 kHz tone as it is. */
    @Test
    public void aSavedBeatKeepsItsHighTones() throws Exception {
        startApp();
        // A 5 kHz tone sits well below the 17 kHz low-pass, so saving should not weaken it.
        OnlineBeatsTest.writeWav(new File(FullscreenActivity.beatsDirectory, "High.wav"), KICK_FRAMES, 5000);
        loadBeat(0, "High.wav");
        AlertDialog save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveLoop).performClick());
        type(save, "Bright");
        pressButton(save, AlertDialog.BUTTON_POSITIVE);
        waitFor("the saved beat", () -> "Bright SAVED!".equals(ShadowToast.getTextOfLatestToast()));

        short[] sound = samplesOf(new File(FullscreenActivity.beatsDirectory, "Bright.wav"));
        // The saved file's 5 kHz level must stay within 400 of the track's own output.
        assertEquals(levelOf(output(0).data(), 5000), levelOf(sound, 5000), 400);
    }

    @Test
    public void aBeatThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        startApp();
        loadBeat(0, KICK);
        AlertDialog save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveLoop).performClick());
        // the Beats folder is removed, from a computer, while the app runs
        File beats = new File(FullscreenActivity.beatsDirectory);
        // File.delete fails on a folder that is not empty, so its files go first.
        for (File f : beats.listFiles()) {
            f.delete();
        }
        // The dialog is already open, so the save runs into the missing folder.
        assertTrue(beats.delete());
        type(save, "Lost");
        pressButton(save, AlertDialog.BUTTON_POSITIVE);

        waitFor("the failure toast", () -> "Sorry! Lost could not be saved!".equals(ShadowToast.getTextOfLatestToast()));
        idle(500);
        // After 500 ms the failure toast is still the latest one, so no success toast followed it.
        assertEquals("Sorry! Lost could not be saved!", ShadowToast.getTextOfLatestToast());
        assertFalse("the track can be edited again", status().isProgressBlock());
    }

    @Test
    public void anEmptyNameTakesTheNextFreeBeatNameAndATakenNameIsRefused() throws Exception {
        startApp();
        // An empty file already holds Beat-1.wav, so the default name must skip to Beat-2.
        new FileOutputStream(new File(FullscreenActivity.beatsDirectory, "Beat-1.wav")).close();
        loadBeat(0, KICK);

        AlertDialog save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveLoop).performClick());
        pressButton(save, AlertDialog.BUTTON_POSITIVE);
        waitFor("the beat saved under a free name", () -> "Beat-2 SAVED!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(KICK_FRAMES, wavInfo(new File(FullscreenActivity.beatsDirectory, "Beat-2.wav"))[2], 1);

        File taken = new File(FullscreenActivity.beatsDirectory, KICK);
        // The length and the file count are kept to prove that the refused save changed nothing.
        long before = taken.length();
        int files = new File(FullscreenActivity.beatsDirectory).list().length;
        save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveLoop).performClick());
        // Typed without ".wav", the name still matches the existing simple_kick.wav.
        type(save, "simple_kick");
        pressButton(save, AlertDialog.BUTTON_POSITIVE);
        idle(500);
        assertEquals("Sorry! Name is blocked!", ShadowToast.getTextOfLatestToast());
        assertEquals("the beat of that name stays", before, taken.length());
        assertEquals("no file is added", files, new File(FullscreenActivity.beatsDirectory).list().length);
        assertFalse("the track can be edited again", status().isProgressBlock());
    }

    @Test
    public void exportsASampleIntoSoundsAndOffersItToTheDrumPads() throws Exception {
        startApp();
        loadBeat(0, KICK);
        AlertDialog save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveSample).performClick());
        assertEquals("Sample-1.wav", ((EditText) save.findViewById(R.id.editText)).getHint().toString());
        type(save, "Snare");
        pressButton(save, AlertDialog.BUTTON_POSITIVE);
        Dialog offer = waitForDrumPadsOffer(save);
        // The export goes to soundsDirectory, as the next line confirms by its absence from the
        // Beats folder.
        assertEquals(KICK_FRAMES, wavInfo(new File(FullscreenActivity.soundsDirectory, "Snare.wav"))[2], 1);
        assertFalse("not a beat", new File(FullscreenActivity.beatsDirectory, "Snare.wav").exists());

        // without the drum pads app the offer leads to its store page
        offer.findViewById(R.id.useSample).performClick();
        idle(100);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The store page is started for result with request code 6.
        assertEquals(6, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.engineering.indigo.indigodrummachine",
                store.intent.getDataString());

        // with the app installed it opens the app; an empty name takes the next free sample name
        PackageInfo pads = new PackageInfo();
        pads.packageName = "com.engineering.indigo.indigodrummachine";
        // Registering the package makes the package manager report the drum pads app as installed.
        shadowOf(app.getPackageManager()).installPackage(pads);
        save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveSample).performClick());
        pressButton(save, AlertDialog.BUTTON_POSITIVE);
        offer = waitForDrumPadsOffer(save);
        // Snare.wav does not use the default name, so the empty name still gets Sample-1.
        assertTrue(new File(FullscreenActivity.soundsDirectory, "Sample-1.wav").isFile());
        offer.findViewById(R.id.useSample).performClick();
        idle(100);
        // Installed, the app is started directly, with no request code.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.engineering.indigo.indigodrummachine",
                "com.engineering.indigo.indigodrummachine.ActivityMain"), started.getComponent());
    }

    @Test
    public void sendsTheLoopAsAWavThroughAChooser() throws Exception {
        startApp();
        loadBeat(0, KICK);
        AlertDialog send = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.share).performClick());
        type(send, "ForYou");
        pressButton(send, AlertDialog.BUTTON_POSITIVE);
        // The chooser starts only after the file is written, so the test polls for it.
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);

        File sent = new File(FullscreenActivity.beatsDirectory, "ForYou.wav");
        assertEquals(KICK_FRAMES, wavInfo(sent)[2], 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the paths are compared, not the whole Uri objects.
        assertEquals(Uri.fromFile(sent).getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** A full-scale square wave sped up and saved stays a square wave: its edges are clipped, not turned over. */
    @Test
    public void aLoudBeatSavedAtAnotherSpeedIsClippedNotTurnedOver() throws Exception {
        startApp();
        loadLoudBeat(0);
        openTrackOptions(0).dismiss();
        // 52920 Hz = 44100 × 1.2.
        slide(ViewSeekbarStretch.class, 600);    // 52920 Hz: 1.2 times as fast
        waitFor("the faster loop", () -> player(0).getPlaybackRate() == 52920 && !status().isProgressBlock());
        closeTrackMenu();

        AlertDialog save = waitForNameDialog(() -> openTrackOptions(0).findViewById(R.id.saveLoop).performClick());
        type(save, "Faster");
        pressButton(save, AlertDialog.BUTTON_POSITIVE);
        waitFor("the saved beat", () -> "Faster SAVED!".equals(ShadowToast.getTextOfLatestToast()));
        short[] saved = samplesOf(new File(FullscreenActivity.beatsDirectory, "Faster.wav"));
        // Only the first 36000 saved samples are measured, which leaves out the faded end of the
        // loop.
        assertEquals("60 Hz, up to the loop's faded end", 60, frequencyOf(Arrays.copyOf(saved, 36000)), 1);
    }

    private Dialog waitForDrumPadsOffer(AlertDialog other) {
        // The predicate picks a dialog other than the name dialog, namely the one with the
        // useSample button.
        AlertDialog offer = waitForAlert(other, d -> d.findViewById(R.id.useSample) != null);
        assertNotNull(offer);
        return offer;
    }
}
