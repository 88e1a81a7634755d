package app.flip;

import static org.junit.Assert.assertTrue;

import com.v2ray.ang.AngApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {
    @Test
    public void logSurvivesRestartAndCrash() {
        LogStore.instance.addEntry("INFO", "kept line");
        new LogFlushTask(0).run();
        assertTrue(LogStore.prefs.getString("entries", "").contains("kept line"));
        LogStore.entries.clear();
        // The next start reads the saved entries back.
        ((AngApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(LogStore.entries.toString().contains("kept line"));
        // The crash handler is installed, and its note is saved before the process dies.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler);
        new CrashLogHandler(null).uncaughtException(Thread.currentThread(), new IllegalStateException("x"));
        assertTrue(LogStore.prefs.getString("entries", "").contains("ERROR  Uncaught IllegalStateException"));
    }
}
