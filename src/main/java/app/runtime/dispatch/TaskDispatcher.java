/*
 * Packs one of many small jobs into a single Runnable so that it can be handed to executors,
 * handlers or main-thread queues. The constructor stores a case number and two untyped objects.
 * run() switches on the number, casts both objects to the types that branch expects and performs
 * the job. Branches 0 to 28 each have a fixed pair of types, and every other number falls to the
 * default branch. The jobs cover coroutine resumption, camera use-case and surface wiring,
 * WorkManager cancellation, barcode result delivery, chained executor steps and QR scanner
 * start-up (in startScanner()). A mismatch between the number and the objects shows up only as a
 * ClassCastException when run() executes.
 */
package app.runtime.dispatch;

import adapters.ListenerWrapper;
import adapters.ScanHolder;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.os.Trace;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Size;
import android.view.ScaleGestureDetector;
import android.view.Surface;

import androidx.camera.view.PreviewView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import androidx.work.multiprocess.RemoteWorkManagerClient;

import app.ui.endicon.GestureListener;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import camera.AnalysisUseCase;
import camera.CameraPreview;
import camera.CameraSelection;
import camera.ClosableUseCase;
import camera.DeferredCallback;
import camera.ImageCaptureUseCase;
import camera.PreviewUseCase;
import camera.RequestResult;

import cameraimpl.AnalysisKeys;
import cameraimpl.Cancellable;
import cameraimpl.ConfigBuilder;
import cameraimpl.ConfigFactory;
import cameraimpl.DeferrableSurface;
import cameraimpl.ObserverDispatcher;
import cameraimpl.ResultHolder;
import cameraimpl.ResultValue;
import cameraimpl.Session;
import cameraimpl.UseCaseBinder;
import cameraimpl.UseCaseKeys;

import capture.CaptureHolder;
import capture.FrameBuffer;
import capture.FrameData;
import capture.ScanResult;

import checks.Preconditions;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.v2ray.ang.ui.MainActivity;

import config.CallbackAdapter;
import config.OptionsBuilder;

import app.constraints.BaseConstraintTracker;

import kotlinx.coroutines.CancellableContinuation;

import dualrender.TextureCallback;
import dualrender.TextureConfig;
import dualrender.TextureListenerHolder;

import executors.ExecutorProvider;

import androidx.core.content.res.ResourcesCompat;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.core.util.Consumer;

import app.subscription.MultiFunction;

import futures.FutureHelper;
import kotlin.Unit;

import helpers.CameraExecutor;

import highlight.HighlightRenderer;

import io.github.g00fy2.quickie.QROverlayView;
import io.github.g00fy2.quickie.QRScannerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import androidx.work.impl.constraints.ConstraintListener;

import models.ObserverRegistry;
import androidx.work.impl.model.Preference;
import models.TaskExecutor;
import androidx.work.impl.model.WorkSpecDao;

import overlay.CompletionCallback;

import preview.PreviewHolder;

import provider.CameraBinding;
import provider.CameraProvider;

import render.RenderCore;
import render.SurfaceProvider;
import render.SurfaceRequest;
import render.TextureReleaseCallback;

import resolution.FallbackStrategy;
import resolution.ResolutionSelector;
import resolution.ResolutionSpec;

import androidx.room.RoomSQLiteQuery;

import results.DialogAction;
import results.DialogHost;
import results.ResultInfo;

import androidx.room.util.DBUtil;

import scanner.ActionCallback;
import scanner.AnalyzerWrapper;
import scanner.ObserverAdapter;
import scanner.ScaleListener;

import session.ExecutorHost;

import androidx.camera.core.impl.utils.Threads;

import surfaces.SurfaceListener;

import app.data.WorkerTask;

import viewimpl.ResourceHolder;
import viewimpl.UseCaseState;

import androidx.work.impl.WorkManagerImpl;

import workutil.CancelHelper;
import androidx.room.TransactionExecutor;

/**
 * Runnable that runs one of several small tasks, selected by {@code caseId},
 * on the two objects it was created with.
 */
public final class TaskDispatcher implements Runnable {

