/*
 * A single Robolectric test starts the launcher activity, renders its window to a PNG and prints
 * every visible non-empty text. Before the start it grants the permissions, mounts storage, and
 * starts the ApiStandIn server, passing its address to the app through a system property. The
 * finally block stops that server whether or not the rendering succeeds.
 */
package com.fenvatec.release.beta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soundcloud.standin.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The host's part of a start: grant the permissions, resume the launcher, show what is on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.GET_ACCOUNTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The ApiStandIn server keeps its files under the app's files directory. The value start
        // returns becomes the URL property the app reads.
        ApiStandIn soundcloud = new ApiStandIn(new File(app.getFilesDir(), "soundcloud"));
        System.setProperty(ApiStandIn.URL_PROPERTY, soundcloud.start());
        try {
            FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
            // One second of main-looper time lets the start-up work finish before the window is
            // drawn.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            View root = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes this draw produce real pixels, and the bitmap takes the
            // decor view's laid-out size.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            // The path is relative to the working directory of the test run.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            printTexts(root);
        } finally {
            soundcloud.stop();
        }
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
