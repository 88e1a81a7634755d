// Stand-in for the Google Mobile Ads SDK's internal flag definitions (callers name it J9).
package com.google.android.gms.internal.ads;

public final class J9 {
    // Report a status bar height of 0 on cutout devices.
    public static final G9 K9 = new G9("gads:cutout:zero_status_bar", Boolean.FALSE);
    // Measure the display cutout of full-screen ad activities.
    public static final G9 D1 = new G9("gads:cutout:enabled", Boolean.FALSE);
    // Check for multi-window mode at all.
    public static final G9 P5 = new G9("gads:multiwindow:enabled", Boolean.TRUE);
    // Use the platform's multi-window state instead of comparing sizes.
    public static final G9 R5 = new G9("gads:multiwindow:use_platform", Boolean.TRUE);
    // Size tolerance of the comparison, in density-scaled pixels.
    public static final G9 N5 = new G9("gads:multiwindow:tolerance", Integer.valueOf(10));
    // Cache the device volume, and for how many milliseconds.
    public static final G9 sf = new G9("gads:volume:cache_enabled", Boolean.FALSE);
    public static final G9 tf = new G9("gads:volume:cache_ms", Integer.valueOf(1000));

    // Initialize off the calling thread.
    public static final G9 sc = new G9("gads:init:background", Boolean.FALSE);

    private J9() {
    }

    /** Loads the flag values for this app; the stand-in has only the defaults above. */
    public static void a(android.content.Context context) {
    }
}
