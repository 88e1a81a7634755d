package app.subscription;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.UUID;

/** Stores a fresh bootstrap session, lease and boot markers. */
public final class SessionBootstrap implements p5.a_2 {

    public final boolean forceNewGeneration;
    public final Context context;

    public SessionBootstrap(final Context __context, final boolean __forceNewGeneration) {
        this.forceNewGeneration = __forceNewGeneration;
        this.context = __context;
    }

    @Override
    public final Object a() {
        final AccountSync accountSync = AccountSync.instance;
        // A new generation UUID is written when forced, or when r0 holds for the stored one.
        if (this.forceNewGeneration || y5.j.r0(AccountSync.getPref("connectionGeneration"))) {
            final String string = UUID.randomUUID().toString();
            q5.h_2.d(string, "toString(...)");
            AccountSync.putPref("connectionGeneration", string);
        }

        // The generation is written before these checks, so it persists even when they throw.
        if (!AccountSync.hasConsent()) {
            throw new IllegalStateException("Please review the privacy notice first.");
        }
        if (AccountSync.isUpdateRequired()) {
            throw new IllegalStateException("Update Flip VPN to continue.");
        }
        AccountSync.putPref("stopReason", "");
        AccountSync.putPref("recoverySession", "");
        // boot_count reads as -1 when the setting is absent.
        AccountSync.putPref("boot", String.valueOf(Settings.Global.getInt(this.context.getContentResolver(), "boot_count", -1)));
        AccountSync.putPref("session", "bootstrap-" + UUID.randomUUID());
        // The lease ends 180000 ms (3 minutes) from now on the elapsedRealtime clock, which is not
        // affected by wall-clock changes.
        AccountSync.putPref("lease", String.valueOf(SystemClock.elapsedRealtime() + 180000L));
        // Wall time minus uptime approximates when the device booted. For example, a wall time of
        // 1,000,000 ms with 400,000 ms uptime gives 600,000.
        AccountSync.putPref("bootAnchor", String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        return a5.h_2.a;
    }
}
