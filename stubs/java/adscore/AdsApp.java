// Stand-in for the Google Mobile Ads SDK's internal service locator.
package adscore;

import app.ads.ui.ScreenState;

import com.google.android.gms.internal.ads.Cf;

public final class AdsApp {
    public static final AdsApp INSTANCE = new AdsApp();

    public final Cf settings = new Cf();
    public final ScreenState screenState = new ScreenState();
}
