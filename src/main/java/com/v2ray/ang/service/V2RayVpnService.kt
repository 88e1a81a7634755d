package com.v2ray.ang.service

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.Process
import android.util.Log
import app.ads.ui.SystemEventReceiver
import app.subscription.AccountSync
import app.subscription.AppPreferences
import app.subscription.CoreManager
import app.subscription.NotificationUtils
import app.tasks.SuspendTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import vpn.ServiceHandle

/**
 * The VPN service: starts the proxy core for the selected server, opens the VPN interface and
 * reports to the screen through NotificationUtils messages (31 started, 32 failed, 41 and 203
 * stopped). The stop steps run in app.tasks.SuspendTask case 6, which ends in [finishStop].
 */
class V2RayVpnService : VpnService(), ServiceHandle {
    /** Cancelled by the stop steps once the service is done. */
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var vpnInterface: ParcelFileDescriptor? = null

    var tunnelWorker: TunnelWorker? = null

    /** Guarded by the service lock; set once the core and the interface are down. */
    var stopped = false

    private val commandReceiver = SystemEventReceiver(1)

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(NotificationUtils.ACTION_SERVICE)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(commandReceiver, filter, RECEIVER_NOT_EXPORTED)
        else registerReceiver(commandReceiver, filter)
    }

    /** The connection generation this service was started for; its account session ends with the service. */
    private var owner = ""

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The pid tells a later connect that this service may still be closing.
        AppPreferences.put("flip_vpn_owner_pid", Process.myPid().toString())
        owner = AccountSync.getPref("connectionGeneration")
        NotificationUtils.showNotification(0, this, "Connecting")
        serviceScope.launch {
            if (CoreManager.startCore(this@V2RayVpnService)) {
                vpnInterface = establishInterface()
                tunnelWorker = vpnInterface?.let { TunnelWorker(it) }
                NotificationUtils.sendMessage(31, this@V2RayVpnService, "")
                NotificationUtils.showNotification(0, this@V2RayVpnService, "Connected")
                CoreManager.queryStats()
            } else {
                NotificationUtils.sendMessage(32, this@V2RayVpnService, "")
                finishStop()
            }
        }
        return START_NOT_STICKY
    }

    /** Routes all traffic into the interface; null where the system gives none (no consent). */
    private fun establishInterface(): ParcelFileDescriptor? = try {
        Builder().setSession("VPN").setMtu(1500).addAddress("10.10.14.1", 30)
            .addRoute("0.0.0.0", 0).addDnsServer("1.1.1.1")
            .addDisallowedApplication(packageName)
            .establish()
    } catch (e: Exception) {
        Log.e("com.example.vpn", "Failed to establish the VPN interface", e)
        null
    }

    override fun getContext(): Context = this

    /**
     * Ends the connection's account session while the tunnel still carries it (the stop request goes
     * through the VPN), then runs the stop steps: tunnel, core, interface, then [finishStop].
     */
    @Suppress("UNCHECKED_CAST")
    override fun stopService() {
        val ending = AccountSync.launchSessionSync(this, owner)
        serviceScope.launch {
            withTimeoutOrNull(5_000L) { ending?.join() }
            (SuspendTask(this@V2RayVpnService, null, 6) as suspend CoroutineScope.() -> Unit)(this)
        }
    }

    override fun protectSocket(fd: Int): Boolean = protect(fd)

    /** Last stop step: the screen learns the interface is closed, and the service ends. */
    fun finishStop() {
        AppPreferences.put("flip_vpn_owner_pid", "")
        CoreManager.serviceRef = null
        NotificationUtils.sendMessage(203, this, "")
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onRevoke() = stopService()

    override fun onDestroy() {
        runCatching { unregisterReceiver(commandReceiver) }
        super.onDestroy()
    }

    /**
     * Holds the VPN interface for the packet forwarder. The native tun2socks forwarder is not part
     * of this build; apps reach the core through its local SOCKS and HTTP ports.
     */
    class TunnelWorker(private val tun: ParcelFileDescriptor) {
        fun stopTun2Socks() = tun.close()
    }
}
