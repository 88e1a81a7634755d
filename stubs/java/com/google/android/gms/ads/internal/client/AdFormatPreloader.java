// Stand-in for the Google Mobile Ads SDK's per-format object built at initialization.
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;

public final class AdFormatPreloader {
    public final Context context;
    public final AdFormat format;

    public AdFormatPreloader(Context context, AdFormat format) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.format = format;
    }
}
