// Stand-in for the Google Mobile Ads SDK's stored display-cutout setting (kept in memory here).
package app.ads.ui;

public final class CutoutInfo {
    // Null until measured; "" means the device has no cutout.
    private String cutoutInfo;

    public synchronized String getCutoutInfo() {
        return cutoutInfo;
    }

    public synchronized void setCutoutInfo(String cutoutInfo) {
        this.cutoutInfo = cutoutInfo;
    }
}
