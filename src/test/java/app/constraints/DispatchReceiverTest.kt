/*
 * Sends broadcasts through DispatchReceiver of each type and checks that each reaches its own
 * target. Most checks add to one calls list in send order, so the final assertion also checks
 * ordering. send runs the main looper after each delivery, so work that a type posts there has run
 * before the next check.
 */
package app.constraints

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.ads.ui.ReceiverRegistry
import app.ads.ui.ScreenState
import app.audio.DeviceStateHandler
import com.google.android.gms.internal.ads.Bs
import com.google.android.gms.internal.ads.Q7
import com.google.android.gms.internal.ads.Qq
import com.google.android.gms.internal.ads.Y9
import com.google.android.gms.internal.ads.c7
import com.google.android.gms.internal.ads.et
import com.google.android.gms.internal.ads.ew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DispatchReceiverTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * One shadow looper is shared by send and by the idle check on the noisy-audio case.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    private fun send(receiver: DispatchReceiver, intent: Intent) {
        receiver.onReceive(context, intent)
        // Some types post their work to the main looper; idling runs it before the caller checks
        // the result.
        looper.idle()
    }

    @Test
    fun eachTypeReachesItsTarget() {
        val calls = mutableListOf<Any?>()
        // 1: the shared receiver hands a broadcast to the receivers registered for its action.
        val registry = ReceiverRegistry()
        registry.receivers[object : BroadcastReceiver() { override fun onReceive(c: Context, i: Intent) { calls += i.action } }] = IntentFilter(Intent.ACTION_SCREEN_ON)
        send(DispatchReceiver(1, registry), Intent(Intent.ACTION_SCREEN_ON))
        // USER_PRESENT matches no registered filter, so calls gets SCREEN_ON only once.
        send(DispatchReceiver(1, registry), Intent(Intent.ACTION_USER_PRESENT))
        // 2: the screen state follows screen off and unlock.
        val screen = ScreenState()
        send(DispatchReceiver(2, screen), Intent(Intent.ACTION_SCREEN_OFF))
        // Screen off records false.
        calls += screen.screenOn
        send(DispatchReceiver(2, screen), Intent(Intent.ACTION_USER_PRESENT))
        // The unlock, not SCREEN_ON, sets the state back to true.
        calls += screen.screenOn
        // 4, 5 and 10 call their targets; 6 posts the noisy-audio callback on the player's handler.
        send(DispatchReceiver(4, c7 { calls += "c7" }), Intent())
        // Type 5 hands its callback the value 3, as the expected list shows.
        send(DispatchReceiver(5, Q7 { calls += "Q7 $it" }), Intent())
        send(DispatchReceiver(10, app.service.ServiceConnector { calls += "refresh" }), Intent())
        // onReceive is called directly without idling, so the posted callback is still queued and
        // the looper is not idle.
        DispatchReceiver(Y9(), et(Handler(Looper.getMainLooper()))).onReceive(context, Intent("android.media.AUDIO_BECOMING_NOISY"))
        assertFalse(looper.isIdle)
        // One entry for each call above, in send order.
        assertEquals(listOf(Intent.ACTION_SCREEN_ON, false, true, "c7", "Q7 3", "refresh"), calls)
        // 7: connectivity goes to the network-type observer's executor.
        val network = Qq { it.run() }
        send(DispatchReceiver(7, network), Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        assertNotEquals(-1, network.b)
        // 8: the screen-state singleton.
        send(DispatchReceiver(), Intent(Intent.ACTION_SCREEN_OFF))
        assertTrue(ew.d.b && ew.d.e)
        send(DispatchReceiver(), Intent(Intent.ACTION_SCREEN_ON))
        assertFalse(ew.d.b || ew.d.e)
        // 9: a plugged HDMI sink changes the audio capabilities.
        val audio = DeviceStateHandler()
        send(DispatchReceiver(9, audio), Intent("android.media.action.HDMI_AUDIO_PLUG")
            .putExtra("android.media.extra.AUDIO_PLUG_STATE", 1).putExtra("android.media.extra.MAX_CHANNEL_COUNT", 8))
        assertEquals(8, audio.capabilities.maxChannels)
        // Any other type: the battery broadcast records the charging state on the tracker's thread.
        val battery = Bs(Handler(Looper.getMainLooper()))
        // A "plugged" extra of 0 means battery power and 2 means USB, per BatteryManager.
        send(DispatchReceiver(11, battery), Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0))
        assertTrue(battery.notCharging)
        send(DispatchReceiver(11, battery), Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2))
        assertFalse(battery.notCharging)
    }
}
