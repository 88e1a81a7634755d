// Stand-in for the prepared statement WorkManager 2.10's generated WorkSpecDao_Impl keeps private for
// resetScheduledState(): unfinished work is marked as not yet handed to any scheduler.
package standin.work;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ResetScheduledStateStatement extends SharedSQLiteStatement {
    public ResetScheduledStateStatement(RoomDatabase database) {
        super(database);
    }

    // -1 means "schedule not requested yet"; 2, 3 and 5 are the finished states (succeeded, failed, cancelled).
    @Override
    protected String createQuery() {
        return "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)";
    }
}
