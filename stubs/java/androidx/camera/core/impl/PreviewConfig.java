// Stand-in for androidx.camera.core.impl.PreviewConfig (CameraX is not served).
package androidx.camera.core.impl;

public final class PreviewConfig implements ImageOutputConfig {
    public final OptionsBundle options;

    public PreviewConfig(OptionsBundle options) {
        this.options = options;
    }

    @Override
    public OptionsBundle getOptions() {
        return this.options;
    }
}
