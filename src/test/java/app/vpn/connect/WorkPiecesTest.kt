/*
 * Exercises WorkManager internals through ConnectSuspendTask, TaskDispatcher and FactoryLambda
 * against a real Room WorkDatabase that TestWorkManagerImpl builds under Robolectric. A single
 * test runs the steps in order, since each step uses the requests and rows left by the one before.
 * It watches the workspec table while a request is enqueued. It then checks that an unmet charging
 * constraint cancels the work with its reason, reads foreground info, and runs a
 * constraint-tracked delegate. Last, it cancels work by id and in bulk and deletes rows through a
 * shared statement. The Suppress lets Kotlin reach members that are otherwise invisible outside
 * their module.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.vpn.connect

import android.app.Notification
import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.room.SharedSQLiteStatement
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.promo.FactoryLambda
import app.runtime.dispatch.TaskDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class WorkPiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * A worker whose futures complete at once: start returns success, and foreground info carries
     * notification id 7, which the foreground check reads back.
     */
    class Done(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
        override fun startWork() = CallbackToFutureAdapter.getFuture<Result> { it.set(Result.success()) }
        override fun getForegroundInfoAsync() = CallbackToFutureAdapter.getFuture<ForegroundInfo> { it.set(ForegroundInfo(7, Notification())) }
    }

    /**
     * Builds fresh parameters with a random id, no input, no tags, attempt 0 and generation 0. The
     * task executor runs inline, the factory builds no worker, and both the progress and
     * foreground updaters complete with null right away.
     */
    private fun params() = WorkerParameters(UUID.randomUUID(), Data.EMPTY, listOf(), WorkerParameters.RuntimeExtras(), 0, 0,
        Executors.newSingleThreadExecutor(), Dispatchers.Default, WorkManagerTaskExecutor { it.run() },
        object : WorkerFactory() { override fun createWorker(c: Context, name: String, p: WorkerParameters) = null },
        { _, _, _ -> CallbackToFutureAdapter.getFuture<Void> { it.set(null) } }, { _, _, _ -> CallbackToFutureAdapter.getFuture<Void> { it.set(null) } })

    @Test
    fun workManagerPiecesQueryTrackRunAndCancel() = runBlocking(Dispatchers.IO) {
        // Both executors run each task on the calling thread, so enqueue and its database write
        // finish before the call returns, which the channel receives and state checks rely on.
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
        val manager = TestWorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor))
        val db = manager.workDatabase as WorkDatabase_Impl
        val task = ConnectSuspendTask()
        // Room's observed query: it runs once, then again after each change to its table.
        val ids = Channel<Any?>(Channel.UNLIMITED)
        // Forwards each emitted id list into the unlimited channel, so sending never suspends the
        // observer; it keeps running until it is cancelled after the second emission is checked.
        val observing = launch { task.runTableFlow(FlowCollector<Any?> { ids.send(it) }, db, arrayOf("workspec"), Callable { db.workSpecDao().getAllWorkSpecIds() }) }
        // The first emission is the initial run of the query on an empty table.
        assertEquals(listOf<String>(), ids.receive())
        val request = OneTimeWorkRequest.Builder(Done::class.java).setConstraints(Constraints.Builder().setRequiresCharging(true).build()).build()
        // result.get() blocks until the insert is committed; that change to workspec causes the
        // second emission.
        manager.enqueue(request).result.get()
        assertEquals(listOf(request.stringId), ids.receive())
        observing.cancel()
        // Charging is required and the device is not charging: the reason is kept and the work's future cancelled.
        val reason = AtomicInteger(-1)
        // A future that nothing ever completes; the resolver only returns a debug tag, so the
        // future stays pending until runConstraints cancels it.
        val running = CallbackToFutureAdapter.getFuture<Unit> { "running" }
        task.runConstraints(WorkConstraintsTracker(manager.trackers), request.workSpec, reason, running)
        assertEquals(WorkInfo.STOP_REASON_CONSTRAINT_CHARGING, reason.get())
        assertTrue(running.isCancelled)
        var shown: ForegroundInfo? = null
        // The updater records the ForegroundInfo it receives; id 7 comes only from Done, so the
        // check shows runForeground passed the worker's own info through.
        task.runForeground(Done(context, params()), request.workSpec, ForegroundUpdater { _, _, info -> shown = info; CallbackToFutureAdapter.getFuture<Void> { it.set(null) } }, context)
        assertEquals(7, shown!!.notificationId)
        // While its constraint holds (storage is not low), the tracked delegate runs and its result comes back.
        val free = OneTimeWorkRequest.Builder(Done::class.java).setConstraints(Constraints.Builder().setRequiresStorageNotLow(true).build()).build().workSpec
        assertEquals(ListenableWorker.Result.success(), task.runTracking(ConstraintTrackingWorker(context, params()), Done(context, params()), WorkConstraintsTracker(manager.trackers), free))
        // Cancelling: one work by id (case 10), all unfinished work (case 9, and FactoryLambda kind 2's transaction).
        TaskDispatcher(10, manager, request.id).run()
        assertEquals(WorkInfo.State.CANCELLED, db.workSpecDao().getWorkSpec(request.stringId)!!.state)
        val second = OneTimeWorkRequest.from(Done::class.java)
        manager.enqueue(second).result.get()
        // The second request was enqueued after the first was cancelled, so it is still unfinished
        // when case 9 runs.
        TaskDispatcher(9, db, manager).run()
        assertEquals(WorkInfo.State.CANCELLED, db.workSpecDao().getWorkSpec(second.stringId)!!.state)
        FactoryLambda(2, manager).invoke()
        // Deletes every workspec row; both requests are still stored at this point, which is why
        // the count below is 2.
        val statement = object : SharedSQLiteStatement(db) { override fun createQuery() = "DELETE FROM workspec" }
        // Kind 5 returns the statement it acquires; executing it yields the number of rows
        // deleted.
        assertEquals(2, (FactoryLambda(5, statement).invoke() as androidx.sqlite.db.SupportSQLiteStatement).executeUpdateDelete())
    }
}
