// Stand-in for androidx.camera.core.ImageAnalysis (CameraX is not served). No camera feeds it frames; it keeps the
// analyzer and where it runs, under the same lock the scanner uses when it sets one.
package camera;

import androidx.camera.core.ImageAnalysisAbstractAnalyzer;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import cameraimpl.UseCaseKeys;


public final class AnalysisUseCase extends UseCase {

    // Looks at one frame; the frame must be closed so the next one can come.
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public final UseCaseKeys config;
    public final Object lock = new Object();
    public final ImageAnalysisAbstractAnalyzer imageQueue = new ImageAnalysisAbstractAnalyzer();
    public Analyzer analyzer;

    public AnalysisUseCase(UseCaseKeys config) {
        this.config = config;
    }

    // The use case becomes active once someone analyses its frames.
    public void activate() {
        this.active = true;
    }

    // Stops delivering frames, e.g. once a code has been found.
    public void clearAnalyzer() {
        synchronized (this.lock) {
            this.imageQueue.setListener(null, null);
            this.analyzer = null;
            this.active = false;
        }
    }
}
