/*
 * Writes each raw resource in a fixed list into the beats directory named by the main screen, as a
 * WAV file named after the resource entry. Files are copied one at a time through a single shared
 * buffer. A failure on one file is logged and the loop goes on with the next one. A file of the
 * same name already in the folder is overwritten.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.fenvatec.release.beta.FullscreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the beats bundled in /res/raw (ResourceIds.AudioIds) into the Beats folder as <name>.wav
 */
public class SoundFileInstaller {

    /**
     * Raw resource ids are copied in this order, and the entry name of each becomes its file name,
     * so adding an id here is all it takes to install another beat.
     */
    private static final int[] bundledBeats = {
            ResourceIds.AudioIds.city_rush_94_bpm_eisenhauerbeats,
            ResourceIds.AudioIds.down_down_down_122_bpm_eisenhauerbeats,
            ResourceIds.AudioIds.down_down_down_bass_122_bpm_eisenhauerbeats,
            ResourceIds.AudioIds.fire_ton_drums_77_bpm_eisenhauerbeats,
            ResourceIds.AudioIds.fire_ton_drums_86_bpm_eisenhauerbeats,
            ResourceIds.AudioIds.hoola_bass_160,
            ResourceIds.AudioIds.hoola_beat_160,
            ResourceIds.AudioIds.hoola_git_160,
            ResourceIds.AudioIds.hoola_rhodes_160,
            ResourceIds.AudioIds.ilky_bursted_flute_hook_98,
            ResourceIds.AudioIds.ilky_drumloop_98,
            ResourceIds.AudioIds.nyc_loop_84_bpm_eisenhauerbeats,
            ResourceIds.AudioIds.simple_kick,
            ResourceIds.AudioIds.simple_kick_2
    };

    public SoundFileInstaller() {
    }

    public void installBundledBeats(Context context) {
        Log.i("SoundFileInstaller", "SoundFileInstaller installBundledBeats() to " + FullscreenActivity.beatsDirectory);
        File beatsFolder = new File(FullscreenActivity.beatsDirectory);
        // The result of mkdirs is not checked; if the folder cannot be made, each FileOutputStream
        // throws and the failure is logged per file.
        if (!beatsFolder.isDirectory()) {
            beatsFolder.mkdirs();
        }
        // One 8 KB buffer is reused for every file; each write passes count, so only the bytes
        // read in that round are written, e.g. a final read of 500 bytes writes 500.
        byte[] buffer = new byte[8192];
        for (int resId : bundledBeats) {
            String name = context.getResources().getResourceEntryName(resId);
            File target = new File(beatsFolder, name + ".wav");
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getResources().openRawResource(resId);
                out = new FileOutputStream(target);
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                Log.i("SoundFileInstaller", "SoundFileInstaller installBundledBeats() copied " + target);
            } catch (IOException e) {
                Log.e("SoundFileInstaller", "SoundFileInstaller installBundledBeats() ERROR copying " + name + " " + e);
            } finally {
                // A stream is still null when opening failed, e.g. the target could not be
                // created, which leaves out null while in is open.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    Log.e("SoundFileInstaller", "SoundFileInstaller installBundledBeats() ERROR closing " + name + " " + e);
                }
            }
        }
    }
}
