/*
 * Runs the app's generic coroutine pieces directly against real DataStore, Coil and Lifecycle
 * objects to show that each branch reaches its target. The first test drives a file-backed
 * DataStore through SuspendTask's put and remove transforms, then reads the result back from
 * memory and from disk. The second resumes the store's continuation frames by hand, pausing an
 * update on a held Mutex and a collector on a slow emit, and then checks each FactoryLambda kind.
 * The last runs an image request through Coil's interceptor chain, decodes a PNG inside an
 * interruptible block and registers a lifecycle scope. The file-level suppressions let the tests
 * reach members that aren't visible from this module and cast SuspendTask to function types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.promo

import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.LifecycleRegistry
import androidx.work.impl.constraints.ConstraintsState
import coil3.EventListener
import coil3.ImageLoader
import coil3.RealImageLoader
import coil3.decode.BitmapFactoryDecoder
import coil3.decode.DecodeResult
import coil3.decode.ImageSource
import coil3.request.ImageRequest
import coil3.request.Options
import coil3.request.SuccessResult
import coil3.size.Size
import com.google.android.gms.internal.ads.dx
import com.google.android.gms.internal.ads.gx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import okio.Buffer
import okio.FileSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.coil.InterruptibleDecode
import standin.datastore.SingleProcessStore
import standin.sqlite.FrameworkOpenHelperParts
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class StorePiecesTest {
    /**
     * The Robolectric application. Its filesDir holds the backing files the store tests create.
     */
    private val context = RuntimeEnvironment.getApplication()

    // The ads SDK's transforms of its ad-quality store: kind 7 puts a query's data, kind 6 removes it.
    private fun put(id: String) = SuspendTask(dx(id), null, 7) as suspend (gx) -> gx
    /**
     * Unlike put, remove passes the id bare rather than wrapped in dx, so kind 6 takes the query
     * id itself.
     */
    private fun remove(id: String) = SuspendTask(id, null, 6) as suspend (gx) -> gx

    // One query id a line.
    private val quality = object : Serializer<gx> {
        // The starting store. DataStore falls back to it while the file doesn't exist yet, as on
        // the first updateData below.
        override val defaultValue: gx = gx.C()
        override suspend fun readFrom(input: InputStream): gx {
            var store = gx.C()
            // Rebuilds the store by replaying a put for each non-empty line, so a blank line from
            // a trailing newline adds nothing.
            for (id in input.bufferedReader().readLines().filter { it.isNotEmpty() }) store = put(id)(store)
            return store
        }
        // Joins the keys with newlines and adds no final newline, so a store holding only q2
        // writes the file text q2 exactly.
        override suspend fun writeTo(t: gx, output: OutputStream) = output.write(t.A().keys.joinToString("\n").toByteArray())
    }

    @Test
    fun dataStoreUpdateIsReadBack() = runBlocking {
        val file = File(context.filesDir, "quality")
        // The scope runs DataStore's work on the IO dispatcher under its own Job rather than
        // runBlocking's. The lambda names the backing file.
        val store = DataStoreFactory.create(quality, scope = CoroutineScope(Dispatchers.IO + Job())) { file }
        store.updateData(put("q1"))
        store.updateData(put("q2"))
        // After q1 and q2 are put, removing q1 leaves only q2, both in the data flow and in the
        // file the serializer wrote.
        store.updateData(remove("q1"))
        assertEquals(setOf("q2"), store.data.first().A().keys)
        assertEquals("q2", file.readText())
    }

    @Test
    fun framesResumeTheirOwnersAndUpdatesWaitForTheLock() = runBlocking {
        val file = File(context.filesDir, "claimed")
        // Each override returns its own letter, so the results list shows which store method each
        // continuation resumed into.
        val store = object : SingleProcessStore({ file }) {
            override suspend fun handleUpdate(update: Any?): Any? = "a"
            override suspend fun c(): Any? = "c"
            override suspend fun d(): Any? = "d"
            override suspend fun e(): Any? = "e"
            override suspend fun f(): Any? = "f"
            override suspend fun j(newData: Any?) {}
        }
        val results = mutableListOf<Any?>()
        // One shared completion collects what each frame finishes with, in call order. getOrThrow
        // turns a failed frame into a test failure.
        val done = Continuation<Any?>(EmptyCoroutineContext) { results += it.getOrThrow() }
        // Each continuation resumed with null calls one store method and completes done with its
        // value: DirectAccess gives d, DirectWrite e, FileRead f, StoreIterator c and StoreRead a.
        listOf<Continuation<Any?>>(DirectAccessContinuation(store, done), DirectWriteContinuation(store, done), FileReadContinuation(store, done),
            StoreIteratorContinuation(store, done), StoreReadContinuation(store, done)).forEach { it.resumeWith(Result.success(null)) }
        assertEquals(listOf("d", "e", "f", "c", "a"), results)
        // With no migrations the starting data stays; a held lock makes the update wait in its frame.
        val lock = Mutex(true)
        // The updater gets the lock, a boolean flag that starts false, the starting data "start"
        // and the store.
        val updater = DataStoreUpdater(lock, Ref.BooleanRef(), Ref.ObjectRef<Any?>().apply { element = "start" }, store)
        // While the lock is held the call returns COROUTINE_SUSPENDED instead of a value. done
        // receives the data only after the unlock lets the frame resume.
        assertEquals(COROUTINE_SUSPENDED, updater.a(PromoActivationCoroutine(listOf<Any>(), arrayListOf()), done))
        lock.unlock()
        assertEquals("start", results.last())
        // Once the flag is set, a further updateData call fails with IllegalStateException.
        updater.initState.element = true
        assertThrows(IllegalStateException::class.java) { runBlocking { updater.updateData(PromoActivationCoroutine(listOf<Any>(), arrayListOf())) } }
        // The filter collector's frame comes back after a slow downstream emit.
        var slow: Continuation<Unit>? = null
        // The downstream collector parks its continuation in slow and never returns on its own, so
        // the emit can't finish until slow is resumed.
        val filter = DataStoreFlowCollector(FlowCollector { suspendCoroutine { slow = it } }, 1)
        // The call reports COROUTINE_SUSPENDED because the downstream is still waiting, and done
        // hasn't been called yet.
        assertEquals(COROUTINE_SUSPENDED, filter.f(ConstraintsState.ConstraintsNotMet(1), done))
        // Resuming the downstream lets the suspended frame finish, and it completes done with
        // Unit.
        slow!!.resume(Unit)
        assertEquals(Unit, results.last())
        // The factories: the file claim, the constraint array, the list, the language source and the open helper.
        assertEquals(file, FactoryLambda(0, store).invoke())
        assertThrows(IllegalStateException::class.java) { FactoryLambda(0, store).invoke() }
        // Kind 1 turns the two flows into a two-element array.
        assertEquals(2, (FactoryLambda(1, arrayOf(flowOf(1), flowOf(2))).invoke() as Array<*>).size)
        assertEquals(listOf("x"), FactoryLambda(3, listOf("x")).invoke())
        // Kind 4 gives an empty list even though the source answers en.
        assertEquals(emptyList<Any>(), FactoryLambda(4, standin.misc.LanguageSource { "en" }).invoke())
        // The config takes the context, the name flip.db, a version-1 callback that does nothing,
        // and Y set to true.
        val config = FrameworkOpenHelperParts.Config().apply {
            V = context; W = "flip.db"; Y = true
            X = object : androidx.sqlite.db.SupportSQLiteOpenHelper.Callback(1) {
                override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {}
                override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }
        }
        // The check shows that the helper kind 6 builds places flip.db under noBackupFilesDir.
        assertEquals(File(context.noBackupFilesDir, "flip.db").path, (FactoryLambda(6, config).invoke() as android.database.sqlite.SQLiteOpenHelper).databaseName)
    }

    @Test
    fun imageChainDecodeAndLifecycleKindsRun() = runBlocking {
        // A 6 by 8 bitmap, so a width of 6 and a height of 8 show which side each check reads.
        val bitmap = Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888)
        val loader = ImageLoader.Builder(context).build() as RealImageLoader
        val request = ImageRequest.Builder(context).data(bitmap).build()
        // Branch 1 runs the loader's interceptor chain for one request.
        val result = PromoActivationCoroutine(request, loader, Size(6, 8), EventListener.NONE, null).invoke(null)
        assertEquals(6, (result as SuccessResult).image.width)
        // Kind 8 decodes inside runInterruptible.
        val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val decoder = BitmapFactoryDecoder(ImageSource(Buffer().write(png.toByteArray()), FileSystem.SYSTEM), Options(context))
        // Kind 8 runs inside withContext on the IO dispatcher. The cast gives the task the
        // CoroutineScope receiver it is invoked with.
        val decoded = withContext(Dispatchers.IO) { (SuspendTask(InterruptibleDecode(decoder), null, 8) as suspend CoroutineScope.() -> Any?)(this) }
        assertEquals(8, (decoded as DecodeResult).image.height)
        // Kind 5 registers a lifecycle scope with its lifecycle.
        val lifecycle = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().lifecycle as LifecycleRegistry
        val before = lifecycle.observerCount
        (SuspendTask(LifecycleCoroutineScopeImpl(lifecycle, Job()), null, 5) as suspend CoroutineScope.() -> Any?)(this)
        assertEquals(before + 1, lifecycle.observerCount)
    }
}
