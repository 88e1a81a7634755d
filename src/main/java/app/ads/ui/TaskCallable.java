/*
 * Runs one of several deferred jobs, chosen by the type given at construction. Types 0 to 2 parse
 * a Uri, run a Runnable or fetch view signals, and return that result. Any other type treats the
 * payload as a BillingTask and asks the connected service which billing API levels it supports for
 * subscriptions and for in-app items. It stores the in-app level and the flags derived from it on
 * the client. Unless the client state is 3, the task is then completed with OK, NOT_SUPPORTED,
 * SERVICE_DISCONNECTED or SERVICE_UNAVAILABLE, an event is logged on success, and null is
 * returned.
 */
package app.ads.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import adscore.AdsApp;
import adssignals.ViewSignalsProvider;
import billing.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import billing.BillingResults;
import billing.BillingTask;
import billing.ErrorFormatter;
import checks.VersionCheck;

import com.google.android.gms.internal.ads.D7;
import com.google.android.gms.internal.play_billing.Y0_2;
import com.google.android.gms.internal.play_billing.a1_2;
import com.google.android.gms.internal.play_billing.zzan;
import com.google.android.gms.internal.play_billing.k0_2;
import com.google.android.gms.internal.play_billing.r1_2;
import com.google.android.gms.internal.play_billing.t1;
import com.google.android.gms.internal.play_billing.u1_2;
import com.google.android.gms.internal.play_billing.zze;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    /**
     * Its runtime type must match type: a Uri for 0, a Runnable for 1, a ViewSignalsProvider for 2
     * and a BillingTask otherwise; a mismatch makes the cast in call throw ClassCastException.
     */
    public final Object payload;
    public final int type;

    public TaskCallable(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        switch (this.type) {
            case 0: {
                MainHandler handler = ScreenState.mainHandler;
                ScreenState screenState = AdsApp.INSTANCE.screenState;
                Uri it = (Uri) this.payload;
                return ScreenState.parseUri(it);
            }
            case 1:
                ((Runnable) this.payload).run();
                return null;
            case 2:
                return ((ViewSignalsProvider) this.payload).getViewSignals();
            default: {
                BillingTask task = (BillingTask) this.payload;
                BillingClientImpl billingClient = task.client;
                Object clientLock = billingClient.lock;
                boolean positiveFlag;
                boolean supportsSubscriptionsUpdate;
                // The client state is read once under the client's lock. State 3 returns null at
                // once without completing the task. State 1 is remembered, passed to task.finish
                // and used to choose how success is logged.
                synchronized (clientLock) {
                    int num = billingClient.state;
                    if (num == 3) {
                        return null;
                    }
                    positiveFlag = true;
                    supportsSubscriptionsUpdate = (num == 1);
                }
                Bundle bundle = null;
                if (!TextUtils.isEmpty(null)) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("accountName", null);
                    String libraryVersion = billingClient.libraryVersion;
                    String wrapperVersion = billingClient.wrapperVersion;
                    long versionNumber = billingClient.sessionId;
                    int logLevel = zze.zza;
                    bundle2.putString("playBillingLibraryVersion", libraryVersion);
                    if (wrapperVersion != null) {
                        bundle2.putString("playBillingLibraryWrapperVersion", wrapperVersion);
                    }
                    bundle2.putLong("billingClientSessionId", versionNumber);
                    bundle = bundle2;
                }
                zzan service;
                // The service reference is copied under the lock, so the rest of the check works
                // with one reference.
                synchronized (billingClient.lock) {
                    service = billingClient.service;
                }
                // Without a bound service nothing can be queried, so the client drops to
                // connection state 0, failure 107 is reported with the request id, and the task
                // completes as SERVICE_DISCONNECTED.
                if (service == null) {
                    BillingClientImpl client = task.client;
                    client.setConnectionState(0);
                    int id = task.requestId;
                    BillingResult result = BillingResults.SERVICE_DISCONNECTED;
                    client.reportFailure(107, id, result);
                    task.complete(result);
                    return null;
                }
                BillingClientImpl client2 = task.client;
                String packageName = client2.context.getPackageName();
                // responseCode starts at 3, and after both loops it holds the last answer from the
                // in-app search, which decides between OK and NOT_SUPPORTED below.
                int responseCode = 3;
                int subsLevel = 25;
                int failureReason;
                try {
                    // Find the highest API level that supports subscriptions.
                    while (true) {
                        // Levels are tried from 25 downward, and the first answering 0 wins; for
                        // example, a service supporting only 3 through 12 answers 0 first at 12,
                        // and if no level from 25 to 3 answers 0, the level becomes 0.
                        if (subsLevel < 3) {
                            subsLevel = 0;
                            break;
                        }
                        // With no extra bundle, the query goes out as a raw Parcel holding the
                        // interface token, level, package name and item type; the response code is
                        // the reply's first int, read before the reply is recycled.
                        if (bundle == null) {
                            D7 stub = (D7) service;
                            Parcel data = Parcel.obtain();
                            data.writeInterfaceToken(stub.X);
                            data.writeInt(subsLevel);
                            data.writeString(packageName);
                            data.writeString("subs");
                            Parcel reply = stub.b1(data, 1);
                            responseCode = reply.readInt();
                            reply.recycle();
                        } else {
                            responseCode = service.zzc(subsLevel, packageName, "subs", bundle);
                        }
                        if (responseCode == 0) {
                            zze.zzk("BillingClient", "highestLevelSupportedForSubs: " + subsLevel);
                            break;
                        }
                        subsLevel--;
                    }
                    // Reason 9 marks missing subscription support and 1 is used otherwise; either
                    // is reported only if the in-app check also fails.
                    if (subsLevel < 3) {
                        zze.zzk("BillingClient", "In-app billing API does not support subscription on this device.");
                        failureReason = 9;
                    } else {
                        failureReason = 1;
                    }
                    // Find the highest API level that supports in-app purchases.
                    for (int inAppLevel = 25; inAppLevel >= 3; inAppLevel--) {
                        if (bundle == null) {
                            D7 stub = (D7) service;
                            Parcel data = Parcel.obtain();
                            data.writeInterfaceToken(stub.X);
                            data.writeInt(inAppLevel);
                            data.writeString(packageName);
                            data.writeString("inapp");
                            Parcel reply = stub.b1(data, 1);
                            responseCode = reply.readInt();
                            reply.recycle();
                        } else {
                            responseCode = service.zzc(inAppLevel, packageName, "inapp", bundle);
                        }
                        // The in-app search stores the first level answering 0 on the client; if
                        // no level from 25 to 3 answers 0, client2.inAppLevel keeps its earlier
                        // value.
                        if (responseCode == 0) {
                            client2.inAppLevel = inAppLevel;
                            zze.zzk("BillingClient", "mHighestLevelSupportedForInApp: " + inAppLevel);
                            break;
                        }
                    }
                    int level = client2.inAppLevel;
                    client2.inAppLevel = level;
                    // An in-app level of 17, for example, sets subscriptionsSupported (at least 9)
                    // but not subscriptionsUpdateSupported (at least 21).
                    client2.subscriptionsUpdateSupported = level >= 21;
                    client2.subscriptionsSupported = level >= 9;
                    // An in-app level below 3 replaces the subscription reason with 36.
                    if (level < 3) {
                        zze.zzl("BillingClient", "In-app billing API version 3 is not supported on this device.");
                        failureReason = 36;
                    }
                    BillingClientImpl.finishSubsCheck(client2, responseCode);
                } catch (Exception e) {
                    zze.zzm("BillingClient", "Exception while checking if billing is supported; try to reconnect", e);
                    // DeadObjectException is tested before RemoteException because it is a
                    // subclass of it; reversing the checks would report 90 instead of 91 for a
                    // dead service.
                    boolean isDeadObject = e instanceof DeadObjectException;
                    int exceptionReason;
                    if (isDeadObject) {
                        exceptionReason = 91;
                    } else if (e instanceof RemoteException) {
                        exceptionReason = 90;
                    } else if (e instanceof SecurityException) {
                        exceptionReason = 92;
                    } else {
                        exceptionReason = 42;
                    }
                    String details = VersionCheck.check(exceptionReason, 42) ? ErrorFormatter.format(e) : null;
                    // The connection state is reset to 0 first; a dead service then completes as
                    // SERVICE_DISCONNECTED and every other exception as SERVICE_UNAVAILABLE.
                    task.client.setConnectionState(0);
                    task.finish(isDeadObject ? BillingResults.SERVICE_DISCONNECTED : BillingResults.SERVICE_UNAVAILABLE,
                            exceptionReason, details, supportsSubscriptionsUpdate);
                    task.complete(isDeadObject ? BillingResults.SERVICE_DISCONNECTED : BillingResults.SERVICE_UNAVAILABLE);
                    return null;
                }
                // A nonzero final in-app answer reports the stored failureReason: 36 when the
                // client's in-app level is below 3, otherwise 9 or 1 from the subscription search.
                if (responseCode != 0) {
                    BillingResult notSupported = BillingResults.NOT_SUPPORTED;
                    task.finish(notSupported, failureReason, null, supportsSubscriptionsUpdate);
                    task.complete(notSupported);
                } else {
                    try {
                        Long purchaseTime = task.getPurchaseTime(supportsSubscriptionsUpdate);
                        // For client state 1, the request id and purchase time go out through
                        // logEvent; other states send a different record through eventLogger.
                        if (supportsSubscriptionsUpdate) {
                            k0_2 eventBuilder = Y0_2.s();
                            eventBuilder.c();
                            Y0_2.r((Y0_2) eventBuilder.W, 6);
                            t1 detailsBuilder = u1_2.r();
                            int requestId = task.requestId;
                            // positiveFlag is always true at this point, so the value set here is
                            // true exactly when requestId is positive.
                            detailsBuilder.d(requestId <= 0 ? false : positiveFlag);
                            detailsBuilder.e(requestId);
                            if (purchaseTime != null) {
                                long timeValue = purchaseTime;
                                detailsBuilder.c();
                                u1_2.p((u1_2) detailsBuilder.W, timeValue);
                            }
                            BillingClientImpl billingClientImpl = task.client;
                            eventBuilder.c();
                            Y0_2.q((Y0_2) eventBuilder.W, (u1_2) detailsBuilder.a());
                            billingClientImpl.logEvent((Y0_2) eventBuilder.a());
                        } else {
                            k0_2 logBuilder = r1_2.p();
                            k0_2 statusBuilder = a1_2.s();
                            statusBuilder.c();
                            a1_2.r((a1_2) statusBuilder.W, 0);
                            logBuilder.c();
                            r1_2.n((r1_2) logBuilder.W, (a1_2) statusBuilder.a());
                            if (purchaseTime != null) {
                                long timeValue = purchaseTime;
                                logBuilder.c();
                                r1_2.o((r1_2) logBuilder.W, timeValue);
                            }
                            task.client.eventLogger.send((r1_2) logBuilder.a());
                        }
                    } catch (Throwable e) {
                        // Logging errors are caught and only logged, so a failure to record the
                        // event never changes the OK result.
                        zze.zzm("BillingClient", "Unable to log.", e);
                    }
                    task.complete(BillingResults.OK);
                }
                return null;
            }
        }
    }
}
