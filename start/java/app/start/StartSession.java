package app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.flip.LogStore;

import com.v2ray.ang.ui.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.account.AccountService;
import standin.keystore.AndroidKeyStoreProvider;

/**
 * One session of the program: the Application, then MainActivity, as the system starts them. Each line on
 * standard input is a link that the page would send; it goes to the activity's WebViewClient, and each state
 * push and log line that follows is printed. A few lines are the user's hand on other screens instead:
 * "type KEY TEXT" types into a field, "dialog positive|negative" taps a dialog button, "scan TEXT" is the text
 * the scanner reads, "back" closes the top screen, and "restart" ends the process and starts the app again.
 * "account stop|start|minimum-version N" acts on the stand-in account service.
 * Named so that Surefire doesn't run it as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSession {
    private String lastScript;
    private ActivityController<MainActivity> main;
    // Screens the app started over the main one, top last, each with the intent that started it.
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<>();
    private final Set<Dialog> seenDialogs = new HashSet<>();
    private int toasts;
    private AccountService account;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The vault's keys need an AndroidKeyStore, which Robolectric lacks.
        AndroidKeyStoreProvider.install();
        // The account service that flip-control.json names runs in this process, before the app.
        account = AccountService.start();
        System.out.println("account service (stand-in) runs at https://localhost:" + AccountService.PORT);
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        int count = 0;
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            count++;
            System.out.println("> " + line);
            String[] words = line.split(" ", 3);
            if (words[0].equals("back")) {
                closeTop();
            } else if (words[0].equals("account") && words.length >= 2) {
                // The stand-in service's side: stopped, started again, or asking for a newer app version.
                if (words[1].equals("stop")) account.stop();
                else if (words[1].equals("start")) account = AccountService.start();
                else if (words[1].equals("minimum-version") && words.length == 3) account.setUpdatePolicy(Integer.parseInt(words[2]), Integer.parseInt(words[2]), "https://localhost:" + AccountService.PORT + "/download/flip-vpn.apk");
            } else if (words[0].equals("restart")) {
                // The process ends and the app starts again: of the log, only what was saved comes back.
                while (!screens.isEmpty()) closeTop();
                main.pause().stop().destroy();
                synchronized (LogStore.instance) {
                    LogStore.entries.clear();
                }
                RuntimeEnvironment.getApplication().onCreate();
                launch();
            } else if (words[0].equals("type") && words.length == 3) {
                View field = top().getWindow().getDecorView().findViewWithTag(words[1]);
                if (field instanceof TextView) ((TextView) field).setText(words[2]);
                else System.out.println("no field " + words[1] + " on " + top().getClass().getSimpleName());
            } else if (words[0].equals("dialog") && words.length == 2) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    ((AlertDialog) dialog).getButton(words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                } else {
                    System.out.println("no dialog on screen");
                }
            } else if (words[0].equals("scan") && !screens.isEmpty()) {
                // The scanner returns what it read and closes, as it does after a successful scan.
                top().setResult(Activity.RESULT_OK, new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", line.substring(5)));
                closeTop();
            } else {
                WebView page = main.get().web;
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, line);
            }
            settle(3000);
        }
        System.out.println("bye after " + count + " line(s)");
        while (!screens.isEmpty()) closeTop();
        main.pause().stop().destroy();
        account.stop();
    }

    private void launch() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = Objects.requireNonNull(main.get().web, "no page");
        System.out.println("started: " + shadowOf(web).getLastLoadedUrl());
        // Robolectric loads no page, so the start reports the load the way the WebView would.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle(1500);
    }

    private Activity top() {
        return screens.isEmpty() ? main.get() : screens.peekLast().get();
    }

    // Runs the main looper until nothing new has come for a while, printing each push, screen, dialog and toast.
    private void settle(long quietMs) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMs) {
            // The looper's clock moves with real time, so posted delays come due as they would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (hostStep()) quietSince = System.currentTimeMillis();
            Thread.sleep(50);
        }
    }

    private boolean hostStep() {
        boolean changed = false;
        ShadowWebView page = shadowOf(main.get().web);
        String script = page.getLastEvaluatedJavascript();
        if (script != null && !script.equals(lastScript)) {
            lastScript = script;
            System.out.println("push: " + script);
            changed = true;
        }
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        if (started != null) {
            open(started);
            changed = true;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && seenDialogs.add(dialog)) {
                System.out.println("dialog: " + describe(dialog.getWindow().getDecorView()));
                changed = true;
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        return changed;
    }

    // Starts the screen the app asked for, as the system would; an intent for another app is only shown.
    private void open(ShadowActivity.IntentForResult started) {
        Intent intent = started.intent;
        if (intent.getComponent() == null) {
            System.out.println("intent for another app: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("no such screen: " + intent.getComponent().getClassName());
            return;
        }
        if (screens.isEmpty()) main.pause();
        else screens.peekLast().pause();
        screens.addLast(Robolectric.buildActivity(screen, intent).setup());
        requests.addLast(started);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + screen.getName() + " shows " + describe(top().getWindow().getDecorView()));
    }

    // Closes the top screen; its result goes back to the screen below, which comes to the front again.
    private void closeTop() {
        if (screens.isEmpty()) {
            System.out.println("the main screen stays open");
            return;
        }
        ActivityController<? extends Activity> closing = screens.removeLast();
        ShadowActivity.IntentForResult request = requests.removeLast();
        Activity below = screens.isEmpty() ? main.get() : screens.peekLast().get();
        closing.pause();
        ShadowActivity shadow = shadowOf(closing.get());
        if (request.requestCode >= 0) shadowOf(below).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        if (screens.isEmpty()) {
            main.resume();
            // The page answers the check the activity makes when it comes back: its script is loaded.
            ShadowWebView page = shadowOf(main.get().web);
            ValueCallback<String> callback = page.getLastEvaluatedJavascriptCallback();
            if (String.valueOf(page.getLastEvaluatedJavascript()).startsWith("typeof window.updateState") && callback != null) {
                callback.onReceiveValue("true");
            }
        } else {
            screens.peekLast().resume();
        }
        closing.stop().destroy();
        System.out.println("closed: " + closing.get().getClass().getName());
    }

    // The texts a screen shows, fields as [key] value.
    private static String describe(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) return view.getTag() != null ? "[" + view.getTag() + "] " : "";
            return (view.getTag() != null ? "[" + view.getTag() + "] " : "") + text + " | ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) out.append(describe(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
