/*
 * Four Function0 actions packed into one class, chosen by kind, each reading its three Object
 * slots by position. Kinds 0 to 2 store a server session JSON only while the stored connection
 * generation and session still equal the ones captured for that request, so a reply that arrives
 * after a newer connect is dropped. The default kind records WorkManager progress for a work id
 * inside a database transaction, and writes it only while the work is RUNNING. Any throwable
 * leaves unchanged through rethrow.
 */
package app.subscription;

import androidx.work.Data;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkProgressDao;
import androidx.work.impl.model.WorkSpec;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/** Function0 lambdas grouped by kind. */
public final class TaskRunner implements Function0<Object> {

    public final int kind;

    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunner(final Object first, final Object second, final Object third, final int kind) {
        this.kind = kind;

        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    // In kinds 0 to 2, the slots hold the captured generation, the captured
                    // session id and the server response, in that order.
                    final String connectionGeneration = (String)this.first;
                    final String session = (String)this.second;

                    final JSONObject jsonObject = (JSONObject)this.third;
                    final AccountSync accountSync = AccountSync.instance;

                    // Both values must still match. If a newer connect has rotated the generation,
                    // nothing is stored and the result is false.
                    if (AccountSync.getPref("connectionGeneration").equals(connectionGeneration) && AccountSync.getPref("session").equals(session)) {
                        AccountSync.storeSession(jsonObject);
                        // optString gives "" when the key is absent, so the ad fields are written
                        // only for a non-blank adSessionId. adOnly defaults to false.
                        final String adSessionId = jsonObject.optString("adSessionId");
                        Intrinsics.checkNotNullExpressionValue(adSessionId, "optString(...)");
                        if (!StringsKt.isBlank(adSessionId)) {
                            final String adId = jsonObject.getString("adSessionId");
                            Intrinsics.checkNotNullExpressionValue(adId, "getString(...)");
                            AccountSync.putPref("adId", adId);
                            AccountSync.putPref("adOnly", String.valueOf(jsonObject.optBoolean("adOnly")));
                        }
                        // True tells the caller that the session was stored.
                        return true;
                    }
                    return false;
                }
                case 1: {
                    final String connectionGeneration2 = (String)this.first;
                    final String session2 = (String)this.second;

                    final JSONObject jsonObject2 = (JSONObject)this.third;
                    final AccountSync accountSync2 = AccountSync.instance;

                    // Stricter than kind 0: the captured session must be non-blank, and the
                    // response's sessionId must equal it. A stored and captured session that are
                    // both "" pass the first two checks but fail here.
                    if (AccountSync.getPref("connectionGeneration").equals(connectionGeneration2) && AccountSync.getPref("session").equals(session2) && !StringsKt.isBlank(session2) && Intrinsics.areEqual(jsonObject2.optString("sessionId"), session2)) {
                        AccountSync.storeSession(jsonObject2);
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    final String connectionGeneration3 = (String)this.first;
                    final String session3 = (String)this.second;

                    final JSONObject jsonObject3 = (JSONObject)this.third;
                    final AccountSync accountSync3 = AccountSync.instance;

                    // Same as kind 1, but without comparing the response's sessionId.
                    if (AccountSync.getPref("connectionGeneration").equals(connectionGeneration3) && AccountSync.getPref("session").equals(session3) && !StringsKt.isBlank(session3)) {
                        AccountSync.storeSession(jsonObject3);
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    // In the default kind, the slots hold the work database, the work id and the
                    // progress data.
                    final WorkDatabase updaterDatabase = (WorkDatabase)this.first;
                    final UUID uuid = (UUID)this.second;

                    final Data progressData = (Data)this.third;
                    final String workSpecId = uuid.toString();
                    final String tag = Logger.tagWithPrefix("WorkProgressUpdater");
                    Logger.get().debug(tag, "Updating progress for " + uuid + " (" + progressData + ")");
                    final WorkDatabase database = updaterDatabase;
                    // The outer transaction makes the state check and the insert one atomic step.
                    database.beginTransaction();
                    try {
                        final WorkSpec workSpec = database.workSpecDao().getWorkSpec(workSpecId);
                        if (workSpec == null) {
                            // A missing spec means the work has already finished and been removed.
                            throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        }
                        if (workSpec.state == WorkInfo.State.RUNNING) {
                            final WorkProgress progress = new WorkProgress(workSpecId, progressData);
                            final WorkProgressDao progressDao = database.workProgressDao();
                            final WorkDatabase progressDatabase = database;
                            // The inner transaction nests inside the outer one, so the insert
                            // takes effect only when the outer transaction commits.
                            progressDatabase.assertNotSuspendingTransaction();
                            progressDatabase.beginTransaction();
                            try {
                                progressDao.insert(progress);
                                progressDatabase.setTransactionSuccessful();
                            } finally {
                                progressDatabase.endTransaction();
                            }
                        } else {
                            // Progress for work that is not running is logged and skipped. The
                            // outer transaction is still marked successful.
                            Logger.get().warning(tag, "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
                        }
                        database.setTransactionSuccessful();
                    } catch (Throwable error) {
                        // On failure, the error is logged, the transaction ends without being
                        // marked successful, and the error propagates. The endTransaction below
                        // runs only on the success path, so every path ends the transaction
                        // exactly once.
                        try {
                            Logger.get().error(tag, "Error updating Worker progress", error);
                            throw error;
                        } finally {
                            database.endTransaction();
                        }
                    }
                    database.endTransaction();
                    // The default kind always returns null.
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
