package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.v2ray.ang.ui.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Objects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import standin.keystore.AndroidKeyStoreProvider;

/**
 * One session of the program: the Application, then MainActivity, as the system starts them. Each line on
 * standard input is a link that the page would send; it goes to the activity's WebViewClient, and each state
 * push and log line that follows is printed. Named so that Surefire doesn't run it as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {
    private String lastScript;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The vault's keys need an AndroidKeyStore, which Robolectric lacks.
        AndroidKeyStoreProvider.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView web = Objects.requireNonNull(activity.web, "no page");
        ShadowWebView page = shadowOf(web);
        WebViewClient client = page.getWebViewClient();
        System.out.println("started: " + page.getLastLoadedUrl());
        // Robolectric loads no page, so the start reports the load the way the WebView would.
        client.onPageFinished(web, page.getLastLoadedUrl());
        settle(page, 1500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int count = 0;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            count++;
            System.out.println("> " + line);
            client.shouldOverrideUrlLoading(web, line);
            settle(page, 3000);
        }
        System.out.println("bye after " + count + " line(s)");
        controller.pause().stop().destroy();
    }

    // Runs the main looper until no new state push has come for a while, printing each push.
    private void settle(ShadowWebView page, long quietMs) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMs) {
            // The looper's clock moves with real time, so posted delays come due as they would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String script = page.getLastEvaluatedJavascript();
            if (script != null && !script.equals(lastScript)) {
                lastScript = script;
                System.out.println("push: " + script);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }
}
