// Stand-in for the CameraX lambda that wraps the app's analyzer before ImageAnalysis hands it frames (CameraX is not
// served). Kind 1 passes every frame straight on.
package adapters;

import camera.AnalysisUseCase;
import androidx.camera.core.ImageProxy;

public final class ListenerWrapper implements AnalysisUseCase.Analyzer {
    public final int kind;
    public final AnalysisUseCase.Analyzer analyzer;

    public ListenerWrapper(int kind, AnalysisUseCase.Analyzer analyzer) {
        this.kind = kind;
        this.analyzer = analyzer;
    }

    @Override
    public void analyze(ImageProxy image) {
        this.analyzer.analyze(image);
    }
}
