// Stand-in for the Google Mobile Ads SDK's AbstractAdViewAdapter (no registry serves that SDK).
package com.google.ads.mediation;

public abstract class AbstractAdViewAdapter {
}
