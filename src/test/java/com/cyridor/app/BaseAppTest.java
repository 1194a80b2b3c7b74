/*
 * Robolectric tests of the settings file read at start-up. Each nested app writes a file before
 * BaseApp.onCreate runs, and the tests then check the base URL that ServiceSetup reports. A JSON
 * file in the app's own external files folder points the client at its URL and port. No file, a
 * file that is not JSON, or a file in the shared storage root all leave the default. The stub
 * server is started once for the class, so the sign-in test has a backend.
 */
package com.cyridor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.cyridor.app.base.CustomToolbar;
import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.panama.app.R;
import com.cyridor.services.ServiceSetup;
import com.cyridor.stub.StubServerProcess;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start reads the settings file, reaches the backend it names, and shows the shell. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {
    /** BaseApp started over a settings file that holds settings(). */
    public static class SettingsApp extends BaseApp {
        /**
         * Subclasses override this to write other contents to the same file.
         */
        String settings() {
            return "{\"url\": \"localhost\", \"port\": 80}";
        }

        File folder() {
            return getExternalFilesDir(null);
        }

        @Override
        public void onCreate() {
            // The path is tcsettings/ plus BaseApp's SERVER_SETTINGS_FILE under folder(); mkdirs
            // creates tcsettings when it is missing.
            File file = new File(folder(), "tcsettings/" + SERVER_SETTINGS_FILE);
            file.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(file)) {
                out.write(settings());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The file is written before super.onCreate so that BaseApp finds it while starting.
            super.onCreate();
        }
    }

    public static class BrokenSettingsApp extends SettingsApp {
        @Override
        String settings() {
            // Not JSON, so the test expects the default URL to stay.
            return "url=localhost port=80";
        }
    }

    /** The file in the shared external folder, which any app with storage access can write. */
    public static class SharedFolderApp extends SettingsApp {
        @Override
        File folder() {
            // Same relative path, but under the storage root that other apps can write to instead
            // of the app's own folder; the test expects the file to be ignored.
            return Environment.getExternalStorageDirectory();
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        StubServerProcess.ensureStarted();
    }

    @Test
    @Config(application = SettingsApp.class)
    public void startReachesTheBackendOfTheSettingsFile() throws Exception {
        assertEquals("http://localhost:80", ServiceSetup.getBaseUrl());
        CyriDorAppBase app = (CyriDorAppBase) RuntimeEnvironment.getApplication();
        app.getClientSessionManager().signIn("ana", "taxi123");
        // The sign-in answer arrives from another thread, so the main looper is run until the
        // session is open.
        Looping.until("sign-in", () -> app.getClientSessionManager().isSessionOpen());
        assertEquals("Ana Rios", app.getClientSessionManager().getProfile().getFullName());

        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before the views are looked up.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.toolbar) instanceof CustomToolbar);
        assertTrue(activity.findViewById(R.id.container) != null);
    }

    @Test
    public void noSettingsFileKeepsTheDefaults() {
        // Without @Config no settings file is written, so the default base URL is expected.
        assertEquals("http://server.example:80", ServiceSetup.getBaseUrl());
    }

    @Test
    @Config(application = BrokenSettingsApp.class)
    public void settingsFileThatIsNotJsonKeepsTheDefaults() {
        assertEquals("http://server.example:80", ServiceSetup.getBaseUrl());
    }

    @Test
    @Config(application = SharedFolderApp.class)
    public void settingsFileInTheSharedFolderIsNotRead() {
        assertEquals("http://server.example:80", ServiceSetup.getBaseUrl());
    }
}
