// Stand-in for the Google Mobile Ads SDK's main-thread Handler.
package app.ads.ui;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler extends Handler {
    public MainHandler() {
        super(Looper.getMainLooper());
    }
}