    /**
     * Chooses the switch branch in run(). Values 0 to 28 pick a specific job, and any other value,
     * negative ones included, runs the default branch.
     */
    public final int caseId;
    /**
     * The first operand; its real type depends on caseId. For example, branch 18 reads it as
     * MainActivity and branch 21 as a ListenableFuture of the camera provider.
     */
    public final Object payload;
    /**
     * The second operand, also typed by caseId. Branch 2 accepts null here, while most branches
     * dereference it at once.
     */
    public final Object argument;

    /**
     * Nothing is checked at construction, so a wrong pairing is found only when run() casts the
     * operands.
     */
    public TaskDispatcher(int caseId, Object payload, Object argument) {
        this.caseId = caseId;
        this.payload = payload;
        this.argument = argument;
    }

    /**
     * Each branch returns on its own. Exceptions from the called code leave run() on the executing
     * thread, except where a branch catches them (6, 12 and startScanner), and branch 6
     * deliberately rethrows.
     */
    @Override
    public void run() {
        switch (this.caseId) {
            // Resumes the suspended coroutine with Unit. If the continuation's dispatcher is the
            // HandlerHost passed as argument, resumeUndispatched continues it on this thread
            // instead of posting it through that dispatcher again.
            case 0:
                ((CancellableContinuation) this.payload).resumeUndispatched((HandlerHost) this.argument, Unit.INSTANCE);
                return;
            // Branches 1 and 3 differ only in which use-case type they pass to the same
            // handleUseCase call.
            case 1:
                ImageCaptureUseCase imageCaptureUseCase = (ImageCaptureUseCase) this.payload;
                ObserverDispatcher observerDispatcher = (ObserverDispatcher) this.argument;
                observerDispatcher.handleUseCase(imageCaptureUseCase);
                return;
            // The first callback is always released and must be non-null. The second is optional,
            // and when it is null only the first is released.
            case 2:
                DeferredCallback deferredCallback = (DeferredCallback) this.payload;
                DeferredCallback deferredCallback2 = (DeferredCallback) this.argument;
                deferredCallback.release();
                if (deferredCallback2 != null) {
                    deferredCallback2.release();
                }
                return;
            case 3:
                PreviewUseCase previewUseCase = (PreviewUseCase) this.payload;
                ObserverDispatcher observerDispatcher2 = (ObserverDispatcher) this.argument;
                observerDispatcher2.handleUseCase(previewUseCase);
                return;
            case 4:
                ((ClosableUseCase) this.payload).handleSurfaceRequest((RequestResult) this.argument);
                return;
            // Reads the tracker's state field again for each listener, so every listener gets the
            // value current at the moment of its own call. An empty list notifies no one.
            case 5:
                List list = (List) this.payload;
                BaseConstraintTracker baseConstraintTracker = (BaseConstraintTracker) this.argument;
                Iterator listenerIterator = list.iterator();
                while (listenerIterator.hasNext()) {
                    ((ConstraintListener) listenerIterator.next()).onConstraintChanged(baseConstraintTracker.state);
                }
                return;
            // Waits for the surface to finish terminating, then updates the shared active counter;
            // if waiting fails, it reports the failure loudly.
            case 6:
                DeferrableSurface deferrableSurface = (DeferrableSurface) this.payload;
                String stackTrace = (String) this.argument;
                try {
                    // get() blocks until termination completes, so this branch must run on a
                    // thread that may wait.
                    deferrableSurface.terminationFuture.get();
                    // The shared active count drops by one only after a successful termination,
                    // and the total count is read for the log line without being changed.
                    deferrableSurface.logCounts(DeferrableSurface.ACTIVE_COUNT.decrementAndGet(), "Surface terminated", DeferrableSurface.TOTAL_COUNT.get());
                    return;
                } catch (Exception e) {
                    // The argument string is the stack trace captured earlier by the caller; it is
                    // logged here so the origin of the surface shows up next to the failure.
                    Log.e("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace);
                    // The closed flag and use count are read under the surface's own lock, so the
                    // message shows a pair of values that belong together. The wrapped exception
                    // then leaves run().
                    synchronized (deferrableSurface.lock) {
                        String format = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrableSurface, Boolean.valueOf(deferrableSurface.closed), Integer.valueOf(deferrableSurface.useCount));
                        throw new IllegalArgumentException(format, e);
                    }
                }
            // Detaches the result holder from the LiveData. LiveData requires removeObserver to be
            // called on the main thread, so this branch must be posted there.
            case 7:
                ObserverRegistry observerRegistry = (ObserverRegistry) this.payload;
                ResultHolder resultHolder = (ResultHolder) this.argument;
                ((MutableLiveData) observerRegistry.observable).removeObserver(resultHolder);
                return;
            case 8:
                // A value is forwarded only while the holder's active flag is set. Once the flag
                // is cleared, values that arrive late are dropped silently.
                ResultHolder resultHolder2 = (ResultHolder) this.payload;
                ResultValue resultValue = (ResultValue) this.argument;
                if (resultHolder2.active.get()) {
                    resultHolder2.observer.onNewValue(resultValue.value);
                    return;
                }
                return;
            // Cancels all listed work. It collects every matching work-spec id, cancels each one,
            // then records when this cancel-all happened.
            case 9:
                WorkDatabase workDatabase = (WorkDatabase) this.payload;
                WorkManagerImpl workScheduler = (WorkManagerImpl) this.argument;
                WorkSpecDao workSpecDao = workDatabase.workSpecDao();
                RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5)", 0);
                WorkDatabase roomDatabase = workDatabase;
                // Throws when called on the main thread, which keeps the database query below off
                // the UI thread.
                roomDatabase.assertNotMainThread();
                Cursor cursor = DBUtil.query(roomDatabase, roomQuery, false, null);
                ArrayList arrayList;
                try {
                    // The list is sized from the cursor count. An empty result cancels nothing,
                    // but the timestamp below is still written.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(cursor.getString(0));
                    }
                } finally {
                    // Runs even if reading a row throws, so the cursor is always closed and the
                    // query object is released back to Room. All ids are copied out before any
                    // cancellation runs.
                    cursor.close();
                    roomQuery.release();
                }
                Iterator idIterator = arrayList.iterator();
                while (idIterator.hasNext()) {
                    String workSpecId = (String) idIterator.next();
                    CancelHelper.cancel(workSpecId, workScheduler);
                }
                // The time is taken after every cancel call has returned and is stored under a
                // fixed preference key.
                Long now = System.currentTimeMillis();
                Preference preference = new Preference("last_cancel_all_time_ms", now);
                workDatabase.preferenceDao().insertPreference(preference);
                return;
            case 10:
                // Cancels a single piece of work, identified by the string form of its UUID.
                WorkManagerImpl workScheduler2 = (WorkManagerImpl) this.payload;
                String workId = ((UUID) this.argument).toString();
                CancelHelper.cancel(workId, workScheduler2);
                return;
            // Turns a decoded barcode into a result intent and, when the holder asks for it, also
            // saves a JPEG of the frame to the cache directory. The activity then returns the
            // intent and closes.
            case 11:
                ScanHolder scanHolder = (ScanHolder) this.payload;
                ScanResult scanResult = (ScanResult) this.argument;
                String imagePath = null;
                Result rawResult = scanResult.result;
                CaptureHolder captureHolder = (CaptureHolder) scanHolder.holder;
                CaptureActivity captureActivity = captureHolder.activity;
                if (captureHolder.saveImage) {
                    FrameData frameData = scanResult.frame;
                    FrameBuffer frameBuffer = frameData.buffer;
                    int rotation = frameData.rotation;
                    // The rectangle spans the whole frame, so the entire image is encoded and not
                    // just a crop.
                    Rect rect = new Rect(0, 0, frameBuffer.width, frameBuffer.height);
                    byte[] frameBytes = frameBuffer.data;
                    // The frame's format is passed to YuvImage unchanged. YuvImage accepts only
                    // its supported YUV formats and throws IllegalArgumentException for any other.
                    int imageFormat = frameData.format;
                    int frameWidth = frameBuffer.width;
                    int frameHeight = frameBuffer.height;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    new YuvImage(frameBytes, imageFormat, frameWidth, frameHeight, null).compressToJpeg(rect, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height; for example, a 1280x720 frame becomes
                    // a 640x360 bitmap.
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    // A rotation of 0 keeps the decoded bitmap as it is. A rotation of 90 turns a
                    // 640x360 bitmap into a new 360x640 copy.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    try {
                        // createTempFile makes a unique file name with the given prefix and suffix
                        // inside the activity's cache directory.
                        File imageFile = File.createTempFile("barcodeimage", ".jpg", captureActivity.getCacheDir());
                        FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        // The path is set only after the write finishes. On an IOException it
                        // stays null, and the result is still sent, just without an image path.
                        imagePath = imageFile.getAbsolutePath();
                    } catch (IOException e2) {
                        Log.w("i", "Unable to create temporary file and store bitmap! " + e2);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", rawResult.getText());
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
                byte[] rawBytes = rawResult.getRawBytes();
                // Raw bytes are attached only when they exist and are not empty.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map metadata = rawResult.getResultMetadata();
                // Numbers the byte segments from zero; for example, two segments become the extras
                // ending in _0 and _1.
                int segmentIndex = 0;
                // When the metadata map is null, none of the metadata extras are added.
                if (metadata != null) {
                    if (metadata.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(ResultMetadataType.UPC_EAN_EXTENSION).toString());
                    }
                    // The orientation is read as a generic Number and stored as an int extra.
                    Number orientation = (Number) metadata.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String errorCorrectionLevel = (String) metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }
                    Iterable segments = (Iterable) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (segments != null) {
                        Iterator segmentIterator = segments.iterator();
                        while (segmentIterator.hasNext()) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, (byte[]) segmentIterator.next());
                            segmentIndex++;
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }
                // The result is set before finishing so that it is the one delivered to the
                // caller.
                captureActivity.setResult(-1, intent);
                captureHolder.finish();
                return;
            case 12:
                // Waits for the future. If it fails or the wait is interrupted, the client is
                // cleaned up; if it succeeds, nothing else happens. This branch blocks its thread.
                RemoteWorkManagerClient remoteWorkManagerClient = (RemoteWorkManagerClient) this.payload;
                Future foregroundFuture = (ListenableFuture) this.argument;
                try {
                    foregroundFuture.get();
                    return;
                } catch (ExecutionException | InterruptedException unused) {
                    remoteWorkManagerClient.cleanUp();
                    return;
                }
            case 13:
                // Gets a Surface for the request, attaches it to the renderer as an output, and
                // records it under its request so that each request maps to the Surface made for
                // it.
                SurfaceProvider surfaceProvider = (SurfaceProvider) this.payload;
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.argument;
                Surface outputSurface = surfaceRequest.obtainSurface(surfaceProvider.executor, new SurfaceListener(1, surfaceProvider, surfaceRequest));
                surfaceProvider.renderer.registerOutput(outputSurface);
                surfaceProvider.outputSurfaces.put(surfaceRequest, outputSurface);
                return;
            case 14:
                SurfaceProvider surfaceProvider2 = (SurfaceProvider) this.payload;
                RequestResult requestResult = (RequestResult) this.argument;
                // The input count goes up before setup starts. The two precondition checks then
                // test the renderer's initialized flag and its GL thread, so this branch has to
                // run on the renderer's thread.
                surfaceProvider2.inputCount++;
                RenderCore renderCore = surfaceProvider2.renderer;
                Preconditions.checkFlag((AtomicBoolean) renderCore.initialized, true);
                Preconditions.checkThread((Thread) renderCore.glThread);
                // Wraps the renderer's texture so that camera frames written to the Surface land
                // in that texture.
                SurfaceTexture surfaceTexture = new SurfaceTexture(renderCore.textureId);
                Size size = requestResult.resolution;
                // The buffer size matches the requested resolution, so a 1920x1080 request gets
                // 1920x1080 frames.
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(surfaceTexture);
                CameraExecutor cameraExecutor = surfaceProvider2.executor;
                // The listener is registered before the Surface is handed over, and the release
                // callback receives the texture and Surface so it can dispose of both.
                requestResult.addListener(cameraExecutor, new CallbackAdapter(7, surfaceProvider2, requestResult));
                requestResult.provideSurface(surface, cameraExecutor, new TextureReleaseCallback(surfaceProvider2, requestResult, surfaceTexture, surface));
                // Frame-available callbacks go to the provider and are delivered on its own
                // handler.
                surfaceTexture.setOnFrameAvailableListener(surfaceProvider2, surfaceProvider2.handler);
                return;
            case 15:
                // The consumer is read from the AtomicReference when this branch runs, so
                // whichever consumer is current at that moment receives the close event.
                SurfaceRequest surfaceRequest2 = (SurfaceRequest) this.payload;
                ((Consumer) ((AtomicReference) this.argument).get()).accept(SurfaceRequest.Event.of(SurfaceRequest.Event.EVENT_REQUEST_CLOSE, surfaceRequest2));
                return;
            case 16:
                // Two-input version of branch 14. The request's isPrimary flag chooses which of
                // the renderer's two texture ids the new SurfaceTexture wraps.
                TextureListenerHolder textureListenerHolder = (TextureListenerHolder) this.payload;
                RequestResult requestResult2 = (RequestResult) this.argument;
                textureListenerHolder.inputCount++;
                TextureConfig textureConfig = textureListenerHolder.renderer;
                boolean isPrimary = requestResult2.isPrimary;
                Size size2 = requestResult2.resolution;
                Preconditions.checkFlag((AtomicBoolean) textureConfig.initialized, true);
                Preconditions.checkThread((Thread) textureConfig.glThread);
                int textureId = isPrimary ? textureConfig.primaryTextureId : textureConfig.secondaryTextureId;
                SurfaceTexture surfaceTexture2 = new SurfaceTexture(textureId);
                surfaceTexture2.setDefaultBufferSize(size2.getWidth(), size2.getHeight());
                Surface surface2 = new Surface(surfaceTexture2);
                requestResult2.provideSurface(surface2, textureListenerHolder.executor, new TextureCallback(textureListenerHolder, surfaceTexture2, surface2));
                // Only the secondary texture gets a frame-available listener. The primary one is
                // only stored in the holder.
                if (isPrimary) {
                    textureListenerHolder.primaryTexture = surfaceTexture2;
                    return;
                } else {
                    textureListenerHolder.secondaryTexture = surfaceTexture2;
                    surfaceTexture2.setOnFrameAvailableListener(textureListenerHolder, textureListenerHolder.handler);
                    return;
                }
            case 17:
                // Same steps as branch 13, but for the two-texture holder and with the listener
                // variant 2.
                TextureListenerHolder textureListenerHolder2 = (TextureListenerHolder) this.payload;
                SurfaceRequest surfaceRequest3 = (SurfaceRequest) this.argument;
                Surface outputSurface2 = surfaceRequest3.obtainSurface(textureListenerHolder2.executor, new SurfaceListener(2, textureListenerHolder2, surfaceRequest3));
                textureListenerHolder2.renderer.registerOutput(outputSurface2);
                textureListenerHolder2.outputSurfaces.put(surfaceRequest3, outputSurface2);
                return;
            case 18:
                MainActivity mainActivity = (MainActivity) this.payload;
                String text = (String) this.argument;
                mainActivity.processText(text);
                return;
            case 19:
                PreviewHolder previewHolder = (PreviewHolder) this.payload;
                RequestResult requestResult3 = (RequestResult) this.argument;
                ((PreviewView) previewHolder.view).getSurfaceProvider().handleSurfaceRequest(requestResult3);
                return;
            case 20:
                // The pending request and its result are cleared only when this exact request
                // instance is still pending. Any stored cancellable is cancelled and dropped
                // either way.
                UseCaseState useCaseState = (UseCaseState) this.payload;
                RequestResult requestResult4 = (RequestResult) this.argument;
                RequestResult pendingRequest = useCaseState.pendingRequest;
                if (pendingRequest != null && pendingRequest == requestResult4) {
                    useCaseState.pendingRequest = null;
                    useCaseState.pendingResult = null;
                }
                Cancellable cancellable = useCaseState.cancellable;
                if (cancellable != null) {
                    cancellable.cancel();
                    useCaseState.cancellable = null;
                    return;
                }
                return;
            case 21:
                startScanner();
                return;
            case 22:
                // The spans are applied only while the executor has not been shut down, so results
                // that arrive after shutdown are ignored.
                TaskExecutor taskExecutor = (TaskExecutor) this.payload;
                List list2 = (List) this.argument;
                ExecutorService executorService = (ExecutorService) taskExecutor.executor;
                if (!executorService.isShutdown()) {
                    ((HighlightRenderer) taskExecutor.renderer).applySpans(list2);
                    return;
                }
                return;
            case 23:
                DialogHost dialogHost = (DialogHost) this.payload;
                ResultInfo resultInfo = (ResultInfo) this.argument;
                // Moves the dialog work onto the host's executor instead of doing it on the
                // calling thread.
                dialogHost.executor.execute(new DialogAction(resultInfo, dialogHost));
                return;
            case 24:
                // Runs the task, then schedules the next one in finally. The chain therefore moves
                // on even if the task throws, and the exception still leaves run(). Branch 25 does
                // the same with its operands in the opposite order.
                Runnable runnable = (Runnable) this.payload;
                TransactionExecutor serviceController = (TransactionExecutor) this.argument;
                try {
                    runnable.run();
                    return;
                } finally {
                    serviceController.scheduleNext();
                }
            case 25:
                TransactionExecutor serviceController2 = (TransactionExecutor) this.payload;
                Runnable runnable2 = (Runnable) this.argument;
                try {
                    runnable2.run();
                    return;
                } finally {
                    serviceController2.scheduleNext();
                }
            case 26:
                ((ResourcesCompat.FontCallback) this.payload).onFontRetrieved((Typeface) this.argument);
                return;
            case 27:
                // Passing false to jobFinished tells the job scheduler that the finished job
                // should not be rescheduled.
                JobService jobService = (JobInfoSchedulerService) this.payload;
                JobParameters jobParameters = (JobParameters) this.argument;
                jobService.jobFinished(jobParameters, false);
                return;
            case 28:
                // Removes the session from both the callback set and the executor map, so neither
                // keeps a reference to it.
                ExecutorHost executorHost = (ExecutorHost) this.payload;
                Session session = (Session) this.argument;
                ResourceHolder resourceHolder = executorHost.resources;
                ((HashSet) resourceHolder.callbacks).remove(session);
                ((ArrayMap) resourceHolder.executors).remove(session);
                return;
            default:
                // Any caseId outside 0 to 28 lands here. The branch captures the host's current
                // id, builds a future around it, and passes that future, the completer and the
                // default executor to FutureHelper.propagate.
                ExecutorHost executorHost2 = (ExecutorHost) this.payload;
                CallbackToFutureAdapter.Completer resultCallback = (CallbackToFutureAdapter.Completer) this.argument;
                long currentId = executorHost2.currentId();
                FutureHelper.propagate(true, CallbackToFutureAdapter.getFuture(new CallbackWrapper(executorHost2, currentId, 2)), resultCallback, ExecutorProvider.defaultExecutor());
                return;
        }
    }

    /**
     * Once the camera provider future completes, builds the preview and
     * analysis use cases and binds them to the scanner activity.
     */
    private final void startScanner() {
        // Blocks until the camera provider is ready. Any failure is reported through onFailure,
        // and start-up stops before any use case is built.
        ListenableFuture cameraProviderFuture = (ListenableFuture) this.payload;
        QRScannerActivity qRScannerActivity = (QRScannerActivity) this.argument;
        CameraProvider cameraProvider;
        try {
            cameraProvider = (CameraProvider) cameraProviderFuture.get();
        } catch (Exception e) {
            qRScannerActivity.onFailure(e);
            return;
        }
        OptionsBuilder previewOptions = new OptionsBuilder(2);
        ConfigBuilder previewConfig = new ConfigBuilder(ConfigFactory.fromOptions(previewOptions.options));
        // Each config is validated before its use case is constructed.
        UseCaseBinder.validateConfig(previewConfig);
        CameraPreview preview = new CameraPreview(previewConfig);
        preview.providerOption = CameraPreview.DEFAULT_PROVIDER_OPTION;
        preview.setSurfaceProvider(((PreviewView) qRScannerActivity.binding.previewView).getSurfaceProvider());
        OptionsBuilder analysisOptions = new OptionsBuilder(1);
        analysisOptions.options.insert(UseCaseKeys.MODE_OPTION, 0);
        FallbackStrategy fallbackStrategy = FallbackStrategy.DEFAULT;
        // Asks analysis for 1280x720 and uses the default fallback strategy when that size is not
        // available.
        ResolutionSpec resolutionSpec = new ResolutionSpec(new Size(1280, 720));
        ResolutionSelector resolutionSelector = new ResolutionSelector(fallbackStrategy, resolutionSpec, null);
        analysisOptions.options.insert(AnalysisKeys.RESOLUTION_OPTION, resolutionSelector);
        UseCaseKeys analysisConfig = new UseCaseKeys(ConfigFactory.fromOptions(analysisOptions.options));
        UseCaseBinder.validateConfig(analysisConfig);
        AnalysisUseCase imageAnalysis = new AnalysisUseCase(analysisConfig);
        ExecutorService executorService = qRScannerActivity.analysisExecutor;
        AnalyzerWrapper analyzerWrapper = new AnalyzerWrapper(qRScannerActivity.barcodeFormats, new DispatchCallback(1, imageAnalysis, qRScannerActivity), new ActionCallback(qRScannerActivity, 3), new ActionCallback(qRScannerActivity, 4));
        // Under the analysis lock, the image queue's listener is installed on the analysis
        // executor. activate() runs only when no analyzer was set before, so it runs once, the
        // first time an analyzer is assigned.
        synchronized (imageAnalysis.lock) {
            imageAnalysis.imageQueue.setListener(executorService, new ListenerWrapper(1, analyzerWrapper));
            if (imageAnalysis.analyzer == null) {
                imageAnalysis.activate();
            }
            imageAnalysis.analyzer = analyzerWrapper;
        }
        // endSection sits in finally, so the trace section is closed even when the main-thread
        // check or the unbind throws. checkMainThread means this whole method must run on the main
        // thread.
        Trace.beginSection("CX:unbindAll");
        try {
            Threads.checkMainThread();
            CameraProvider.setMode(cameraProvider, 0);
            cameraProvider.registry.clearAll();
        } finally {
            Trace.endSection();
        }
        // The camera is picked from the activity's front-camera flag and defaults to the back
        // camera.
        final CameraSelection cameraSelection = qRScannerActivity.useFrontCamera ? CameraSelection.DEFAULT_FRONT_CAMERA : CameraSelection.DEFAULT_BACK_CAMERA;
        try {
            // Binds preview and analysis to the activity's lifecycle in one call. Any exception
            // from here to the end hides the overlay and reports the failure.
            final CameraBinding cameraBinding = cameraProvider.bind(qRScannerActivity, cameraSelection, preview, imageAnalysis);
            ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(qRScannerActivity, new ScaleListener(cameraBinding));
            ((QROverlayView) qRScannerActivity.binding.overlayView).setOnTouchListener(new GestureListener(1, scaleGestureDetector));
            ((QROverlayView) qRScannerActivity.binding.overlayView).setVisibility(0);
            ((QROverlayView) qRScannerActivity.binding.overlayView).setCloseVisibilityAndOnClick(qRScannerActivity.showCloseButton, new WorkerTask(7, qRScannerActivity));
            // The torch toggle is shown only when the activity asks for it and the camera has a
            // flash. Its state is then observed for the activity's lifecycle; otherwise the toggle
            // is hidden.
            if (qRScannerActivity.showTorchToggle && cameraBinding.getCameraInfo().hasFlashUnit()) {
                ((QROverlayView) qRScannerActivity.binding.overlayView).setTorchVisibilityAndOnClick(true, new CompletionCallback(4, cameraBinding));
                LiveData featureState = cameraBinding.getCameraInfo().getTorchState();
                ActionCallback actionCallback = new ActionCallback(qRScannerActivity, 0);
                featureState.observe(qRScannerActivity, new ObserverAdapter(actionCallback));
            } else {
                ((QROverlayView) qRScannerActivity.binding.overlayView).setTorchVisibilityAndOnClick(false, new MultiFunction(20));
            }
            ((QROverlayView) qRScannerActivity.binding.overlayView).setOverlayAction(new ActionCallback(qRScannerActivity, 1));
        } catch (Exception e) {
            ((QROverlayView) qRScannerActivity.binding.overlayView).setVisibility(4);
            qRScannerActivity.onFailure(e);
        }
    }
}
