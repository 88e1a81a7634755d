/*
 * Runnable that runs work on MainActivity, with kind choosing the action. Kind 1 is the main path:
 * it starts banner downloads that are due, then gathers server, ping, account, ad, billing,
 * preference and log data into one JSON object and hands it to the page's window.updateState.
 * Kinds 0 and 3 run the pending step, kind 2 starts a connection when idle and no ad is available,
 * kind 4 calls the page's splashGo, and any other kind rebuilds the interface. Checked exceptions
 * from the JSON calls leave run unchecked through rethrow.
 */
package app.flip;

import app.subscription.AccountSync;
import app.subscription.AdsManager;
import app.subscription.Localizer;

import android.os.SystemClock;
import android.webkit.WebView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.v2ray.ang.ui.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jobs.ActivityJob;

import org.json.JSONArray;
import org.json.JSONObject;

import app.store.TaskExecutor;
import sorting.CountryComparator;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;

public final class ActivityTask implements Runnable {
    /**
     * Selects the branch in run; any value other than 0 to 4 takes the default rebuild branch.
     */
    public final int kind;
    public final MainActivity activity;

    public ActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                // Kinds 0 and 3 do the same thing: run the activity's pending step.
                case 0: {
                    MainActivity mainActivity = this.activity;
                    mainActivity.runPendingStep();
                    break;
                }
                case 1: {
                    MainActivity mainActivity = this.activity;
                    // Cleared first, so the flag is reset even when the guard below skips the
                    // push.
                    mainActivity.stateUpdatePosted = false;
                    Set emptySet = java.util.Collections.emptySet();
                    // State is pushed only to a loaded page of a resumed, live activity; otherwise
                    // the whole branch does nothing.
                    if (mainActivity.pageLoaded && mainActivity.resumed && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                        mainActivity.prepareState();
                        // Each wallet banner with a non-blank mime and a 1 to 9 digit id gets a
                        // key of id, a dash and the first 20 digits of its updated text; for
                        // example id 42 with updated v3.10 gives 42-310, so a changed updated
                        // value produces a new key and a new download.
                        JSONArray banners = AccountSync.getWallet().optJSONArray("banners");
                        if (banners != null) {
                            int count = banners.length();
                            for (int j = 0; j < count; j++) {
                                JSONObject banner = banners.optJSONObject(j);
                                if (banner != null) {
                                    String mime = banner.optString("mime");
                                    if (!kotlin.text.StringsKt.isBlank(mime)) {
                                        String id = banner.optString("id");
                                        Pattern idPattern = Pattern.compile("[0-9]{1,9}");
                                        if (idPattern.matcher(id).matches()) {
                                            String updated = banner.optString("updated");
                                            Pattern nonDigits = Pattern.compile("[^0-9]");
                                            String digits = nonDigits.matcher(updated).replaceAll("");
                                            String bannerKey = id + "-" + kotlin.text.StringsKt.take(digits, 20);
                                            // Banners already saved are skipped; the rest are
                                            // checked against their last attempt and the in-flight
                                            // set.
                                            if (!mainActivity.savedBannerKeys.contains(bannerKey)) {
                                                long now = System.currentTimeMillis();
                                                // A banner never tried counts its last attempt as 0,
                                                // so the two-minute check passes at once; add
                                                // returns false for a key already in flight, which
                                                // keeps a second download of the same key from
                                                // starting.
                                                Long lastAttempt = (Long) mainActivity.bannerLastAttempts.get(bannerKey);
                                                // Retry a banner download at most every two minutes
                                                if (now - (lastAttempt != null ? lastAttempt.longValue() : 0L) >= 120000 && mainActivity.bannerDownloadsInFlight.add(bannerKey)) {
                                                    // Runs on the activity's lifecycle scope, so the
                                                    // download job is cancelled with the activity.
                                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(mainActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new ActivityJob(mainActivity, bannerKey, id, null, 5));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Read once here and reused at the end as the account object, where
                        // derived fields are put into it.
                        JSONObject accountWallet = AccountSync.getWallet();
                        // The banners ActivityJob kind 5 saved go to the page with the wallet's banners.
                        ActivityJob.attachImages(mainActivity, accountWallet);
                        // countries gets one entry per distinct country code with its server
                        // count, best recent ping and tested flag.
                        JSONArray countries = new JSONArray();
                        String networkKey = mainActivity.currentNetworkKey();
                        // Test times are subtracted from this value, so they must be recorded on
                        // the same elapsed-realtime clock.
                        long elapsed = SystemClock.elapsedRealtime();
                        LinkedHashMap testTimes = mainActivity.testTimes;
                        LinkedHashMap recentTests = new LinkedHashMap();
                        // Only tests from the last two minutes on the current network count as tested
                        for (Map.Entry entry : (Set<Map.Entry>) testTimes.entrySet()) {
                            String key = (String) entry.getKey();
                            long age = elapsed - ((Number) entry.getValue()).longValue();
                            // Ages from 0 to 120000 ms count; a negative age is dropped too. A
                            // test 90 s ago on the same network key counts, one 130 s ago or on
                            // another network does not.
                            if (0 <= age && age < 120001 && Intrinsics.areEqual(mainActivity.testNetworkKeys.get(key), networkKey)) {
                                recentTests.put(entry.getKey(), entry.getValue());
                            }
                        }
                        Set keySet = recentTests.keySet();
                        // Country codes are deduplicated from serverCountries' values and ordered
                        // by CountryComparator, which fixes the order of the countries array.
                        Iterator it = CollectionsKt.sortedWith(CollectionsKt.distinct(mainActivity.serverCountries.values()), new CountryComparator(mainActivity)).iterator();
                        while (it.hasNext()) {
                            String code = (String) it.next();
                            LinkedHashMap serverCountries = mainActivity.serverCountries;
                            // Collects every server whose code equals this country; its size
                            // becomes count.
                            LinkedHashMap matching = new LinkedHashMap();
                            for (Map.Entry serverEntry : (Set<Map.Entry>) serverCountries.entrySet()) {
                                if (Intrinsics.areEqual((String) serverEntry.getValue(), code)) {
                                    matching.put(serverEntry.getKey(), serverEntry.getValue());
                                }
                            }
                            Set countryServers = matching.keySet();
                            ArrayList pings = new ArrayList();
                            Iterator serverIterator = countryServers.iterator();
                            while (serverIterator.hasNext()) {
                                String server = (String) serverIterator.next();
                                // Only recently tested servers contribute a ping; untested ones or
                                // missing entries become -1 and, like any negative ping, are left
                                // out.
                                Long ping = keySet.contains(server) ? (Long) mainActivity.serverPings.get(server) : null;
                                if (ping != null) {
                                } else {
                                    ping = -1L;
                                }
                                Long validPing = ping;
                                if (ping.longValue() < 0) {
                                    validPing = null;
                                }
                                if (validPing != null) {
                                    pings.add(validPing);
                                }
                            }
                            // The best ping is the smallest kept value, or -1 when none remains;
                            // pings of 80 and 45 plus one untested server give 45.
                            Long bestPing = CollectionsKt.minOrNull((ArrayList<Long>) pings);
                            if (bestPing == null) {
                                bestPing = -1L;
                            }
                            boolean tested = false;
                            // tested is true as soon as any of the country's servers is in the
                            // recent set, even if that server's ping was negative.
                            if (!countryServers.isEmpty()) {
                                for (Object server : countryServers) {
                                    if (keySet.contains((String) server)) {
                                        tested = true;
                                        break;
                                    }
                                }
                            }
                            countries.put(new JSONObject().put("code", code).put("name", MainActivity.countryName(code)).put("count", countryServers.size()).put("ping", bestPing.longValue()).put("tested", tested));
                        }
                        // Unlike countries, servers lists each server individually, tested or not.
                        JSONArray servers = new JSONArray();
                        for (Map.Entry serverEntry : (Set<Map.Entry>) (Set) mainActivity.serverCountries.entrySet()) {
                            String key = (String) serverEntry.getKey();
                            String code = (String) serverEntry.getValue();
                            // The sent id falls back to the map key when serverIds has no entry.
                            String serverId = (String) mainActivity.serverIds.get(key);
                            if (serverId == null) {
                                serverId = key;
                            }
                            JSONObject server = new JSONObject().put("id", serverId).put("code", code);
                            String port = (String) mainActivity.serverPorts.get(key);
                            // Servers with code ZZ are named by the localized word and their port,
                            // or an em dash when no port is stored; port 443 gives the localized
                            // Server · 443. Others use the country name.
                            String name = Intrinsics.areEqual(code, "ZZ") ? Localizer.localize("Server") + " \u00b7 " + (port != null ? port : "\u2014") : MainActivity.countryName(code);
                            // As for countries, ping is -1 unless the server is in the recent set.
                            Long ping = keySet.contains(key) ? (Long) mainActivity.serverPings.get(key) : null;
                            if (ping != null) {
                            } else {
                                ping = -1L;
                            }
                            String reason = (String) mainActivity.pingFailures.get(key);
                            // pingReason is not_tested for servers outside the recent set; tested
                            // ones carry their recorded failure reason, falling back to
                            // unreachable when pingFailures has none.
                            servers.put(server.put("name", name).put("port", mainActivity.serverPorts.get(key)).put("city", mainActivity.prefs().getString("city_" + key, "")).put("ping", ping.longValue()).put("tested", keySet.contains(key)).put("pingReason", keySet.contains(key) ? (reason != null ? reason : "unreachable") : "not_tested"));
                        }
                        // A missing favorites set becomes an empty array.
                        Set<String> favorites = mainActivity.prefs().getStringSet("flipFavorites", emptySet);
                        JSONArray favoritesJson = new JSONArray(CollectionsKt.toList(favorites == null ? emptySet : favorites));
                        JSONArray recents = new JSONArray();
                        // Stored recents that fail to parse leave the empty array, so bad saved
                        // JSON never aborts the push.
                        try {
                            recents = new JSONArray(mainActivity.prefs().getString("flipRecents", "[]"));
                        } catch (Exception e) {
                        }
                        JSONObject state = new JSONObject().put("running", mainActivity.vpnRunning).put("verified", mainActivity.tunnelUp).put("busy", mainActivity.busy).put("title", mainActivity.title).put("info", mainActivity.info).put("phase", mainActivity.connectionState).put("selected", mainActivity.selected).put("country", mainActivity.country).put("ping", mainActivity.ping).put("testingCountry", mainActivity.testingCountry).put("tested", mainActivity.testedCount).put("totalTests", mainActivity.totalTests).put("countries", countries);
                        // Traffic figures are sent only while the VPN runs; otherwise the page
                        // gets an empty object.
                        JSONObject traffic = mainActivity.vpnRunning ? mainActivity.traffic : new JSONObject();
                        // accountNetwork gathers the account sync phase and the promo and
                        // subscription preferences; pendingPromo is sent as a boolean that is true
                        // for any non-blank stored value.
                        JSONObject withAccount = state.put("traffic", traffic).put("source", mainActivity.source).put("accountNetwork", new JSONObject().put("phase", AccountSync.status).put("pendingPromo", !kotlin.text.StringsKt.isBlank(AccountSync.getPref("pendingPromo"))).put("promoStatus", AccountSync.getPref("promoStatus")).put("promoMessage", AccountSync.getPref("promoMessage")).put("subscriptionStatus", AccountSync.getPref("subscriptionStatus"))).put("systemVpn", mainActivity.systemVpnState()).put("speedProvider", mainActivity.prefs().getString("flipSpeedProvider", "cloudflare"));
                        JSONObject payload = AdsManager.eventPayload;
                        JSONObject withAds = withAccount.put("adsBusy", AdsManager.isAdAvailable()).put("reward", AdsManager.eventPayload);
                        TaskExecutor billing = mainActivity.billing;
                        // billing carries the executor's state when a billing executor exists,
                        // else an empty object.
                        JSONObject withBilling = withAds.put("billing", billing != null ? (JSONObject) billing.state : new JSONObject()).put("servers", servers).put("favorites", favoritesJson).put("recents", recents).put("activeServer", mainActivity.prefs().getString("flipActiveServer", "")).put("uiTheme", mainActivity.prefs().getString("flipTheme", "light")).put("autoConnect", mainActivity.prefs().getBoolean("flipAutoConnect", false)).put("speed", mainActivity.speed);
                        JSONArray speedHistory = new JSONArray();
                        // Same parse fallback as recents: malformed speed history becomes an empty
                        // array.
                        try {
                            speedHistory = new JSONArray(mainActivity.prefs().getString("flipSpeedHistory", "[]"));
                        } catch (Exception e) {
                        }
                        Set<String> seenNotices = mainActivity.prefs().getStringSet("seenNotices", emptySet);
                        // The wallet gains derived account fields before it is sent; metered is
                        // true only with an active lease, outside a bootstrap session and an ad
                        // session, and with adPauseSeconds 0, which optInt also returns when the
                        // field is absent.
                        JSONObject fullState = withBilling.put("speedHistory", speedHistory).put("actionResult", mainActivity.actionResult).put("serverError", mainActivity.serverError).put("appVersionCode", 4000039).put("language", Localizer.currentLanguage()).put("updateRequired", AccountSync.isUpdateRequired()).put("updatePolicy", AccountSync.getUpdatePolicy()).put("seenNotices", new JSONArray(CollectionsKt.toList(seenNotices != null ? seenNotices : emptySet))).put("dismissedNotice", mainActivity.prefs().getString("dismissedNotice", "")).put("consented", AccountSync.hasConsent()).put("account", accountWallet.put("spinPending", !kotlin.text.StringsKt.isBlank(AccountSync.getPref("pendingSpin"))).put("remainingSeconds", AccountSync.getRemainingSeconds()).put("localTestSeconds", AccountSync.getPendingRewardSeconds()).put("metered", AccountSync.hasActiveLease() && !AccountSync.isBootstrapSession() && !AccountSync.hasActiveAdSession() && accountWallet.optInt("adPauseSeconds") == 0).put("synced", accountWallet.has("installationId")).put("pendingRewards", AccountSync.getPendingRewards().length())).put("lastAction", mainActivity.lastAction).put("exit", mainActivity.exitState).put("appVersionName", "1.3.1").put("languageSetting", mainActivity.prefs().getString("flipLanguage", "system"));
                        JSONArray logs;
                        // Logs are copied only while the diagnostics screen is shown, and the copy
                        // is taken while holding LogStore.lock; every other screen gets an empty
                        // array.
                        if (Intrinsics.areEqual(mainActivity.currentScreen, "diagnostics")) {
                            synchronized (LogStore.lock) {
                                logs = new JSONArray(CollectionsKt.toList(LogStore.entries));
                            }
                        } else {
                            logs = new JSONArray();
                        }
                        WebView webView = mainActivity.web;
                        // The call is wrapped in a check for window.updateState, so it does
                        // nothing until the page defines that function; the state object is
                        // inlined as its JSON text.
                        webView.evaluateJavascript("if(window.updateState) window.updateState(" + fullState.put("logs", logs) + ")", null);
                    }
                    break;
                }
                case 2: {
                    MainActivity mainActivity = this.activity;
                    // Starts a connection only when nothing is in progress, the VPN is off and no
                    // ad is available; otherwise the task does nothing.
                    if (!mainActivity.busy && !mainActivity.vpnRunning) {
                        JSONObject payload = AdsManager.eventPayload;
                        if (!AdsManager.isAdAvailable()) {
                            mainActivity.startConnection();
                            break;
                        }
                    }
                    break;
                }
                case 3: {
                    MainActivity mainActivity = this.activity;
                    mainActivity.runPendingStep();
                    break;
                }
                case 4: {
                    MainActivity mainActivity = this.activity;
                    // The splash call is skipped once the activity is destroyed.
                    if (!mainActivity.isDestroyed()) {
                        WebView webView = mainActivity.web;
                        webView.evaluateJavascript("window.splashGo&&window.splashGo()", null);
                        break;
                    }
                    break;
                }
                default: {
                    MainActivity mainActivity = this.activity;
                    // Any other kind, including the 5 posted on renderer loss, rebuilds the
                    // interface with true unless the activity is finishing or destroyed.
                    if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                        mainActivity.rebuildInterface(true);
                        break;
                    }
                    break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
