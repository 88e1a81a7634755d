/*
 * Prepares preferences for a new connection attempt. invoke first rotates the connection
 * generation when forced or when none exists, then checks consent and whether an update is
 * required. After that it clears the stop and recovery markers and writes a fresh bootstrap
 * session id, a lease deadline and boot markers. register runs such a bootstrap under
 * AccountSync's connection lock. markConnected copies the current generation into
 * connectedGeneration.
 */
package app.subscription;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Stores a fresh bootstrap session, lease and boot markers. */
public final class SessionBootstrap implements Function0 {

    public final boolean forceNewGeneration;
    public final Context context;

    public SessionBootstrap(final Context __context, final boolean __forceNewGeneration) {
        this.forceNewGeneration = __forceNewGeneration;
        this.context = __context;
    }

    @Override
    public final Object invoke() {
        final AccountSync accountSync = AccountSync.instance;
        // The generation is written before the checks below, so a forced rotation is kept even
        // when a check throws.
        if (this.forceNewGeneration || StringsKt.isBlank(AccountSync.getPref("connectionGeneration"))) {
            final String string = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            AccountSync.putPref("connectionGeneration", string);
        }

        if (!AccountSync.hasConsent()) {
            throw new IllegalStateException("Please review the privacy notice first.");
        }
        if (AccountSync.isUpdateRequired()) {
            throw new IllegalStateException("Update Flip VPN to continue.");
        }
        AccountSync.putPref("stopReason", "");
        AccountSync.putPref("recoverySession", "");
        // Reads boot_count from the global settings, falling back to -1 when the setting is
        // absent.
        AccountSync.putPref("boot", String.valueOf(Settings.Global.getInt(this.context.getContentResolver(), "boot_count", -1)));
        AccountSync.putPref("session", "bootstrap-" + UUID.randomUUID());
        // The lease is the current uptime plus 180000 ms, which is three minutes. For example, an
        // uptime of 1,000,000 gives a lease of 1,180,000. This clock keeps counting during deep
        // sleep and ignores changes to the wall clock.
        AccountSync.putPref("lease", String.valueOf(SystemClock.elapsedRealtime() + 180000L));
        // Wall-clock time minus uptime estimates the boot instant in epoch milliseconds. For
        // example, a wall clock of 5,000,000 and an uptime of 1,000,000 give 4,000,000.
        AccountSync.putPref("bootAnchor", String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        return Unit.INSTANCE;
    }

    // The connect pipeline's side of the bootstrap: registration runs under the connection lock,
    // and the generation it wrote is read back to detect a newer connect.
    public static Object register(final Context context, final Function0 bootstrap) {
        return AccountSync.runConnectionLocked(context, bootstrap);
    }

    public static String getState(final String key) {
        return AccountSync.getPref(key);
    }

    // Records that the current connection generation reached a verified tunnel.
    public static void markConnected() {
        AccountSync.putPref("connectedGeneration", AccountSync.getPref("connectionGeneration"));
    }
}
