// Stand-in for the Google Mobile Ads SDK's InitializationStatus (no registry serves that SDK).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
