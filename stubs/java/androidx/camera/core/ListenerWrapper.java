// Stand-in for the CameraX lambda that wraps the app's analyzer before ImageAnalysis hands it frames (CameraX is not
// served). Kind 1 passes every frame straight on.
package androidx.camera.core;

public final class ListenerWrapper implements ImageAnalysis.Analyzer {
    public final int kind;
    public final ImageAnalysis.Analyzer analyzer;

    public ListenerWrapper(int kind, ImageAnalysis.Analyzer analyzer) {
        this.kind = kind;
        this.analyzer = analyzer;
    }

    @Override
    public void analyze(ImageProxy image) {
        this.analyzer.analyze(image);
    }
}
