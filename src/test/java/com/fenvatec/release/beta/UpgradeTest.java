package com.fenvatec.release.beta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** After an app update, projects saved by the older app are upgraded to the new columns and still load. */
public class UpgradeTest extends TrackFlows {

    /** The table as apps up to version 44 made it: no steps 9-16, no bounce factor, no effects. */
    private static final String OLD_TABLE = "CREATE TABLE IF NOT EXISTS MY_TABLE (ID INTEGER PRIMARY KEY, "
            + "AUDIOSIZE INTEGER, AUDIOSIZECALC INTEGER, STARTPOINT INTEGER, CUTTHEFIRSTSHORTS INTEGER, "
            + "ISPLAYING INTEGER, loopPoint11 INTEGER, loopPoint12 INTEGER, loopPoint21 INTEGER, loopPoint22 INTEGER, "
            + "PLAYRATE INTEGER, MICROSEC INTEGER, AUDIOFILENAME TEXT, SEQAMOUNT INTEGER, SEQ1 INTEGER, SEQ2 INTEGER, "
            + "SEQ3 INTEGER, SEQ4 INTEGER, SEQ5 INTEGER, SEQ6 INTEGER, SEQ7 INTEGER, SEQ8 INTEGER, VOLUME INTEGER, "
            + "STEREO INTEGER)";

    private File projects() {
        return app.getExternalFilesDir(null);
    }

    /** The app data an older version left: its version code, and no first run any more. */
    private void olderAppWasHere(String projectName) {
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("versionCode", 44)
                .putBoolean("firstrun", false).putString("projectName", projectName).commit();
    }

    @Test
    public void theCurrentProjectAndTheAutosaveOfTheOlderAppAreUpgradedAndLoad() throws Exception {
        olderAppWasHere("Old");
        short[] beat = oldTrack("Old", 0, "hoola_beat_160", 500, 2);
        short[] bass = oldTrack("$temp", 2, "hoola_bass_160", 1000, -1);

        startApp();
        waitFor("the autosaved track back", () -> status().getTrackStatus(2) != 0 && !status().isProgressBlock());
        idle(500);
        assertArrayEquals(bass, output(2).data());
        assertEquals(46, app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("versionCode", 0));
        for (String db : new String[] {"Old.db3", "$temp.db3"}) {
            assertTrue(db, columns(new File(projects(), db)).contains(" SEQ16 BOUNCEFAKTOR EFFECT1 "));
        }

        view(R.id.load_session).performClick();
        idle(100);
        pressButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Activity load = openSelector(LoadFileSelectorActivity.class, 2);
        tapRow((ListView) load.findViewById(R.id.loadfileList), "Old.db3");
        load.findViewById(R.id.fileLoadButton).performClick();
        returnFrom(load);
        waitFor("the old project's track", () -> status().getTrackStatus(0) != 0 && !status().isProgressBlock());
        idle(1000);

        assertArrayEquals(beat, output(0).data());
        assertEquals(0.5f, player(0).getVolume(), 0.001f);
        assertEquals(-1, status().getTrackSequencerArray(0)[2]);
        assertEquals(1, player(0).getGain(), 0.001f);
        assertEquals(0, player(0).getHighPass());
        assertEquals(0, status().getTrackStatus(2));
    }

    @Test
    public void anUpdateWithoutAnAutosaveKeepsTheNextAutosaveOnDisk() throws Exception {
        olderAppWasHere(null);
        startApp();
        loadBeat(0, "simple_kick.wav");
        File temp = new File(projects(), "$temp.db3");
        waitFor("the autosaved track in " + temp, () -> temp.isFile() && savedAudioSize(temp, 0) == 88200);
    }

    /** Writes a track as the older app saved it into <project>.db3 and <project>-<track>.wav; returns its sound. */
    private short[] oldTrack(String project, int track, String beat, int volume, int stepOff) throws Exception {
        byte[] wav;
        try (InputStream in = app.getResources().openRawResource(
                app.getResources().getIdentifier(beat, "raw", app.getPackageName()))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            wav = out.toByteArray();
        }
        File audio = new File(projects(), project + "-" + track + ".wav");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(wav);
        }
        int frames = (wav.length - 44) / 2;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(projects(), project + ".db3"), null);
        db.execSQL(OLD_TABLE);
        Object[] row = {track, frames * 2, frames, 0, 0, 0, 0, frames, 0, frames, 44100, frames * 1000000L / 44100,
                audio.getPath(), 8, 0, 0, 0, 0, 0, 0, 0, 0, volume, 1};
        row[14 + Math.max(stepOff, 0)] = stepOff >= 0 ? -1 : 0;
        db.execSQL("INSERT INTO MY_TABLE VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", row);
        db.setVersion(1);
        db.close();
        short[] sound = new short[frames];
        ByteBuffer.wrap(wav, 44, frames * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sound);
        return sound;
    }

    private static String columns(File db) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT * FROM MY_TABLE", null)) {
            return " " + String.join(" ", c.getColumnNames()) + " ";
        } finally {
            d.close();
        }
    }

    private static int savedAudioSize(File db, int track) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = d.rawQuery("SELECT AUDIOSIZE FROM MY_TABLE WHERE ID = ?", new String[] {String.valueOf(track)})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            d.close();
        }
    }
}
