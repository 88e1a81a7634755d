/*
 * Robolectric tests for small ad helpers: cutout and multi-window checks on a real activity, the
 * volume helper against the shadow audio manager, the system event receiver, and the kinds of
 * TaskCallable. The last test runs a billing setup against a local Binder that answers the billing
 * interface itself.
 */
package app.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import adscore.AdsApp;
import adsutil.AdDebugState;
import billing.BillingClientImpl;
import billing.BillingServiceProxy;
import billing.BillingTask;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.ads.OM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void windowHelpersMeasureCutoutAndMultiWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutSupportHelper helper = new CutoutSupportHelper();
        // The expected height comes from the platform's own status_bar_height dimen, so no pixel
        // value is hard-coded.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        assertEquals(context.getResources().getDimensionPixelSize(id), helper.getStatusBarHeight(activity));
        assertFalse(helper.isMultiWindowActive(activity, activity.getResources().getConfiguration()));
        // The cutout is 80 pixels tall at the top, with its bounding rect from x 400 to 680.
        WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null)).build();
        CutoutWindowHelper.applyCutoutInsets(activity, new View(activity), insets);
        // The bounding rect is stored in settings as "left,top,right,bottom".
        assertEquals("400,0,680,80", AdsApp.INSTANCE.settings.i().getCutoutInfo());
        assertEquals(2, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }

    @Test
    public void volumeStartsFullAndFollowsTheDevice() {
        VolumeHelper volume = new VolumeHelper();
        // A new helper reports full volume before any value is set.
        assertEquals(1.0f, volume.getVolume(), 0f);
        volume.setVolume(0.25f);
        assertEquals(0.25f, volume.getVolume(), 0f);
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Sets the music stream to half its maximum; integer division can round down (15 gives 7,
        // about 0.47), hence the 0.1 tolerance below.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        assertEquals(0.5f, VolumeHelper.getVolumeLevel(context), 0.1f);
    }

    @Test
    public void systemEventsResetLoggingAndTrackHdmi() {
        // Cleared first, so the assertion shows that kind 0 turned the flag on.
        AdDebugState.adLoggingEnabled = false;
        new SystemEventReceiver(0).onReceive(context, new Intent());
        assertTrue(AdDebugState.adLoggingEnabled);
        // Kind 2 handles the HDMI plug broadcast with plug state 1; the test then checks the
        // static X field.
        new SystemEventReceiver(2).onReceive(context, new Intent("android.media.action.HDMI_AUDIO_PLUG").putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        assertEquals(2, OM.X);
    }

    @Test
    public void callablesParseRunCollectAndSetUpBilling() throws Exception {
        // Kind 0 turns the URI's query into a map: "?a=1" gives {a=1}.
        assertEquals(Map.of("a", "1"), new TaskCallable(0, Uri.parse("https://x/?a=1")).call());
        List<String> ran = new ArrayList<>();
        // Kind 1 runs the Runnable; ran is checked after the kind 2 call.
        new TaskCallable(1, (Runnable) () -> ran.add("run")).call();
        assertEquals("signals", new TaskCallable(2, (adssignals.ViewSignalsProvider) () -> "signals").call());
        assertEquals(List.of("run"), ran);
        // The store answers isBillingSupported (transaction 1) with OK from API level 17 down.
        BillingClientImpl client = new BillingClientImpl(context, "7.1.1", null, 1L);
        // The client starts in state 1 and must be in state 2 once the task has run.
        client.state = 1;
        client.service = new BillingServiceProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws unless the caller wrote this descriptor, so only calls
                // made through the billing interface get an answer.
                data.enforceInterface("com.android.vending.billing.IInAppBillingService");
                // The reply holds the no-exception header first and then the result code, the
                // order the proxy reads back.
                reply.writeNoException();
                reply.writeInt(data.readInt() <= 17 ? 0 : 3);
                return true;
            }
        });
        List<BillingResult> results = new ArrayList<>();
        // Kind 3 runs the BillingTask; the listener collects each setup result so its response
        // code can be checked.
        new TaskCallable(3, new BillingTask(client, 1, new com.android.billingclient.api.BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult result) {
                results.add(result);
            }

            public void onBillingServiceDisconnected() {
            }
        })).call();
        assertEquals(0, results.get(0).getResponseCode());
        // The highest level the binder accepted, 17, ends up in inAppLevel.
        assertEquals(17, client.inAppLevel);
        assertTrue(client.subscriptionsSupported && !client.subscriptionsUpdateSupported);
        assertEquals(2, client.state);
    }
}
