package app.runtime.dispatch;

import camera.AnalysisUseCase;
import io.github.g00fy2.quickie.QRScannerActivity;



import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Success callback of the QR scanner (kind 1): the first code found stops the analysis, so no second
 * result follows, and is handed to the scanner screen.
 */
public final class DispatchCallback implements Function1 {

    public final int kind;
    public final AnalysisUseCase imageAnalysis;
    public final QRScannerActivity activity;

    public DispatchCallback(int kind, AnalysisUseCase imageAnalysis, QRScannerActivity activity) {
        this.kind = kind;
        this.imageAnalysis = imageAnalysis;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object barcode) {
        this.imageAnalysis.clearAnalyzer();
        this.activity.onSuccess(String.valueOf(barcode));
        return Unit.INSTANCE;
    }
}
