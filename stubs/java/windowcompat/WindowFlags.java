// Stand-in for the R8-outlined accessors of WindowManager.LayoutParams.layoutInDisplayCutoutMode (API 28).
package windowcompat;

import android.view.WindowManager;

public final class WindowFlags {
    private WindowFlags() {
    }

    public static int get(WindowManager.LayoutParams params) {
        return params.layoutInDisplayCutoutMode;
    }

    public static void set(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
