// Stand-in for the Google Mobile Ads SDK's client settings singleton (flag reader).
package adsconfig;

import com.google.android.gms.internal.ads.G9;

public final class AdsSettings {
    public static final AdsSettings INSTANCE = new AdsSettings();

    public final Flags flags = new Flags();

    public static final class Flags {
        /** The value of a flag: its default, since the stand-in fetches no configuration. */
        public Object a(G9 flag) {
            return flag.defaultValue;
        }
    }
}
