// Stand-in for the Google Mobile Ads SDK's internal audio capabilities (callers name it uO).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;

import java.util.Arrays;

public final class uO {
    public final int[] encodings;
    public final int maxChannels;

    public uO(int[] encodings, int maxChannels) {
        this.encodings = encodings;
        this.maxChannels = maxChannels;
    }

    /** Capabilities from an HDMI audio plug broadcast; plain stereo PCM when none is plugged. */
    public static uO b(Context context, Intent intent, Rj attributes, AudioDeviceInfo routedDevice) {
        if (intent != null && intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) == 1) {
            int[] encodings = intent.getIntArrayExtra("android.media.extra.ENCODINGS");
            int channels = intent.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 2);
            return new uO(encodings != null ? encodings : new int[] {AudioFormat.ENCODING_PCM_16BIT}, channels);
        }
        return new uO(new int[] {AudioFormat.ENCODING_PCM_16BIT}, 2);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof uO && maxChannels == ((uO) other).maxChannels && Arrays.equals(encodings, ((uO) other).encodings);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(encodings) + maxChannels;
    }
}
