// Stand-in for androidx.camera.core.resolutionselector.ResolutionSelector (CameraX is not served).
package resolution;

public final class ResolutionSelector {
    public final FallbackStrategy aspectRatioStrategy;
    public final ResolutionSpec resolutionStrategy;
    // Optional extra filter over the candidate sizes; null keeps them all.
    public final Object resolutionFilter;

    public ResolutionSelector(FallbackStrategy aspectRatioStrategy, ResolutionSpec resolutionStrategy, Object resolutionFilter) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionStrategy = resolutionStrategy;
        this.resolutionFilter = resolutionFilter;
    }
}
