// Stand-in for the account service that flip-control.json names: the state it keeps for one installation (time, session, spin, invite, rewards).
package standin.account;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/** One registered installation. Times are wall-clock milliseconds; the service holds its lock while it touches these. */
final class Account {
    final String installationId;
    final String secretHash;
    // The X.509-encoded EC public key (Base64) that signed the registration; later requests must come from it.
    final String deviceKey;
    final String inviteCode;
    String token;

    long remainingMs;
    long premiumUntil;
    // VPN time used in sessions (ads excluded), premium or not: an invite qualifies on it.
    long connectedMs;

    // The open session, if any. An ad session runs unmetered until its window ends or /api/ad/end.
    String sessionId;
    long leaseEndsAt;
    long settledAt;
    String adSessionId;
    String adRequestId;

    long nextSpinAt;
    String lastSpinRequestId;
    JSONObject lastSpinResult;

    String referredBy;
    long connectedAtReferral;
    boolean referralQualified;
    int referrals;

    final Set<String> promoCodes = new LinkedHashSet<>();
    final Set<String> receipts = new LinkedHashSet<>();

    Account(String installationId, String secretHash, String deviceKey, String inviteCode, long remainingMs) {
        this.installationId = installationId;
        this.secretHash = secretHash;
        this.deviceKey = deviceKey;
        this.inviteCode = inviteCode;
        this.remainingMs = remainingMs;
    }

    boolean premium(long now) {
        return premiumUntil > now;
    }

    boolean adOpen() {
        return adSessionId != null;
    }

    /** Time the account may still connect for: the Premium period, or the time left. */
    long availableMs(long now) {
        return premium(now) ? premiumUntil - now : remainingMs;
    }

    /** Charges the open session up to now (or its lease end) and closes it once the lease has run out. */
    void settle(long now) {
        if (sessionId == null) return;
        long until = Math.min(now, leaseEndsAt);
        if (until > settledAt) {
            long span = until - settledAt;
            if (!adOpen()) {
                connectedMs += span;
                if (!premium(settledAt)) remainingMs = Math.max(0, remainingMs - span);
            }
            settledAt = until;
        }
        if (now >= leaseEndsAt) closeSession();
    }

    void closeSession() {
        sessionId = null;
        adSessionId = null;
        adRequestId = null;
        leaseEndsAt = 0;
    }
}
