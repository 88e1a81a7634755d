/*
 * Runs one of fifteen unrelated actions chosen by kind, each casting the single stored value to
 * the type that action needs. The actions include building Coil memory caches, settling account
 * state in AccountSync preferences, flushing pending rewards, listing class-loader resource roots,
 * and several AndroidX lifecycle and WorkManager steps. invoke wraps the whole switch in one try
 * and rethrows any throwable through sneakyThrow, so checked exceptions such as those from
 * getResources or toURI leave a method that declares none. A value of the wrong type for its kind
 * fails with ClassCastException.
 */
package app.data;

import okio.FileSystem;
import okio.Path;
import okio.ZipFileSystem;
import okio.internal.ZipFilesKt;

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

import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.room.SharedSQLiteStatement;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistryOwner;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.JobSchedulerExtKt;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.EnqueueRunnable;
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

import coil3.decode.BitmapFactoryDecoder;
import coil3.memory.EmptyStrongMemoryCache;
import coil3.memory.RealMemoryCache;
import coil3.memory.RealStrongMemoryCache;
import coil3.memory.RealWeakMemoryCache;
import coil3.memory.StrongMemoryCache;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.DisposableHandle;

import standin.coil.InterruptibleDecode;
import standin.okio.ResourceFileSystemState;
import standin.work.ResetScheduledStateStatement;

