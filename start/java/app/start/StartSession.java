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
import app.subscription.AccountSync;
import app.subscription.DelayCalculator;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.UserMessagingPlatform;
import com.v2ray.ang.ui.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.account.AccountService;
import standin.keystore.AndroidKeyStoreProvider;
import standin.vpn.ExitServer;
import standin.vpn.Locations;

/**
 * One session of the program: the Application, then MainActivity, as the system starts them. Each line on
 * standard input is a link that the page would send; it goes to the activity's WebViewClient, and each state
 * push and log line that follows is printed. A few lines are the user's hand on other screens instead:
 * "type KEY TEXT" types into a field, "dialog positive|negative" taps a dialog button, "scan TEXT" is the text
 * the scanner reads, "back" closes the top screen, and "restart" ends the process and starts the app again.
 * "account stop|start|minimum-version N|banner ID" acts on the stand-in account service; "source add CC City|remove CC|
 * malformed|clean|stop|start" on the locations source (remove and the server lines take a country code or a port),
 * and "server stop|start CC" on the stand-in VPN servers. "refuse vpn|notifications" makes the user refuse that
 * permission from then on, "consent required" puts the device where an ads consent message applies, "ad watched"
 * makes the user watch the next rewarded ad to its end, and "wait N"
 * lets N seconds pass. The system's side of services and permissions is
 * SystemHost's.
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
    private Locations locations;
    private SystemHost host;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The vault's keys need an AndroidKeyStore, which Robolectric lacks.
        AndroidKeyStoreProvider.install();
        // The account service that flip-control.json names runs in this process, before the app.
        account = AccountService.start();
        System.out.println("account service (stand-in) runs at https://localhost:" + AccountService.PORT);
        // The locations source and the VPN servers it lists; the device holds the source as its stored direct source.
        locations = Locations.start();
        System.out.println("locations source (stand-in) runs at " + Locations.URL);
        for (ExitServer server : locations.servers) System.out.println("VPN server (stand-in) " + server.country + " " + server.city + " runs at 127.0.0.1:" + server.port);
        AccountSync.putPref("directSource", DelayCalculator.Companion.getDefaultInstance().encrypt(Locations.URL, "direct-source"));
        host = new SystemHost(System.out::println);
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
                else if (words[1].equals("banner") && words.length == 3) account.addBanner(Integer.parseInt(words[2]), "image/png", Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_vpn.png")), "Banner " + words[2]);
                else if (words[1].equals("minimum-version") && words.length == 3) account.setUpdatePolicy(Integer.parseInt(words[2]), Integer.parseInt(words[2]), "https://localhost:" + AccountService.PORT + "/download/flip-vpn.apk");
            } else if (words[0].equals("source") && words.length >= 2) {
                // The source's side: a server added or removed, a line the app must refuse (or not), the source down or up.
                String arg = words.length == 3 ? words[2] : "";
                if (words[1].equals("add") && arg.length() > 3) System.out.println("VPN server (stand-in) runs at 127.0.0.1:" + locations.add(arg.substring(0, 2), arg.substring(3)).port);
                else if (words[1].equals("remove")) locations.remove(arg);
                else if (words[1].equals("malformed") || words[1].equals("clean")) locations.malformed = words[1].equals("malformed");
                else if (words[1].equals("stop")) locations.stopSource();
                else if (words[1].equals("start")) locations.startSource();
            } else if (words[0].equals("server") && words.length == 3) {
                // Stand-in VPN servers (by country code or port) stop listening, or listen again on the same port.
                for (ExitServer server : locations.find(words[2])) {
                    if (words[1].equals("stop")) server.stop();
                    else if (words[1].equals("start")) server.start();
                }
            } else if (words[0].equals("wait") && words.length == 2) {
                // The user waits this many seconds while the app works.
                for (long end = System.currentTimeMillis() + Long.parseLong(words[1]) * 1000; System.currentTimeMillis() < end; ) step();
            } else if (words[0].equals("refuse") && words.length == 2) {
                // The user refuses a permission from now on: "vpn" or "notifications".
                host.refuse(words[1].equals("vpn") ? "vpn" : "android.permission.POST_NOTIFICATIONS");
            } else if (line.equals("ad watched")) {
                // The user watches the next rewarded ad to its end, which earns its reward.
                RewardedAd.grantReward(1, "hour");
            } else if (line.equals("consent required")) {
                // The device is where an ads consent message applies: its form shows before the next ad.
                UserMessagingPlatform.requireConsent(main.get());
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
        locations.stop();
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
            if (step()) quietSince = System.currentTimeMillis();
        }
    }

    private boolean step() throws InterruptedException {
        // The looper's clock moves with real time, so posted delays come due as they would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        boolean changed = hostStep();
        Thread.sleep(50);
        return changed;
    }

    private boolean hostStep() {
        boolean changed = false;
        for (String script : ((WebViewHost) Shadow.extract(main.get().web)).takeScripts()) {
            if (script.equals(lastScript)) continue;
            lastScript = script;
            System.out.println("push: " + script);
            // The traffic figures come every second while connected; only other pushes keep the session busy.
            if (!script.startsWith("if(window.updateTraffic)")) changed = true;
        }
        if (host.step(top())) changed = true;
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
