// Stand-in for the Google Mobile Ads SDK's client-side service singletons.
package adsconfig;

import adsutil.DisplayHelper;

public final class AdsServices {
    public static final AdsServices INSTANCE = new AdsServices();

    public final DisplayHelper displayHelper = new DisplayHelper();
}
