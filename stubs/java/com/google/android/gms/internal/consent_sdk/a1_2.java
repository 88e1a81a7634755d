// Stand-in for the UMP consent SDK's internal ConsentInformation implementation (callers name it consent_sdk.a1_2).
// No network: an update finds that consent is not required, so ads may be requested, unless a test
// required it (UserMessagingPlatform.requireConsent); a form then obtains it, and the status is kept.
package com.google.android.gms.internal.consent_sdk;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

public final class a1_2 implements ConsentInformation {
    public final c_2 b;
    public final o_2 c;
    // Guards g.
    public final Object d = new Object();
    // Guards h.
    public final Object e = new Object();
    public final c_2 f;
    // True once an update has been requested.
    public boolean g;
    // True while a retried update is running.
    public boolean h;
    // Parameters of the last update, reused by a retry.
    public ConsentRequestParameters i;
    private volatile int status = ConsentStatus.UNKNOWN;

    public a1_2(c_2 component, o_2 formManager) {
        this.b = component;
        this.c = formManager;
        this.f = component;
    }

    /** canRequestAds: consent is either not needed or given. */
    public boolean a() {
        int s = status;
        return s == ConsentStatus.NOT_REQUIRED || s == ConsentStatus.OBTAINED;
    }

    /** The consent status (ConsentStatus values). */
    public int b() {
        return status;
    }

    /** Marks a retried update as running or finished. */
    public void c(boolean retrying) {
        synchronized (e) {
            h = retrying;
        }
    }

    /** Whether an update has been requested. */
    public boolean d() {
        synchronized (d) {
            return g;
        }
    }

    /** Whether a retried update is running. */
    public boolean e() {
        synchronized (e) {
            return h;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean canRequestAds() {
        return a();
    }

    @Override
    public int getConsentStatus() {
        return b();
    }

    @Override
    public void reset() {
        status = ConsentStatus.UNKNOWN;
        c.c.set(null);
        c.d.set(null);
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        synchronized (d) {
            g = true;
        }
        i = params;
        ((java.util.Queue<Long>) f.f.get()).add(System.currentTimeMillis());
        b.c.execute(new h3_2(b, activity, params, onSuccess, onFailure));
    }
}
