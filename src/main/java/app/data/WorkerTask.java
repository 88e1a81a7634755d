package app.data;

import V5.I_2;

import app.subscription.AccountSync;
import app.subscription.CodedStateException;
import app.subscription.MultiFunction;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.net.Network;
import android.os.Build;

import androidx.lifecycle.Q_2;
import androidx.lifecycle.b0_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import io.github.g00fy2.quickie.QRScannerActivity;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of several unrelated jobs chosen by kind. The value must have the type that kind casts
 * to, or a ClassCastException is thrown.
 */
public final class WorkerTask implements p5.a_2 {
    public final int kind;
    public final Object value;

    public WorkerTask(int v, Object object0) {
        this.kind = v;
        this.value = object0;
    }

    @Override  // p5.a_2
    public final Object a() {
        try {
            a5.h_2 unit0 = a5.h_2.a;
            Object object0 = this.value;
            switch(this.kind) {
                case 0: {
                    return a.a_2.z(((a5.b_2)object0));
                }
                case 1: {
                    Context context2 = (Context)((g3.e_2)object0).W;
                    // The memory cache gets 20% of the app heap, or 15% on low-RAM devices. If the
                    // lookup fails, the 20% stays.
                    double percent = 0.2;
                    try {
                        Object systemService0 = context2.getSystemService(ActivityManager.class);
                        q5.h_2.b(systemService0);
                        if(((ActivityManager)systemService0).isLowRamDevice()) {
                            percent = 0.15;
                        }
                    }
                    catch(Exception exception) {
                    }
                    if(!(0.0 <= percent) || !(percent <= 1.0)) {
                        throw new IllegalArgumentException("percent must be in the range [0.0, 1.0].");
                    }
                    F2.g weakCache = new F2.g(2, (byte)0);
                    // 256 MB is the fallback memory class if the ActivityManager lookup throws.
                    int memoryClass = 256;
                    try {
                        Object systemService1 = context2.getSystemService(ActivityManager.class);
                        q5.h_2.b(systemService1);
                        ActivityManager activityManager0 = (ActivityManager)systemService1;
                        // 0x100000 is the large-heap application flag
                        memoryClass = (context2.getApplicationInfo().flags & 0x100000) != 0 ? activityManager0.getLargeMemoryClass() : activityManager0.getMemoryClass();
                    }
                    catch(Exception exception) {
                    }
                    // Example: 0.2 * 256 * 1048576 = 53687091.2, truncated to 53687091 bytes.
                    long size = (long)(percent * (memoryClass * 1048576L));
                    // A non-positive size skips the sized cache and wraps weakCache alone.
                    U1.g strongCache = size > 0L ? new G1.e_2(size, weakCache) : new w1.i_2(weakCache);
                    return new U1.c_2(strongCache, weakCache);
                }
                case 2: {
                    return O1.e_2.b(((O1.e_2)object0));
                }
                case 3: {
                    String s = "";
                    String s2 = (String)object0;
                    // If y5.j.r0 accepts s2, the result is "" and no pref changes.
                    if(y5.j.r0(s2)) {
                        return s;
                    }
                    AccountSync accountSync0 = AccountSync.INSTANCE;
                    // A generation that differs from the stored one is stale, so it returns "" and
                    // clears nothing.
                    if(!AccountSync.getPref("connectionGeneration").equals(s2)) {
                        return s;
                    }
                    // The session is read before the prefs are cleared, so the caller gets it this
                    // one time.
                    String s1 = AccountSync.getPref("session");
                    AccountSync.putPref("connectionGeneration", s);
                    AccountSync.putPref("session", s);
                    AccountSync.putPref("lease", "0");
                    AccountSync.putPref("recoverySession", s);
                    return s1;
                }
                case 4: {
                    Context context0 = (Context)object0;
                    AccountSync accountSync1 = AccountSync.INSTANCE;
                    // Each pending reward is posted in order. The ones still kept after the loop
                    // are written back as the new pendingRewards list.
                    JSONArray jSONArray0 = AccountSync.getPendingRewards();
                    JSONArray jSONArray1 = new JSONArray();
                    int v1 = jSONArray0.length();
                    for(int v2 = 0; v2 < v1; ++v2) {
                        JSONObject jSONObject0 = jSONArray0.getJSONObject(v2);
                        try {
                            // Offline rewards go to the offline endpoint and send the nonce value
                            // under "receipt". Others send it as "nonce".
                            String text0 = jSONObject0.optBoolean("offline") ? "/api/reward/test-offline" : "/api/reward/test";
                            JSONObject body = new JSONObject().put((jSONObject0.optBoolean("offline") ? "receipt" : "nonce"), jSONObject0.getString("nonce"));
                            q5.h_2.d(body, "put(...)");
                            AccountSync.saveWallet(AccountSync.postRequest(accountSync1, context0, text0, body, 8));
                        }
                        catch(CancellationException e) {
                            // Cancellation leaves before the final write, so pendingRewards keeps
                            // its previous contents.
                            throw e;
                        }
                        catch(Exception exception) {
                            // Rewards rejected with 400 or 403 are dropped, all others are kept for a retry
                            if(!(exception instanceof CodedStateException) || !b5.k_2.X(new Integer[]{400, 403}).contains(((CodedStateException)exception).code)) {
                                jSONArray1.put(jSONObject0);
                            }
                        }
                    }
                    String s3 = jSONArray1.toString();
                    q5.h_2.d(s3, "toString(...)");
                    AccountSync.putPref("pendingRewards", s3);
                    return unit0;
                }
                case 5: {
                    // The socket comes from this Network's factory and is returned unconnected.
                    Socket socket0 = ((Network)object0).getSocketFactory().createSocket();
                    q5.h_2.d(socket0, "createSocket(...)");
                    return socket0;
                }
                case 6: {
                    Q4.b_2 b_20 = (Q4.b_2)object0;
                    // A null value is allowed and does nothing.
                    if(b_20 != null) {
                        b_20.a();
                    }
                    return unit0;
                }
                case 7: {
                    Activity qRScannerActivity0 = (QRScannerActivity)object0;
                    int v3 = QRScannerActivity.C0;
                    // C0 is read but unused; only finish() has an effect.
                    qRScannerActivity0.finish();
                    return unit0;
                }
                case 8: {
                    W5.e_2 e_20 = (W5.e_2)object0;
                    ClassLoader classLoader0 = e_20.X;
                    V5.m_2 m_20 = e_20.Y;
                    // Collects file: classpath roots from getResources(""). Other protocols are
                    // skipped.
                    Enumeration<URL> enumeration0 = classLoader0.getResources("");
                    q5.h_2.d(enumeration0, "getResources(...)");
                    Iterable iterable0 = Collections.list(enumeration0);
                    q5.h_2.d(iterable0, "list(...)");
                    ArrayList arrayList0 = new ArrayList();
                    Iterator iterator0 = iterable0.iterator();
                    while(iterator0.hasNext()) {
                        a5.b_2 b_24 = null;
                        URL uRL0 = (URL)iterator0.next();
                        q5.h_2.b(uRL0);
                        if(q5.h_2.a(uRL0.getProtocol(), "file")) {
                            String separator0 = V5.w_2.W;
                            File file0 = new File(uRL0.toURI());
                            String s4 = file0.toString();
                            q5.h_2.d(s4, "toString(...)");
                            V5.w_2 w_20 = I2.e_2.n(s4);
                            b_24 = new a5.b_2(m_20, w_20);
                        }
                        if(b_24 != null) {
                            arrayList0.add(b_24);
                        }
                    }
                    // Also collects the archive of every manifest reached through a "jar:file:"
                    // URL. Other manifest URLs are skipped.
                    Enumeration<URL> enumeration1 = classLoader0.getResources("META-INF/MANIFEST.MF");
                    q5.h_2.d(enumeration1, "getResources(...)");
                    Iterable iterable1 = Collections.list(enumeration1);
                    q5.h_2.d(iterable1, "list(...)");
                    ArrayList arrayList1 = new ArrayList();
                    for(Object object1: iterable1) {
                        URL uRL1 = (URL)object1;
                        q5.h_2.b(uRL1);
                        String s5 = uRL1.toString();
                        q5.h_2.d(s5, "toString(...)");
                        a5.b_2 b_26;
                        int v4;
                        // Takes the archive path between "jar:" and "!" of a jar manifest URL
                        if(y5.r_2.h0(s5, "jar:file:", false) && (v4 = y5.j.t0(s5, 6, "!")) != -1) {
                            String separator1 = V5.w_2.W;
                            // Example: "jar:file:/a/b.jar!/META-INF/MANIFEST.MF" gives
                            // "file:/a/b.jar", because substring(4) drops "jar:".
                            String s6 = s5.substring(4, v4);
                            q5.h_2.d(s6, "substring(...)");
                            File file1 = new File(URI.create(s6));
                            String s7 = file1.toString();
                            q5.h_2.d(s7, "toString(...)");
                            I_2 i_20 = W5.b_2.d(I2.e_2.n(s7), m_20, new MultiFunction(21));
                            V5.w_2 w_21 = W5.e_2.a0;
                            b_26 = new a5.b_2(i_20, w_21);
                        }
                        else {
                            b_26 = null;
                        }
                        if(b_26 != null) {
                            arrayList1.add(b_26);
                        }
                    }
                    return b5.j.o0(arrayList1, arrayList0);
                }
                case 9: {
                    return Q_2.f(((b0_2)object0));
                }
                case 10: {
                    return ((ArrayList)object0).iterator();
                }
                case 11: {
                    androidx.lifecycle.u_2 u_20 = (h1.e_2)object0;
                    u_20.e().a(new h1.b_2(0, u_20));
                    return unit0;
                }
                case 12: {
                    // Returns the exception as a value; it is not thrown.
                    return (Exception)object0;
                }
                case 13: {
                    y1.n_2 n_21 = (y1.n_2)object0;
                    n_21.getClass();
                    H1.d_2.a(n_21);
                    return unit0;
                }
                default: {
                    y1.q_2 q_20 = (y1.q_2)object0;
                    WorkDatabase workDatabase0 = q_20.c;
                    int v5 = Build.VERSION.SDK_INT;
                    Context context1 = q_20.a;
                    String s8 = B1.d_2.a0;
                    // On API 34 and above, everything on the scheduler from B1.b_2.b is cancelled
                    // first. Then each job from B1.d_2.f is cancelled by id.
                    if(v5 >= 34) {
                        JobScheduler jobScheduler0 = B1.b_2.b(context1);
                        jobScheduler0.cancelAll();
                    }
                    JobScheduler jobScheduler1 = (JobScheduler)context1.getSystemService("jobscheduler");
                    ArrayList arrayList2 = B1.d_2.f(context1, jobScheduler1);
                    // A null or empty job list skips the per-id cancel loop.
                    if(arrayList2 != null && !arrayList2.isEmpty()) {
                        for(Object object2: arrayList2) {
                            JobInfo jobInfo0 = (JobInfo)object2;
                            B1.d_2.b(jobScheduler1, jobInfo0.getId());
                        }
                    }
                    G1.s_2 s_20 = workDatabase0.v();
                    WorkDatabase workDatabase_Impl0 = (WorkDatabase_Impl)s_20.a;
                    workDatabase_Impl0.b();
                    L1.i_2 i_20 = (G1.i_2)s_20.n;
                    k1.j j_20 = i_20.a();
                    try {
                        workDatabase_Impl0.c();
                        try {
                            j_20.c();
                            workDatabase_Impl0.q();
                        }
                        finally {
                            workDatabase_Impl0.k();
                        }
                    }
                    finally {
                        // Runs in the outer finally, so j_20 is handed back to i_20 even if the
                        // inner calls throw.
                        i_20.g(j_20);
                    }
                    // Runs only after the database block above has completed without throwing.
                    y1.i_2.b(q_20.b, workDatabase0, q_20.e);
                    return unit0;
                }
            }
        }
        catch(Throwable throwable) {
            // Any Throwable, including checked ones from getResources or toURI, leaves unwrapped
            // despite a() declaring none.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged through a method that declares none.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
