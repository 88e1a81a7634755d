// Stand-in for quickie's QRCodeAnalyzer (quickie is not served; io.github.g00fy2.quickie:quickie-bundled 1.10.0 tried).
// quickie reads frames with ML Kit, which is not served either, so the stand-in decodes the frame's luminance with
// ZXing. As ML Kit's listeners do, the outcome reaches the screen on the main thread, and the frame is closed.
package scanner;

import android.os.Handler;
import android.os.Looper;

import camera.AnalysisUseCase;
import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.ByteBuffer;

import kotlin.jvm.functions.Function1;

public final class AnalyzerWrapper implements AnalysisUseCase.Analyzer {
    public final int[] barcodeFormats;
    public final Function1 onSuccess;
    public final Function1 onFailure;
    public final Function1 onPassCompleted;

    public AnalyzerWrapper(int[] barcodeFormats, Function1 onSuccess, Function1 onFailure, Function1 onPassCompleted) {
        this.barcodeFormats = barcodeFormats;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onPassCompleted = onPassCompleted;
    }

    @Override
    public void analyze(ImageProxy image) {
        String text = null;
        Exception failure = null;
        try {
            ImageProxy.PlaneProxy luminance = image.getPlanes()[0];
            ByteBuffer buffer = luminance.getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, luminance.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            // No code in this frame: the pass completes without a result.
        } catch (Exception e) {
            failure = e;
        } finally {
            image.close();
        }
        String found = text;
        Exception error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (found != null) this.onSuccess.invoke(found);
            if (error != null) this.onFailure.invoke(error);
            this.onPassCompleted.invoke(error != null);
        });
    }
}
