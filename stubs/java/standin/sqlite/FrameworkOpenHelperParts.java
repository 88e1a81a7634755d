// Stand-in for the private parts of androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper (sqlite-framework 2.4):
// its settings, its SQLiteOpenHelper (OpenHelper) and DBRefHolder, which the real library does not expose.
package standin.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

public final class FrameworkOpenHelperParts {

    // Settings of one helper: V context, W name, X callback, Y useNoBackupDirectory, Z allowDataLossOnRecovery,
    // b0 writeAheadLoggingEnabled.
    public static final class Config {
        public Context V;
        public String W;
        public SupportSQLiteOpenHelper.Callback X;
        public boolean Y;
        public boolean Z;
        public boolean b0;
    }

    // Holds the wrapper of the open database, so every callback sees the same one.
    public static final class DbRef {
        public FrameworkSQLiteDatabase db;

        FrameworkSQLiteDatabase wrap(SQLiteDatabase sqLiteDatabase) {
            if (db == null) {
                db = new FrameworkSQLiteDatabase(sqLiteDatabase);
            }
            return db;
        }
    }

    // The platform helper; each step is handed to the Room callback.
    public static final class OpenHelper extends SQLiteOpenHelper {
        private final DbRef dbRef;
        private final SupportSQLiteOpenHelper.Callback callback;

        public OpenHelper(Context context, String name, DbRef dbRef, SupportSQLiteOpenHelper.Callback callback, boolean allowDataLossOnRecovery) {
            super(context, name, null, callback.version);
            this.dbRef = dbRef;
            this.callback = callback;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            callback.onCreate(dbRef.wrap(db));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onUpgrade(dbRef.wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            callback.onOpen(dbRef.wrap(db));
        }
    }
}
