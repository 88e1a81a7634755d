package app.subscription;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import java.util.UUID;

import org.json.JSONObject;

/** Function0 lambdas grouped by kind. */
public final class TaskRunner implements p5.a_2 {

    /**
     * Kinds 0 to 2 apply a session response. Any other kind updates a worker's progress.
     */
    public final int kind;

    /**
     * For kinds 0 to 2 these hold the captured generation, the session and the response JSON. For
     * other kinds they hold the updater, the work UUID and the progress data.
     */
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
    public final Object a() {
        try {
            switch (this.kind) {
                case 0: {
                    final String connectionGeneration = (String)this.first;
                    final String session = (String)this.second;

                    final JSONObject jsonObject = (JSONObject)this.third;
                    final AccountSync accountSync = AccountSync.instance;

                    // The response is applied only if the stored generation and session still
                    // equal the captured ones. A reply that arrives after either changed is
                    // dropped, and false is returned.
                    if (AccountSync.getPref("connectionGeneration").equals(connectionGeneration) && AccountSync.getPref("session").equals(session)) {
                        AccountSync.storeSession(jsonObject);
                        final String adSessionId = jsonObject.optString("adSessionId");
                        q5.h_2.d(adSessionId, "optString(...)");
                        if (!y5.j.r0(adSessionId)) {
                            // This runs only after the session has been stored, so the ad fields
                            // are never written for a dropped response.
                            final String adId = jsonObject.getString("adSessionId");
                            q5.h_2.d(adId, "getString(...)");
                            AccountSync.putPref("adId", adId);
                            AccountSync.putPref("adOnly", String.valueOf(jsonObject.optBoolean("adOnly")));
                        }
                        return true;
                    }
                    return false;
                }
                case 1: {
                    final String connectionGeneration2 = (String)this.first;
                    final String session2 = (String)this.second;

                    final JSONObject jsonObject2 = (JSONObject)this.third;
                    final AccountSync accountSync2 = AccountSync.instance;

                    // Kind 1 also requires the response's sessionId to equal the captured session.
                    // It returns unit whether or not anything was stored.
                    if (AccountSync.getPref("connectionGeneration").equals(connectionGeneration2) && AccountSync.getPref("session").equals(session2) && !y5.j.r0(session2) && q5.h_2.a(jsonObject2.optString("sessionId"), session2)) {
                        AccountSync.storeSession(jsonObject2);
                    }
                    return a5.h_2.a;
                }
                case 2: {
                    final String connectionGeneration3 = (String)this.first;
                    final String session3 = (String)this.second;

                    final JSONObject jsonObject3 = (JSONObject)this.third;
                    final AccountSync accountSync3 = AccountSync.instance;

                    if (AccountSync.getPref("connectionGeneration").equals(connectionGeneration3) && AccountSync.getPref("session").equals(session3) && !y5.j.r0(session3)) {
                        AccountSync.storeSession(jsonObject3);
                    }
                    return a5.h_2.a;
                }
                default: {
                    final H1.w_2 updater = (H1.w_2)this.first;
                    final UUID uuid = (UUID)this.second;

                    final x1.h_2 progressData = (x1.h_2)this.third;
                    final String workSpecId = uuid.toString();
                    final String tag = H1.w_2.c;
                    x1.t_2.e().a(tag, "Updating progress for " + uuid + " (" + progressData + ")");
                    final WorkDatabase database = updater.a;
                    database.c();
                    try {
                        final G1.r_2 workSpec = database.v().h(workSpecId);
                        if (workSpec == null) {
                            // A missing WorkSpec means the work already finished. The message
                            // states that progress must be set before completion.
                            throw new IllegalStateException("Calls to setProgressAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                        }
                        // Progress is written only while the spec is RUNNING. In any other state
                        // the update is logged and skipped.
                        if (workSpec.b == x1.F_2.RUNNING) {
                            final G1.n_2 progress = new G1.n_2(workSpecId, progressData);
                            final G1.o_2 progressDao = database.u();
                            final WorkDatabase progressDatabase = (WorkDatabase_Impl) progressDao.V;
                            progressDatabase.b();
                            progressDatabase.c();
                            try {
                                ((G1.b_2) progressDao.W).j(progress);
                                progressDatabase.q();
                            } finally {
                                progressDatabase.k();
                            }
                        } else {
                            x1.t_2.e().h(tag, "Ignoring setProgressAsync(...). WorkSpec (" + workSpecId + ") is not in a RUNNING state.");
                        }
                        database.q();
                    } catch (Throwable error) {
                        try {
                            x1.t_2.e().d(tag, "Error updating Worker progress", error);
                            throw error;
                        } finally {
                            database.k();
                        }
                    }
                    database.k();
                    return null;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves a() as it was thrown.
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without wrapping it. */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