public final class WorkerTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 to 13 pick their own case, and any other value falls to the
     * WorkManager rescheduling branch.
     */
    public final int kind;
    /**
     * The one argument for the chosen branch; its expected type differs per kind, and only kind 6
     * checks it for null.
     */
    public final Object value;

    public WorkerTask(int v, Object object0) {
        this.kind = v;
        this.value = object0;
    }

    @Override  // p5.a_2
    public final Object invoke() {
        try {
            Unit unit0 = Unit.INSTANCE;
            Object object0 = this.value;
            switch(this.kind) {
                case 0: {
                    // Wraps the pair in a one-element list.
                    return CollectionsKt.listOf(((Pair)object0));
                }
                case 1: {
                    Context context2 = (Context)object0;
                    // Coil memory-cache setup: the strong cache gets 20% of the app memory class,
                    // or 15% when the ActivityManager reports a low-RAM device; if the service
                    // lookup throws, 20% stays.
                    double percent = 0.2;
                    try {
                        Object systemService0 = context2.getSystemService(ActivityManager.class);
                        Intrinsics.checkNotNull(systemService0);
                        if(((ActivityManager)systemService0).isLowRamDevice()) {
                            percent = 0.15;
                        }
                    }
                    catch(Exception exception) {
                    }
                    if(!(0.0 <= percent) || !(percent <= 1.0)) {
                        throw new IllegalArgumentException("percent must be in the range [0.0, 1.0].");
                    }
                    RealWeakMemoryCache weakCache = new RealWeakMemoryCache();
                    // Memory class in megabytes, defaulting to 256 when the lookup throws; apps
                    // with the large-heap flag use the large memory class instead.
                    int memoryClass = 256;
                    try {
                        Object systemService1 = context2.getSystemService(ActivityManager.class);
                        Intrinsics.checkNotNull(systemService1);
                        ActivityManager activityManager0 = (ActivityManager)systemService1;
                        // 0x100000 is the large-heap application flag
                        memoryClass = (context2.getApplicationInfo().flags & 0x100000) != 0 ? activityManager0.getLargeMemoryClass() : activityManager0.getMemoryClass();
                    }
                    catch(Exception exception) {
                    }
                    // Converts megabytes to bytes before applying the share: with 256 and 0.2 this
                    // is 0.2 * 268435456 = 53687091.2, truncated to 53687091 bytes.
                    long size = (long)(percent * (memoryClass * 1048576L));
                    // A size of zero, for example from a memory class of 0, gives an empty strong
                    // cache; either way the same weak cache backs the strong cache and the
                    // returned RealMemoryCache.
                    StrongMemoryCache strongCache = size > 0L ? new RealStrongMemoryCache(size, weakCache) : new EmptyStrongMemoryCache(weakCache);
                    return new RealMemoryCache(strongCache, weakCache);
                }
                case 2: {
                    return InterruptibleDecode.b(((BitmapFactoryDecoder)object0));
                }
                case 3: {
                    // Settles a connection generation: a blank argument, or one that no longer
                    // matches the stored connectionGeneration, changes nothing and returns the
                    // empty string.
                    String s = "";
                    String s2 = (String)object0;
                    if(StringsKt.isBlank(s2)) {
                        return s;
                    }
                    AccountSync accountSync0 = AccountSync.INSTANCE;
                    if(!AccountSync.getPref("connectionGeneration").equals(s2)) {
                        return s;
                    }
                    // The session is read before the preferences are cleared, so the caller gets
                    // the session belonging to this generation; then generation, session and
                    // recovery session are emptied and lease is set to 0.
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
                    // Retries every pending reward, collecting the ones to keep in a new array
                    // that replaces pendingRewards afterwards.
                    JSONArray jSONArray0 = AccountSync.getPendingRewards();
                    JSONArray jSONArray1 = new JSONArray();
                    int v1 = jSONArray0.length();
                    for(int v2 = 0; v2 < v1; ++v2) {
                        JSONObject jSONObject0 = jSONArray0.getJSONObject(v2);
                        try {
                            // Offline rewards go to the test-offline endpoint with the nonce sent
                            // under the key receipt, others to the test endpoint under the key
                            // nonce; a successful response is saved through saveWallet, and the
                            // reward is not kept.
                            String text0 = jSONObject0.optBoolean("offline") ? "/api/reward/test-offline" : "/api/reward/test";
                            JSONObject body = new JSONObject().put((jSONObject0.optBoolean("offline") ? "receipt" : "nonce"), jSONObject0.getString("nonce"));
                            Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                            AccountSync.saveWallet(AccountSync.postRequest(accountSync1, context0, text0, body, 8));
                        }
                        catch(CancellationException e) {
                            // Cancellation is rethrown before the general catch so a cancelled
                            // coroutine stops instead of marking the reward for retry; the
                            // pendingRewards preference is then left unchanged.
                            throw e;
                        }
                        catch(Exception exception) {
                            // Rewards rejected with 400 or 403 are dropped, all others are kept for a retry
                            if(!(exception instanceof CodedStateException) || !CollectionsKt.listOf(new Integer[]{400, 403}).contains(((CodedStateException)exception).code)) {
                                // A reward missing its nonce field throws a JSONException, which
                                // carries no code, so it is kept as well.
                                jSONArray1.put(jSONObject0);
                            }
                        }
                    }
                    // Rewrites the stored list in one step: with three rewards where one succeeds,
                    // one fails with 403 and one fails with 500, only the last is written back.
                    String s3 = jSONArray1.toString();
                    Intrinsics.checkNotNullExpressionValue(s3, "toString(...)");
                    AccountSync.putPref("pendingRewards", s3);
                    return unit0;
                }
                case 5: {
                    // Creates an unconnected socket from the network's own socket factory, so its
                    // traffic is bound to that network.
                    Socket socket0 = ((Network)object0).getSocketFactory().createSocket();
                    Intrinsics.checkNotNullExpressionValue(socket0, "createSocket(...)");
                    return socket0;
                }
                case 6: {
                    DisposableHandle b_20 = (DisposableHandle)object0;
                    // A null handle is allowed and simply skipped.
                    if(b_20 != null) {
                        b_20.dispose();
                    }
                    return unit0;
                }
                case 7: {
                    Activity qRScannerActivity0 = (QRScannerActivity)object0;
                    int v3 = QRScannerActivity.companionMarker;
                    qRScannerActivity0.finish();
                    return unit0;
                }
                case 8: {
                    ResourceFileSystemState e_20 = (ResourceFileSystemState)object0;
                    ClassLoader classLoader0 = e_20.classLoader;
                    FileSystem m_20 = e_20.systemFileSystem;
                    // Lists resource roots as pairs of file system and root path, starting with
                    // every class-loader root whose URL uses the file protocol, served from the
                    // system file system.
                    Enumeration<URL> enumeration0 = classLoader0.getResources("");
                    Intrinsics.checkNotNullExpressionValue(enumeration0, "getResources(...)");
                    Iterable iterable0 = Collections.list(enumeration0);
                    Intrinsics.checkNotNullExpressionValue(iterable0, "list(...)");
                    ArrayList arrayList0 = new ArrayList();
                    Iterator iterator0 = iterable0.iterator();
                    while(iterator0.hasNext()) {
                        Pair b_24 = null;
                        URL uRL0 = (URL)iterator0.next();
                        Intrinsics.checkNotNull(uRL0);
                        // Roots with any other protocol give no pair and are skipped.
                        if(Intrinsics.areEqual(uRL0.getProtocol(), "file")) {
                            String separator0 = Path.DIRECTORY_SEPARATOR;
                            // toURI can throw the checked URISyntaxException, which leaves invoke
                            // through sneakyThrow.
                            File file0 = new File(uRL0.toURI());
                            String s4 = file0.toString();
                            Intrinsics.checkNotNullExpressionValue(s4, "toString(...)");
                            Path w_20 = Path.get(s4);
                            b_24 = new Pair(m_20, w_20);
                        }
                        if(b_24 != null) {
                            arrayList0.add(b_24);
                        }
                    }
                    // Second pass: each jar manifest found by the class loader marks a jar that is
                    // opened as a zip file system.
                    Enumeration<URL> enumeration1 = classLoader0.getResources("META-INF/MANIFEST.MF");
                    Intrinsics.checkNotNullExpressionValue(enumeration1, "getResources(...)");
                    Iterable iterable1 = Collections.list(enumeration1);
                    Intrinsics.checkNotNullExpressionValue(iterable1, "list(...)");
                    ArrayList arrayList1 = new ArrayList();
                    for(Object object1: iterable1) {
                        URL uRL1 = (URL)object1;
                        Intrinsics.checkNotNull(uRL1);
                        String s5 = uRL1.toString();
                        Intrinsics.checkNotNullExpressionValue(s5, "toString(...)");
                        Pair b_26;
                        int v4;
                        // Takes the archive path between "jar:" and "!" of a jar manifest URL
                        if(StringsKt.startsWith(s5, "jar:file:", false) && (v4 = s5.lastIndexOf("!")) != -1) {
                            String separator1 = Path.DIRECTORY_SEPARATOR;
                            // Index 4 skips the jar: prefix, so
                            // jar:file:/lib/x.jar!/META-INF/MANIFEST.MF yields file:/lib/x.jar and
                            // then the path /lib/x.jar.
                            String s6 = s5.substring(4, v4);
                            Intrinsics.checkNotNullExpressionValue(s6, "substring(...)");
                            File file1 = new File(URI.create(s6));
                            String s7 = file1.toString();
                            Intrinsics.checkNotNullExpressionValue(s7, "toString(...)");
                            // The archive is read through the system file system and exposed with
                            // its root at /.
                            ZipFileSystem i_20 = ZipFilesKt.openZip(Path.get(s7), m_20, new MultiFunction(21));
                            Path w_21 = Path.get("/");
                            b_26 = new Pair(i_20, w_21);
                        }
                        else {
                            b_26 = null;
                        }
                        if(b_26 != null) {
                            arrayList1.add(b_26);
                        }
                    }
                    // Directory roots come before jar roots in the returned list.
                    return CollectionsKt.plus((java.util.Collection)arrayList0, (Iterable)arrayList1);
                }
                case 9: {
                    return SavedStateHandleSupport.getSavedStateHandlesVM(((ViewModelStoreOwner)object0));
                }
                case 10: {
                    return ((ArrayList)object0).iterator();
                }
                case 11: {
                    SavedStateRegistryOwner u_20 = (SavedStateRegistryOwner)object0;
                    // Registers a Recreator as an observer on the owner's own lifecycle.
                    u_20.getLifecycle().addObserver(new Recreator(u_20));
                    return unit0;
                }
                case 12: {
                    // Returns the stored exception as the result without throwing it.
                    return (Exception)object0;
                }
                case 13: {
                    WorkContinuationImpl n_21 = (WorkContinuationImpl)object0;
                    // getClass serves as a null check before the continuation is enqueued.
                    n_21.getClass();
                    EnqueueRunnable.enqueue(n_21);
                    return unit0;
                }
                default: {
                    // WorkManager rescheduling: clears jobs from JobScheduler, resets work rows in
                    // the database, then schedules again, in that order so scheduling starts with
                    // no leftover jobs.
                    WorkManagerImpl q_20 = (WorkManagerImpl)object0;
                    WorkDatabase workDatabase0 = q_20.getWorkDatabase();
                    int v5 = Build.VERSION.SDK_INT;
                    Context context1 = q_20.getApplicationContext();
                    String s8 = androidx.work.Logger.tagWithPrefix("SystemJobScheduler");
                    // From API 34 the scheduler returned by getWmJobScheduler is cleared wholesale
                    // before the default scheduler's pending jobs are cancelled one by one.
                    if(v5 >= 34) {
                        JobScheduler jobScheduler0 = JobSchedulerExtKt.getWmJobScheduler(context1);
                        jobScheduler0.cancelAll();
                    }
                    JobScheduler jobScheduler1 = (JobScheduler)context1.getSystemService("jobscheduler");
                    java.util.List arrayList2 = JobSchedulerExtKt.getSafePendingJobs(jobScheduler1);
                    // A null or empty pending list skips the cancel loop.
                    if(arrayList2 != null && !arrayList2.isEmpty()) {
                        for(Object object2: arrayList2) {
                            JobInfo jobInfo0 = (JobInfo)object2;
                            jobScheduler1.cancel(jobInfo0.getId());
                        }
                    }
                    WorkSpecDao s_20 = workDatabase0.workSpecDao();
                    WorkDatabase workDatabase_Impl0 = workDatabase0;
                    // This branch must run off the main thread, because the database asserts it
                    // before the update.
                    workDatabase_Impl0.assertNotMainThread();
                    SharedSQLiteStatement i_20 = new ResetScheduledStateStatement(workDatabase_Impl0);
                    // The statement is acquired once and released in the outer finally, even when
                    // the transaction fails.
                    SupportSQLiteStatement j_20 = i_20.acquire();
                    try {
                        workDatabase_Impl0.beginTransaction();
                        try {
                            // If the update throws, setTransactionSuccessful is skipped and
                            // endTransaction rolls the update back.
                            j_20.executeUpdateDelete();
                            workDatabase_Impl0.setTransactionSuccessful();
                        }
                        finally {
                            workDatabase_Impl0.endTransaction();
                        }
                    }
                    finally {
                        i_20.release(j_20);
                    }
                    // With the database reset, the configured schedulers are asked to schedule
                    // work from it again.
                    Schedulers.schedule(q_20.getConfiguration(), workDatabase0, q_20.getSchedulers());
                    return unit0;
                }
            }
        }
        catch(Throwable throwable) {
            // Errors and unchecked exceptions pass through unchanged too; the returned value is
            // never used because sneakyThrow always throws.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged through a method that declares none.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
