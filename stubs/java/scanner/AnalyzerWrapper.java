// Stand-in for quickie's QRCodeAnalyzer (quickie is not served). The stand-in camera's frames carry no pixels, so a
// pass over a frame finds nothing: it is reported as completed without failure and the frame is closed.
package scanner;

import camera.AnalysisUseCase;
import androidx.camera.core.ImageProxy;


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
        try {
            this.onPassCompleted.invoke(Boolean.FALSE);
        } finally {
            image.close();
        }
    }
}
