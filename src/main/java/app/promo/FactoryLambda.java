package app.promo;

import C0.D_2;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.work.impl.WorkDatabase;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Zero-argument factory. kind picks what a builds from source.
 */
public final class FactoryLambda extends q5.i_2 implements p5.a_2 {

    public final int kind;
    public final Object source;

    public FactoryLambda(int kind, Object obj) {
        super(0);
        this.kind = kind;
        this.source = obj;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                // The path is claimed in a process-wide set under the D_2.i lock. A second claim
                // on the same path throws.
                File file = (File) ((D_2) this.source).a.a();
                String absolutePath = file.getAbsolutePath();
                synchronized (D_2.i) {
                    Set set = D_2.h;
                    if (set.contains(absolutePath)) {
                        throw new IllegalStateException(("There are multiple DataStores active for the same file: " + file + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).").toString());
                    }
                    q5.h_2.d(absolutePath, "it");
                    set.add(absolutePath);
                }
                return file;
            case 1:
                // Only the length of the source array is used, and every slot starts null.
                return new C1.c_2[((C5.g[]) this.source).length];
            case 2:
                y1.q_2 workManager = (y1.q_2) this.source;
                WorkDatabase workDatabase = workManager.c;
                q5.h_2.d(workDatabase, "workManagerImpl.workDatabase");
                // The A5.d_2 task gets both the database and the manager and is handed to
                // workDatabase.p.
                workDatabase.p(new A5.d_2(9, workDatabase, workManager));
                return a5.h_2.a;
            case 3:
                return (List) this.source;
            case 4:
                ((c2.e_2) this.source).getLanguage();
                return b5.s_2.V;
            case 5:
                return ((L1.i_2) this.source).d();
            default:
                k1.h_2 config = (k1.h_2) this.source;
                Context context = config.V;
                String str = config.W;
                // With a name and Y set, the database file sits under the no-backup directory as
                // an absolute path. A null name or unset Y passes the name unchanged.
                SQLiteOpenHelper helper = (str == null || !config.Y) ? new k1.g(context, str, new k1.d_2(), config.X, config.Z) : new k1.g(context, new File(context.getNoBackupFilesDir(), str).getAbsolutePath(), new k1.d_2(), config.X, config.Z);
                // Write-ahead logging follows b0 of the config.
                helper.setWriteAheadLoggingEnabled(config.b0);
                return helper;
        }
    }
}
