// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (no registry serves that SDK).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
