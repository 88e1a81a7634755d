// Stand-in for CameraX's ImageAnalysisAbstractAnalyzer (CameraX is not served): hands each frame to the analyzer on
// the analyzer's executor, or closes it when no analyzer is set.
package androidx.camera.core;

import camera.AnalysisUseCase;

import java.util.concurrent.Executor;

public final class ImageAnalysisAbstractAnalyzer {
    private Executor executor;
    private AnalysisUseCase.Analyzer analyzer;

    public synchronized void setListener(Executor executor, AnalysisUseCase.Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void onImageAvailable(ImageProxy image) {
        Executor executor;
        AnalysisUseCase.Analyzer analyzer;
        synchronized (this) {
            executor = this.executor;
            analyzer = this.analyzer;
        }
        if (executor == null || analyzer == null) {
            image.close();
            return;
        }
        executor.execute(() -> analyzer.analyze(image));
    }
}
