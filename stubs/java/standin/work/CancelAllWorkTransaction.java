// Stand-in for the body WorkManager 2.10 runs in one transaction when all work is cancelled
// (CancelWorkRunnable.forAll); the real one calls the library's private cancel helpers.
package standin.work;

import androidx.work.WorkInfo;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.PreferenceUtils;

public final class CancelAllWorkTransaction implements Runnable {
    private final WorkDatabase workDatabase;
    private final WorkManagerImpl workManager;

    public CancelAllWorkTransaction(WorkDatabase workDatabase, WorkManagerImpl workManager) {
        this.workDatabase = workDatabase;
        this.workManager = workManager;
    }

    @Override
    public void run() {
        for (String id : workDatabase.workSpecDao().getAllUnfinishedWork()) {
            workDatabase.workSpecDao().setCancelledState(id);
            workManager.getProcessor().stopAndCancelWork(id, WorkInfo.STOP_REASON_CANCELLED_BY_APP);
            for (Scheduler scheduler : workManager.getSchedulers()) {
                scheduler.cancel(id);
            }
        }
        // Observers of the cancel-all time learn that everything before now was cancelled.
        new PreferenceUtils(workDatabase).setLastCancelAllTimeMillis(workManager.getConfiguration().getClock().currentTimeMillis());
    }
}
