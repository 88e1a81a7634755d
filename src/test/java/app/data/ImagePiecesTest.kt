/*
 * Tests the image, extras and collection classes, then runs the WorkerTask kinds against real
 * library objects: a Coil decoder and memory cache, an okio resource file system, an activity and
 * a WorkManager instance. The suppressions let the test reach internal members of those libraries.
 * The WorkManager part runs off the main thread and returns through Future.get, so its assertion
 * failures still fail the test.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.activity.ComponentActivity
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import coil3.decode.BitmapFactoryDecoder
import coil3.decode.DecodeResult
import coil3.decode.ImageSource
import coil3.memory.RealMemoryCache
import coil3.request.Options
import kotlinx.coroutines.DisposableHandle
import okio.Buffer
import okio.FileSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.okio.ResourceFileSystemState
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class ImagePiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun imagesReportTheirSizeAndCollectionsFlatten() {
        // A 10×20 ARGB_8888 bitmap takes 4 bytes per pixel: 10 × 20 × 4 = 800, the memorySize
        // expected below.
        val bitmap = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)
        val image = BitmapImage(bitmap)
        // draw runs against a canvas of the same size.
        image.draw(Canvas(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)))
        assertEquals(listOf(10, 20, 800L, true), listOf(image.width, image.height, image.memorySize, image.isShareable))
        val drawable = DrawableImage(BitmapDrawable(context.resources, bitmap))
        // A drawable's size is estimated the same way: width × height × 4 bytes.
        assertEquals(drawable.width * drawable.height * 4L, drawable.memorySize)
        // Wrapping an Extras2 in Extras and rebuilding it from map gives an equal Extras2, so the
        // data survives the round trip.
        assertEquals(Extras2(mapOf("k" to 1)), Extras2(Extras(Extras2(mapOf("k" to 1))).map))
        assertTrue(Extras().map.isEmpty() && Extras2.EMPTY.data.isEmpty())
        val factory = coil3.decode.Decoder.Factory { _, _, _ -> null }
        // Pending holds a kind 0 ResultTask and a lambda; finished holds a kind 1 ResultTask.
        val media = MediaCollection(listOf<Any>(), listOf<Any>(), listOf<Any>(), listOf(ResultTask(factory, 0), { listOf("b") }), listOf(ResultTask(factory, 1)))
        // The suppliers flatten their entries: the kind 0 task yields the factory and the lambda
        // yields "b".
        assertEquals(listOf(factory, "b"), media.pendingSupplier.value)
        assertEquals(listOf(factory), media.finishedSupplier.value)
        assertTrue(media.pendingItems.isEmpty() && media.finishedItems.isEmpty())
        assertEquals("lock", LockHolder("lock").get())
        // Passes as long as locking on an Int holder does not throw.
        LockHolder(0).synchronizeLock()
    }

    @Test
    fun libraryKindsOfWorkerTaskRun() {
        // Kind 0 wraps its argument in a one-item list.
        assertEquals(listOf(1 to 2), WorkerTask(0, 1 to 2).invoke())
        // Kind 1 builds a memory cache from the context, sized above zero.
        assertTrue((WorkerTask(1, context).invoke() as RealMemoryCache).maxSize > 0)
        // Kind 2 is Coil's decode step: a PNG comes back as a bitmap image of its size.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The decoder reads the PNG bytes from an in-memory okio Buffer.
        val decoder = BitmapFactoryDecoder(ImageSource(Buffer().write(png.toByteArray()), FileSystem.SYSTEM), Options(context))
        assertEquals(3, (WorkerTask(2, decoder).invoke() as DecodeResult).image.width)
        var disposed = false
        // Kind 6 disposes the handle it is given.
        WorkerTask(6, DisposableHandle { disposed = true }).invoke()
        assertTrue(disposed)
        // Kind 8 lists the class path's directories and jars as okio roots.
        val roots = WorkerTask(8, ResourceFileSystemState(javaClass.classLoader, FileSystem.SYSTEM)).invoke() as List<*>
        // A ZipFileSystem root shows that a jar on the class path was listed.
        assertTrue(roots.any { (it as Pair<*, *>).first!!.javaClass.simpleName == "ZipFileSystem" })
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Kind 9 gives the activity's ViewModel.
        assertTrue(WorkerTask(9, activity).invoke() is androidx.lifecycle.ViewModel)
        // The recreator hears ON_CREATE at once and leaves again.
        assertEquals(Unit, WorkerTask(11, activity).invoke())
        // Kind 10 returns an iterator over the list.
        assertEquals("a", (WorkerTask(10, arrayListOf("a")).invoke() as Iterator<*>).next())
        val error = IllegalStateException()
        // Kind 12 returns the same throwable it was given.
        assertEquals(error, WorkerTask(12, error).invoke())
        // Kind 13 enqueues a continuation; the default kind reschedules WorkManager's eligible work.
        // Room keeps its database off the main thread.
        java.util.concurrent.Executors.newSingleThreadExecutor().submit {
            // Both executors run inline, so the enqueue and the reschedule have finished before
            // the assertion reads the database.
            val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }.build()
            val manager = TestWorkManagerImpl(context, config, WorkManagerTaskExecutor(config.taskExecutor))
            val request = OneTimeWorkRequest.from(androidx.work.impl.workers.ConstraintTrackingWorker::class.java)
            WorkerTask(13, manager.beginWith(request) as WorkContinuationImpl).invoke()
            WorkerTask(14, manager).invoke()
            // The work spec must be stored once kinds 13 and 14 have run.
            assertFalse(manager.workDatabase.workSpecDao().getWorkSpec(request.stringId) == null)
        }.get()
    }
}
