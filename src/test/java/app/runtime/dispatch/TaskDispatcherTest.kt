/*
 * Feeds TaskDispatcher one case number at a time, with the payload and argument that case expects,
 * and checks the effect on camera, rendering, WorkManager, Room, font and job-service objects.
 * Each call builds a new dispatcher and runs it at once on the test thread. Wherever a case is
 * handed an executor, the test gives one that runs tasks inline ({ it.run() }), so the effects are
 * in place before the asserts. The camera test chains cases over shared objects: the seen list
 * fills in the order the cases run, and the request used with case 4 is reused by cases 16, 19 and
 * 20.
 */
package app.runtime.dispatch

import android.content.ComponentName
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Consumer
import androidx.room.TransactionExecutor
import androidx.work.multiprocess.ListenableWorkerImplClient
import androidx.work.multiprocess.RemoteDispatcher
import androidx.work.multiprocess.RemoteWorkManagerClient
import app.flip.LogFlushTask
import app.flip.LogStore
import camera.CameraPreview
import camera.DeferredCallback
import camera.ImageCaptureUseCase
import camera.RequestResult
import cameraimpl.DeferrableSurface
import cameraimpl.ObserverDispatcher
import cameraimpl.ResultHolder
import cameraimpl.ResultValue
import cameraimpl.Session
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import dualrender.TextureListenerHolder
import highlight.HighlightRenderer
import models.ObserverRegistry
import models.TaskExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preview.PreviewHolder
import render.SurfaceProvider
import render.SurfaceRequest
import results.DialogHost
import results.ResultInfo
import session.ExecutorHost
import viewimpl.UseCaseState
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    /**
     * A new dispatcher for every call. The case number picks the branch, and the payload and
     * argument fill its two slots.
     */
    private fun run(case: Int, payload: Any?, argument: Any?) = TaskDispatcher(case, payload, argument).run()
    /**
     * The main-looper handler handed to the surface processors.
     */
    private val main = Handler(Looper.getMainLooper())

    // An output surface that keeps the close listener it is given.
    private fun output(listener: AtomicReference<Consumer<SurfaceRequest.Event>>) = object : SurfaceRequest {
        // SurfaceTexture(1) wraps texture name 1. The surface is created once, and every
        // obtainSurface returns it.
        val surface = Surface(SurfaceTexture(1))
        // Keeps the listener so the test can pass it to case 15 as that case's argument.
        override fun obtainSurface(executor: Executor, l: Consumer<SurfaceRequest.Event>) = surface.also { listener.set(l) }
        override fun close() {}
    }

    @Test
    fun cameraCasesReachTheirTargets() {
        val seen = mutableListOf<Any?>()
        val dispatcher = ObserverDispatcher()
        // Cases 1 and 3 hand their use cases to the same dispatcher, which then holds two handled
        // entries.
        run(1, ImageCaptureUseCase(), dispatcher)
        run(3, CameraPreview(null), dispatcher)
        // Case 2 runs with no argument and leaves the reader closed.
        val reader = DeferredCallback().also { run(2, it, null) }
        val request = RequestResult(Size(64, 48), false)
        // Case 4 passes the request to the use case's consumer, so seen[0] is the request itself.
        run(4, camera.ClosableUseCase { seen += it }, request)
        // The active-surface count is taken before case 6 and is unchanged afterwards, so case 6
        // leaves the count as it found it.
        val active = DeferrableSurface.ACTIVE_COUNT.get()
        run(6, DeferrableSurface(CallbackToFutureAdapter.getFuture<Void> { it.set(null) }), "trace")
        // 8 hands a value to an active observer, 7 takes the observer off the live data.
        val registry = ObserverRegistry<String>()
        val holder = ResultHolder<String> { seen += it }
        // observeForever keeps the holder active without a lifecycle owner.
        registry.observable.observeForever(holder)
        // The holder's callback records frame as seen[1].
        run(8, holder, ResultValue("frame"))
        run(7, registry, holder)
        assertEquals(listOf(2, true, active, request, "frame", false), listOf(dispatcher.handled.size, reader.closed,
            DeferrableSurface.ACTIVE_COUNT.get(), seen[0], seen[1], registry.observable.hasObservers()))
        // 13 and 17 register output surfaces, 15 asks one to close; 14 and 16 make input textures on the GL thread.
        val processor = SurfaceProvider(main)
        val close = AtomicReference<Consumer<SurfaceRequest.Event>>()
        val out = output(close)
        run(13, processor, out)
        assertEquals(1, processor.renderer.outputs.size)
        // Case 15 takes the close listener that obtainSurface stored. Afterwards the output is
        // gone from both the processor's list and its renderer.
        run(15, out, close)
        assertTrue(processor.outputSurfaces.isEmpty() && processor.renderer.outputs.isEmpty())
        processor.renderer.init(3)
        // Unlike the shared request, this request has its flag set to true, and case 14 leaves the
        // processor with one input.
        run(14, processor, RequestResult(Size(64, 48), true))
        // The dual holder's renderer is initialised before case 16 gives it a secondary texture
        // and case 17 an output surface.
        val dual = TextureListenerHolder(main).apply { renderer.init(1, 2) }
        run(16, dual, request)
        run(17, dual, output(AtomicReference()))
        assertTrue(processor.inputCount == 1 && dual.secondaryTexture != null && dual.outputSurfaces.size == 1)
        // 19: the preview turns the surface request down; 20 drops the finished request and cancels.
        request.provideSurface(null, { it.run() }) { seen += "declined" }
        run(19, PreviewHolder(PreviewView(RuntimeEnvironment.getApplication(), null)), request)
        // The state holds the request as pending, plus a cancellable that records cancelled.
        val view = UseCaseState().apply { pendingRequest = request; cancellable = cameraimpl.Cancellable { seen += "cancelled" } }
        // Because the argument is the pending request, case 20 clears pendingRequest and calls the
        // cancellable, which makes seen[3].
        run(20, view, request)
        assertEquals(listOf(null, "declined", "cancelled"), listOf(view.pendingRequest, seen[2], seen[3]))
        // 28 drops a capture callback; the default case completes once the session update is applied.
        val camera = ExecutorHost()
        val session = object : Session() {}
        // The callback is registered with an inline executor, so case 28 has both a callback and
        // an executor to remove.
        camera.resources.addCaptureCallback({ it.run() }, session)
        run(28, camera, session)
        assertTrue(camera.resources.callbacks.isEmpty() && camera.resources.executors.isEmpty())
        // Case 29 gets the completer, and the future is done as soon as getFuture returns. The
        // lambda's returned "update" is only the future's debug tag.
        assertTrue(CallbackToFutureAdapter.getFuture<Any?> { run(29, camera, it); "update" }.isDone)
    }

    @Test
    fun executorFontJobAndWorkCasesRun() {
        val seen = mutableListOf<Any?>()
        // 12 cleans up the remote client when its future fails.
        val binding = object : ListenableWorkerImplClient {
            // execute returns null. Only unbindService matters here, and it records unbound.
            override fun execute(c: ComponentName, d: RemoteDispatcher) = null
            override fun unbindService() { seen += "unbound" }
        }
        // The future has already failed when case 12 runs, so the client unbinds and unbound
        // becomes the first entry in seen.
        run(12, RemoteWorkManagerClient(binding), CallbackToFutureAdapter.getFuture<Any?> { it.setException(IllegalStateException()) })
        // 22 applies spans only while its executor runs; 23 hands a result to its host's executor.
        val highlight = TaskExecutor(Executors.newSingleThreadExecutor(), HighlightRenderer())
        run(22, highlight, listOf("span"))
        // After shutdown the late list is never applied, so spans ends up holding only the first
        // list.
        highlight.executor.shutdown()
        run(22, highlight, listOf("late"))
        // The host's executor runs inline, so case 23 has set lastResult to info before the
        // assert.
        val host = DialogHost { it.run() }
        val info = ResultInfo("done")
        run(23, host, info)
        // 24 and 25 run a task on Room's transaction executor, then let it schedule the next.
        val transactions = TransactionExecutor { it.run() }
        // Case 24 takes the task first and the executor second, and case 25 takes them the other
        // way round.
        run(24, Runnable { seen += 24 }, transactions)
        run(25, transactions, Runnable { seen += 25 })
        // Case 26 delivers Typeface.DEFAULT to the callback's onFontRetrieved.
        run(26, object : ResourcesCompat.FontCallback() {
            override fun onFontRetrieved(typeface: Typeface) { seen += typeface }
            override fun onFontRetrievalFailed(reason: Int) {}
        }, Typeface.DEFAULT)
        // The service is built but never created. Case 27, run with no argument, marks its job
        // finished, which the service shadow reports.
        val uploads = Robolectric.buildService(JobInfoSchedulerService::class.java).get()
        run(27, uploads, null)
        assertEquals(listOf("unbound", 24, 25, Typeface.DEFAULT, listOf("span"), info, true),
            seen + listOf(highlight.renderer.spans, host.lastResult, shadowOf(uploads).isJobFinished))
        // LogFlushTask kind 1 is the upload alarm's empty completion: the saved log is left alone.
        val scheduled = LogStore.saveScheduled
        LogFlushTask(1).run()
        assertFalse(scheduled != LogStore.saveScheduled)
    }
}
