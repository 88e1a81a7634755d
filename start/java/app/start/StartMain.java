package app.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command (not a test): boots the app under Robolectric, as the system would, and feeds it
 * flipcmd:// links from standard input. See StartSession.
 */
public final class StartMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartSession.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
