// Stand-in for androidx.camera.core.resolutionselector.AspectRatioStrategy (CameraX is not served). DEFAULT prefers
// 4:3 and falls back to whatever ratio fits best.
package resolution;

public final class FallbackStrategy {
    public static final int RATIO_4_3 = 0;
    public static final int FALLBACK_RULE_AUTO = 1;
    public static final FallbackStrategy DEFAULT = new FallbackStrategy(RATIO_4_3, FALLBACK_RULE_AUTO);

    public final int preferredAspectRatio;
    public final int fallbackRule;

    public FallbackStrategy(int preferredAspectRatio, int fallbackRule) {
        this.preferredAspectRatio = preferredAspectRatio;
        this.fallbackRule = fallbackRule;
    }
}
