// Stand-in for androidx.camera.core.impl.ImageAnalysisConfig (CameraX is not served). MODE_OPTION is the backpressure
// strategy: 0 keeps only the latest frame.
package androidx.camera.core.impl;

public final class ImageAnalysisConfig implements ImageOutputConfig {
    public static final String MODE_OPTION = "camerax.core.imageAnalysis.backpressureStrategy";

    public final OptionsBundle options;

    public ImageAnalysisConfig(OptionsBundle options) {
        this.options = options;
    }

    @Override
    public OptionsBundle getOptions() {
        return this.options;
    }
}
