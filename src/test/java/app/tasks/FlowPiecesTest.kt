/*
 * Robolectric tests for coroutine pieces on the main looper, whose clock only moves when the test
 * idles it. A retrying collector is chained with an action and launched through SuspendTask, and
 * timing its second attempt checks the retry rule's 30-second wait. A FilteredCollector over a
 * MutableStateFlow drops the starting state and maps later store states, and in mode 1 emits
 * inside the given context. HandlerHost is checked for delayed resumption, CallbackCanceller for
 * removing a posted Runnable, and UncaughtRelay for stopping an uncaught error with SDK_INT set to
 * 27.
 */
package app.tasks

import android.os.Build
import android.os.Handler
import android.os.Looper
import app.promo.DataStoreFlowCollector
import app.runtime.dispatch.CallbackCanceller
import app.runtime.dispatch.HandlerHost
import app.runtime.dispatch.UncaughtRelay
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.datastore.StoreState
import standin.work.UnfinishedWorkRetry
import java.io.IOException
import java.time.Duration
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class FlowPiecesTest {
    /**
     * Dispatchers.Main runs on this looper under Robolectric, so launched coroutines advance only
     * through idle and idleFor.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun retryCollectorRetriesAsItsRuleSays() {
        var attempts = 0
        // The first collection throws and the second emits, so the counter shows how many times
        // the source was collected.
        val source = flow { if (++attempts == 1) throw IOException("no database yet") else emit("ok") }
        val seen = mutableListOf<Any?>()
        val action: suspend (Any?) -> Unit = { seen.add(it) }
        // retryWhen, then onEach, launched as launchIn does (SuspendTask kind 0).
        val chain = RetryCollector(RetryCollector(source, UnfinishedWorkRetry(4, null)), action as Function2<Any?, Any?, Any?>)
        @Suppress("UNCHECKED_CAST")
        val job = CoroutineScope(Dispatchers.Main).launch(block = SuspendTask(chain, null, 0) as suspend CoroutineScope.() -> Unit)
        // At 29 seconds the retry wait has not yet ended, so there is still exactly one attempt.
        looper.idleFor(Duration.ofSeconds(29))
        assertEquals(1, attempts)
        // The rule waits 30 s after the first failure, then collects again.
        looper.idleFor(Duration.ofSeconds(1))
        // At 30 seconds: a second attempt, a single "ok" handed to the action, and a completed
        // job.
        assertEquals(listOf(2, "ok", true), listOf(attempts, seen.single(), job.isCompleted))
    }

    @Test
    fun filteredCollectorDropsTheStartingStateThenMapsStoreStates() {
        val current = StoreState.UnInitialized.INSTANCE
        val states = MutableStateFlow<StoreState>(current)
        val out = mutableListOf<Any?>()
        // DataStore's data flow: dropWhile (mode 0, predicate promo SuspendTask kind 0), then map (variant 0).
        val job = CoroutineScope(Dispatchers.Main).launch {
            states.collect(FilteredCollector(Ref.BooleanRef(), DataStoreFlowCollector({ out.add(it) }, 0), app.promo.SuspendTask(current, null, 0)))
        }
        // Lets the collector start and see UnInitialized, which the filter drops, so nothing
        // reaches out.
        looper.idle()
        states.value = StoreState.Data("read")
        looper.idle()
        states.value = StoreState.Data("written")
        looper.idle()
        // A StateFlow collection never ends, so the job is cancelled.
        job.cancel()
        assertEquals(listOf("read", "written"), out)
        // Mode 1 emits downstream inside the given context.
        val names = mutableListOf<Any?>()
        // The CoroutineName inside the emit is read, showing that the downstream collector ran in
        // the context given to the collector.
        runBlocking { FilteredCollector(FlowCollector { names.add(currentCoroutineContext()[CoroutineName]?.name) }, CoroutineName("store")).emit(1) }
        assertEquals(listOf("store"), names)
    }

    @Test
    fun handlerDispatcherDelaysCancelsAndRelaysErrors() {
        val host = HandlerHost(Handler(Looper.getMainLooper()))
        var resumed = false
        // The delay is posted to the handler 1000 ms ahead, so 999 ms is not enough and one more
        // millisecond resumes it.
        CoroutineScope(host).launch { delay(1000); resumed = true }
        looper.idleFor(Duration.ofMillis(999))
        assertFalse(resumed)
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(resumed)
        var ran = false
        val block = Runnable { ran = true }
        host.handler.postDelayed(block, 100)
        // Disposing removes the posted Runnable, so it stays unrun even after a full second.
        CallbackCanceller(host, block).dispose()
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(ran)
        // An uncaught coroutine error stops at the relay; on API 27 it looks for the pre-handler, which the JVM lacks.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 27)
        // A plain Job parent keeps the failure inside this scope, so the join in runBlocking
        // returns instead of throwing.
        val failed = CoroutineScope(Job() + UncaughtRelay()).launch { throw IllegalStateException("lost") }
        runBlocking { failed.join() }
        // Set to 35 before the assert, so SDK_INT is not left at 27 when the assert fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        assertTrue(failed.isCancelled)
    }
}
