// Stand-in for androidx.camera.core.impl.PreviewConfig (CameraX is not served).
package cameraimpl;

public final class ConfigBuilder implements UseCaseBinder {
    public final ConfigFactory options;

    public ConfigBuilder(ConfigFactory options) {
        this.options = options;
    }

    @Override
    public ConfigFactory getOptions() {
        return this.options;
    }
}
