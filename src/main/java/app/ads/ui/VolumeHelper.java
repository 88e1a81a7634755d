/*
 * Reports the music stream volume as a fraction of its maximum, optionally cached for a configured
 * number of milliseconds, and keeps a per-instance volume and muted state. The static cache fields
 * are shared by all callers, while the instance state is guarded by the instance's own monitor.
 */
package app.ads.ui;

import android.content.Context;
import android.media.AudioManager;

import adsconfig.AdsSettings;

import com.google.android.gms.internal.ads.G9;
import com.google.android.gms.internal.ads.J9;

public final class VolumeHelper {
    /**
     * -1 marks an empty cache; any other value is the last computed ratio, written together with
     * lastVolumeTime.
     */
    public static volatile float cachedVolume = -1.0f;
    public static volatile long lastVolumeTime = 0;
    public static final Object volumeLock = new Object();
    public boolean muted;
    public float volume;

    public VolumeHelper() {
        this.volume = 1.0f;
    }

    public static float getVolumeLevel(Context context) {
        G9 cacheFlag = J9.sf;
        AdsSettings settings = AdsSettings.INSTANCE;
        boolean cacheEnabled = (Boolean) settings.flags.a(cacheFlag);
        float fallback = 0.0f;
        if (cacheEnabled) {
            long currentTimeMillis = System.currentTimeMillis();
            G9 durationFlag = J9.tf;
            long cacheDuration = ((Integer) settings.flags.a(durationFlag)).intValue();

            // This is a lock-free fast path on the volatile fields; the same test is repeated
            // under volumeLock, so concurrent callers with an expired cache refresh it only once.
            if (VolumeHelper.cachedVolume != -1.0f && currentTimeMillis - VolumeHelper.lastVolumeTime < cacheDuration) {
                return VolumeHelper.cachedVolume;
            }

            float cached;
            synchronized (VolumeHelper.volumeLock) {
                long currentTimeMillis2 = System.currentTimeMillis();
                if (VolumeHelper.cachedVolume == -1.0f || currentTimeMillis2 - VolumeHelper.lastVolumeTime >= cacheDuration) {
                    AudioManager audioManager = (AudioManager) context.getSystemService("audio");
                    if (audioManager == null) {
                        // A missing AudioManager is cached as 0, so it is not asked for again
                        // until the cache expires.
                        VolumeHelper.cachedVolume = 0.0f;
                        VolumeHelper.lastVolumeTime = currentTimeMillis2;
                        return 0.0f;
                    }

                    // Stream 3 is STREAM_MUSIC; for example, volume 7 of a maximum 15 gives about
                    // 0.467, and a maximum of 0 gives 0 instead of dividing by zero.
                    int maxVolume = audioManager.getStreamMaxVolume(3);
                    int streamVolume = audioManager.getStreamVolume(3);
                    VolumeHelper.cachedVolume = maxVolume != 0 ? (float) streamVolume / maxVolume : fallback;
                    VolumeHelper.lastVolumeTime = currentTimeMillis2;
                    return VolumeHelper.cachedVolume;
                }

                cached = VolumeHelper.cachedVolume;
            }
            return cached;
        }

        // With caching off, each call queries the AudioManager directly and stores nothing.
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        if (audioManager == null) {
            return 0.0f;
        }
        int maxVolume2 = audioManager.getStreamMaxVolume(3);
        int streamVolume2 = audioManager.getStreamVolume(3);
        if (maxVolume2 == 0) {
            return 0.0f;
        }
        return (float) streamVolume2 / maxVolume2;
    }

    /**
     * A negative volume means unset. A new instance starts at full volume, as getVolume gives unset.
     */
    public final boolean isVolumeSet() {
        // synchronized(this) is reentrant, so getVolume can call this method while already holding
        // the monitor.
        synchronized (this) {
            return this.volume >= 0.0f;
        }
    }

    public final synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    public final synchronized float getVolume() {
        return this.isVolumeSet() ? this.volume : 1.0f;
    }

    public final synchronized void setMuted(boolean muted) {
        this.muted = muted;
    }

    public final synchronized boolean isMuted() {
        return this.muted;
    }
}
