/*
 * Drives both scanning screens under Robolectric. The quickie scanner is fed one camera frame
 * holding a QR code, and the ZXing capture activity gets a decoded Result through TaskDispatcher
 * case 11. Each path is checked by the activity result a caller would receive: the code, the text
 * and, for capture, the format. The frame helper builds a 240 by 240 luminance plane from a ZXing
 * QR matrix, and the scanner decodes it asynchronously while the test pumps the main looper. A
 * last check covers how the expanded-row model compares rows and how it prints.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.camera.core.ImageProxy;

import adapters.ScanHolder;
import app.runtime.dispatch.TaskDispatcher;
import app.scan.model.IndexedList;
import app.scan.model.ResultTriple;
import camera.AnalysisUseCase;
import capture.CaptureHolder;
import capture.ScanResult;
import io.github.g00fy2.quickie.QRScannerActivity;
import provider.CameraProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * The same text is encoded into the frame and handed to the capture activity, and each path
     * must return it unchanged.
     */
    private static final String LINK = "vless://11111111-2222-3333-4444-555555555555@127.0.0.1:4433?security=tls#Test";

    // A camera frame showing the QR code of text: luminance only, one byte a pixel.
    private static ImageProxy frame(String text) throws Exception {
        // encode scales the code, quiet zone included, to the requested 240 by 240 pixels, so each
        // module spans several pixels.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] y = new byte[240 * 240];
        // Index i maps to column i % 240 and row i / 240. Dark modules become 0 and light ones 255
        // in luminance.
        for (int i = 0; i < y.length; i++) y[i] = code.get(i % 240, i / 240) ? 0 : (byte) 255;
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(y); }
            // The row stride equals the width, so rows are packed with no padding.
            public int getRowStride() { return 240; }
        };
        return new ImageProxy() {
            public int getWidth() { return 240; }
            public int getHeight() { return 240; }
            public PlaneProxy[] getPlanes() { return new PlaneProxy[] {plane}; }
            public void close() { }
        };
    }

    @Test
    public void qrImageDecodesToTheScannersResult() throws Exception {
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
        // Runs the pending main-thread work so that the camera binding is complete before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The camera set-up bound the preview and the analysis with its analyzer; the overlay has no torch.
        AnalysisUseCase analysis = (AnalysisUseCase) CameraProvider.INSTANCE.registry.bound.get(scanner).get(1);
        assertTrue(analysis.active && scanner.binding.overlayView.closeAction instanceof app.data.WorkerTask);
        assertFalse(scanner.binding.overlayView.torchVisible);
        // Pushing the frame starts the decode. The result reaches the activity later, which is why
        // the loop below waits.
        analysis.imageQueue.onImageAvailable(frame(LINK));
        // Up to 100 rounds of 20 ms, about two seconds, alternating a sleep for the decode with
        // idling the looper for the posted result.
        for (int i = 0; i < 100 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(LINK, shadowOf(scanner).getResultIntent().getStringExtra(QRScannerActivity.EXTRA_RESULT_VALUE));
        // After the result is delivered, the analysis has no analyzer left.
        assertTrue(analysis.analyzer == null);
    }

    @Test
    public void captureResultGoesBackToTheCaller() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Result result = new Result(LINK, new byte[] {1}, null, BarcodeFormat.QR_CODE);
        // ScanHolder wraps the activity, and ScanResult carries the ZXing result with null as its
        // second part.
        new TaskDispatcher(11, new ScanHolder(new CaptureHolder(capture)), new ScanResult(result, null)).run();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(LINK, shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
        // The format extra is the enum name of BarcodeFormat.QR_CODE.
        assertEquals("QR_CODE", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT_FORMAT"));
        assertTrue(capture.isFinishing());
        // The expanded-row model compares rows by their pairs, whatever their number.
        ArrayList<ResultTriple> pairs = new ArrayList<>(List.of(new ResultTriple(new DataCharacter(1, 2), null, new FinderPattern(3, new int[] {0, 1}, 0, 1, 5))));
        assertEquals(new IndexedList(0, pairs), new IndexedList(4, pairs));
        // The text prints the left character as value(checksum), then the right one (null here),
        // and after the colon the finder value 3.
        assertEquals("[ 1(2) , null : 3 ]", pairs.get(0).toString());
    }
}
