/*
 * Tests the beat menu's online list against an ApiStandIn server started for each test over a
 * temporary folder of generated WAV files. startSoundcloud writes 45 sine files, starts the server
 * and publishes its URL through a system property, and stopSoundcloud stops it and clears that
 * property. Each test reaches the list through openOnlineList, which waits for the first page. The
 * tests then check paging by the list's count (20, then 40) and by row titles, and check that a
 * tapped row becomes the data source of the activity's playing MediaPlayer.
 */
package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soundcloud.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The beat menu's online list: it fills from the SoundCloud stand-in, loads more at its end, and plays a tapped beat. */
public class OnlineBeatsTest extends AppTestBase {

    /**
     * Fresh for each test, from Files.createTempDirectory, and the only folder the server is built
     * over.
     */
    private File folder;
    private ApiStandIn soundcloud;

    @Before
    public void startSoundcloud() throws IOException {
        folder = Files.createTempDirectory("soundcloud").toFile();
        // 45 files, more than the two pages of 20 that the tests scroll through.
        for (int i = 0; i < 45; i++) {
            // The names run beat00 to beat44; lengths grow by 4410 frames per file, so beat00
            // lasts 0.1 s at 44.1 kHz and beat44 lasts 198450 frames, 4.5 s.
            writeWav(new File(folder, String.format("beat%02d.wav", i)), 4410 * (i + 1));
        }
        soundcloud = new ApiStandIn(folder);
        // start() returns the server's base URL, which is stored under ApiStandIn.URL_PROPERTY for
        // code that reads that property.
        System.setProperty(ApiStandIn.URL_PROPERTY, soundcloud.start());
    }

    @After
    public void stopSoundcloud() {
        soundcloud.stop();
        // Cleared so a later test cannot pick up the URL of this now stopped server.
        System.clearProperty(ApiStandIn.URL_PROPERTY);
    }

    /** A mono 16 bit 44.1 kHz WAV of the given number of frames, a 440 Hz sine. */
    static void writeWav(File file, int frames) throws IOException {
        writeWav(file, frames, 440);
    }

    /** A mono 16-bit 44.1 kHz WAV of a sine of the given frequency. */
    static void writeWav(File file, int frames, double frequency) throws IOException {
        short[] sine = new short[frames];
        for (int i = 0; i < frames; i++) {
            // Amplitude 8000 stays well inside the short range, so the cast never wraps; at 440 Hz
            // one period spans about 100.2 samples.
            sine[i] = (short) (8000 * Math.sin(i * 2 * Math.PI * frequency / 44100));
        }
        TrackFlows.writeWav(file, sine);
    }

    /** From an empty track's menu button to the beat menu, then "more beats" to the online list. */
    private ListView openOnlineList() {
        startApp();
        touch(view(FullscreenActivity.trackCount));
        return openMoreBeats();
    }

    private ListView openMoreBeats() {
        click(R.id.moreBeats);
        ListView list = (ListView) view(R.id.server_track_list_view);
        // The list fills only after the server answers, so a count above zero marks the first
        // page's arrival.
        waitFor("the first page", () -> list.getCount() > 0);
        return list;
    }

    private static String title(ListView list, int position) {
        // getChildAt indexes only the rows on screen, so the adapter position is shifted by the
        // first visible one; a position off screen gives a null row here.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.track_title)).getText().toString();
    }

    @Test
    public void moreBeatsListsTheOnlineBeatsAndScrollingToTheEndLoadsMore() {
        ListView list = openOnlineList();
        idle(200);
        assertEquals(20, list.getCount());
        assertEquals("beat00", title(list, 0));
        // Unless the page is longer than the screen, selecting row 19 below would not scroll, and
        // the end of the list would already be in view.
        assertTrue("the page is longer than the screen", list.getLastVisiblePosition() < 19);

        // Selecting the page's last row, index 19, brings the list's end into view, which is what
        // asks for the next page.
        list.setSelection(19);
        idle(200);
        waitFor("the next page", () -> list.getCount() == 40);
        idle(200);
        // Row 39 must be on screen before title() can read it from the laid-out children.
        list.setSelection(39);
        idle(200);
        assertEquals("beat39", title(list, 39));
    }

    @Test
    public void aReopenedListStartsAgainFromItsFirstPage() {
        ListView old = openOnlineList();
        idle(200);
        old.setSelection(19);
        idle(200);
        waitFor("the next page", () -> old.getCount() == 40);

        // Leaves the list so that openMoreBeats below builds it again.
        click(R.id.titleleft);
        idle(300);
        ListView list = openMoreBeats();
        idle(500);
        // 20 and not the 40 rows loaded before leaving: the reopened list starts over at page 1.
        assertEquals(20, list.getCount());
        assertEquals("beat00", title(list, 0));

        list.setSelection(19);
        idle(200);
        waitFor("the next page", () -> list.getCount() == 40);
        idle(500);
        // After the extra idle the count is still 40, so scrolling to the end added page 2 only
        // once.
        assertEquals("page 2 once", 40, list.getCount());
        list.setSelection(20);
        idle(200);
        assertEquals("beat20", title(list, 20));
    }

    @Test
    public void tappingAnOnlineBeatPlaysItsStream() throws Exception {
        ListView list = openOnlineList();
        idle(200);
        // The stream URL the test expects for the row at position 3.
        String url = soundcloud.getBaseUrl() + "/tracks/4/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
        // ShadowMediaPlayer plays only data sources that have registered media info; here a 400 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(400, 0));

        list.performItemClick(list.getChildAt(3), 3, 3);
        idle(200);

        // The activity keeps its player in a private field, read here by reflection.
        Field f = FullscreenActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        MediaPlayer player = (MediaPlayer) f.get(activity);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }
}
