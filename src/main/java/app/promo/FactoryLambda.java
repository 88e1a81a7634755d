/*
 * Packs several unrelated no-argument factories into one Function0, where kind picks the body and
 * source holds the single captured value it casts. The factories register a store file against
 * duplicates, size an array to a flow count, cancel all work in a transaction, return a captured
 * list, return an empty list, acquire a shared statement, and build a configured SQLite open
 * helper.
 */
package app.promo;

import standin.datastore.SingleProcessStore;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

import java.io.File;

import standin.sqlite.FrameworkOpenHelperParts;
import java.util.List;
import java.util.Set;

public final class FactoryLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {

    /**
     * Fixed at construction, so each instance always runs the same case; any value above 5 falls
     * to the open-helper default.
     */
    public final int kind;
    public final Object source;

    public FactoryLambda(int kind, Object obj) {
        super(0);
        this.kind = kind;
        this.source = obj;
    }

    @Override
    public final Object invoke() {
        return a();
    }

    // The factory body, under the name the first build gave it.
    public final Object a() {
        switch (this.kind) {
            case 0:
                File file = (File) ((SingleProcessStore) this.source).a.invoke();
                String absolutePath = file.getAbsolutePath();
                // The set h is shared by every store and guarded by lock i, so the check and the
                // add are atomic. A second store on the same absolute path throws here on its
                // first call, even from another thread.
                synchronized (SingleProcessStore.i) {
                    Set set = SingleProcessStore.h;
                    if (set.contains(absolutePath)) {
                        throw new IllegalStateException(("There are multiple DataStores active for the same file: " + file + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).").toString());
                    }
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(absolutePath, "it");
                    set.add(absolutePath);
                }
                return file;
            case 1:
                // Returns an array with one null slot per flow, so 3 flows give a length-3 array
                // to fill in later.
                return new androidx.work.impl.constraints.ConstraintsState[((kotlinx.coroutines.flow.Flow[]) this.source).length];
            case 2:
                WorkManagerImpl workManager = (WorkManagerImpl) this.source;
                WorkDatabase workDatabase = workManager.getWorkDatabase();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(workDatabase, "workManagerImpl.workDatabase");
                // The cancel-all task runs inside a database transaction, so its writes are
                // applied together.
                workDatabase.runInTransaction(new standin.work.CancelAllWorkTransaction(workDatabase, workManager));
                return kotlin.Unit.INSTANCE;
            case 3:
                return (List) this.source;
            case 4:
                ((standin.misc.LanguageSource) this.source).getLanguage();
                return kotlin.collections.CollectionsKt.emptyList();
            case 5:
                return ((androidx.room.SharedSQLiteStatement) this.source).acquire();
            default:
                FrameworkOpenHelperParts.Config config = (FrameworkOpenHelperParts.Config) this.source;
                Context context = config.V;
                String str = config.W;
                // The path goes under the no-backup files directory only when a name is given and
                // Y is set. A null name, or Y false, passes the name through unchanged.
                SQLiteOpenHelper helper = (str == null || !config.Y) ? new FrameworkOpenHelperParts.OpenHelper(context, str, new FrameworkOpenHelperParts.DbRef(), config.X, config.Z) : new FrameworkOpenHelperParts.OpenHelper(context, new File(context.getNoBackupFilesDir(), str).getAbsolutePath(), new FrameworkOpenHelperParts.DbRef(), config.X, config.Z);
                // Write-ahead logging is set on the built helper, so it applies to both branches.
                helper.setWriteAheadLoggingEnabled(config.b0);
                return helper;
        }
    }
}
