/*
 * Runs the app end to end as a single Robolectric test rather than checking results. App starts
 * the stub server and writes a settings file before BaseApp starts. The test then launches
 * BaseActivity and runs two seconds of main-looper time. It prints every visible non-empty text
 * and renders the window's decor view into target/screen.png. Native graphics mode lets draw
 * produce real pixels in the bitmap.
 */
package com.cyridor.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridor.stub.StubServerProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server up, the app's settings file pointing at it, BaseApp and BaseActivity
 * launched, the main looper run; prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.App.class)
public class StartApp {
    public static class App extends BaseApp {
        @Override
        public void onCreate() {
            try {
                // Started before the file is written and before super.onCreate, so the backend is
                // up when BaseApp reads the settings. An IOException or InterruptedException stops
                // start-up as an IllegalStateException.
                StubServerProcess.ensureStarted();
                File settings = new File(getExternalFilesDir(null), "tcsettings/" + SERVER_SETTINGS_FILE);
                settings.getParentFile().mkdirs();
                try (FileWriter out = new FileWriter(settings)) {
                    out.write("{\"url\": \"server.example\", \"port\": 80}");
                }
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void start() throws IOException {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // idleFor moves the looper clock ahead 2 s and runs the posts that fall due in that span,
        // so screens shown after delays are included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = activity.getWindow().getDecorView();
        if (print(screen) == 0) {
            System.out.println("screen text: (none)");
        }
        // Each side is at least 1, because createBitmap rejects a width or height of zero, as a
        // view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream fails if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Prints the texts of the visible views; gives their count. */
    static int print(View view) {
        int count = 0;
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with all its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return count;
        }
        // Empty texts are neither printed nor counted. For example, a visible group holding two
        // visible TextViews with text and one empty one returns 2.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("screen text: " + ((TextView) view).getText());
            count++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += print(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
