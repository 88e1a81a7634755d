/*
 * Defines the suspend steps that MainActivity's VPN screen runs. They cover account sync through
 * the tunnel, fetching and sealing the server list, stopping or restarting the VPN, requesting VPN
 * consent, deleting access data and auto-connecting. VpnConnectionJob picks one step by an integer
 * kind and returns it as a launchable coroutine block. Most steps rethrow CancellationException
 * before their generic Exception catch, so a cancelled scope ends the step instead of being
 * reported as a failure. A local withContext overload lets two-argument function objects such as
 * AccountTask run as suspend blocks, and private aliases at the end map the names used here onto
 * members of the account client, settings, seal helper and fetcher.
 */
package app.flip

import app.subscription.AccountSync
import app.subscription.AccountTask
import app.subscription.AdsManager
import app.subscription.Localizer
import app.subscription.AppPreferences as SettingsStore
import app.subscription.SubscriptionFetchJob
import app.subscription.SubscriptionFetcher
import app.subscription.MultiFunction
import app.subscription.DelayCalculator.Companion as NoProxySelector
import android.net.VpnService
import android.widget.Toast
import androidx.core.content.edit
import com.v2ray.ang.ui.MainActivity
import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.awaitPendingJob(): Unit? {
                // Waits for the pending job, if one was started
                val job = pendingJob ?: return null
                // join returns Unit, so a non-null result tells the caller a job existed and has
                // finished, while null means none was pending.
                return job.join()
}

/**
 * Syncs the account. On success it reloads locations only when the account is ready, then
 * refreshes the account views and applies the account state. On failure it either stops the VPN
 * with an update notice or only logs the exception class name.
 */
internal suspend fun MainActivity.syncAccountThroughVpn(): Unit {
                try {
                    AccountSync.runOnIo(this@syncAccountThroughVpn, null)

                    MainActivity.log("INFO", "Account synchronized through the VPN")

                    if (isAccountReady()) {
                        MainActivity.reloadLocations(this@syncAccountThroughVpn)
                    }

                    refreshAccountViews(true)
                    MainActivity.applyAccountState(this@syncAccountThroughVpn, true)
                } catch (cancelled: CancellationException) {
                    // CancellationException is itself an Exception, so without this catch the
                    // generic handler below would swallow cancellation.
                    throw cancelled
                } catch (failure: Exception) {
                    if (AccountSync.isUpdateRequired()) {
                        stopVpn()
                        showStatus(
                            title = "Update required",
                            detail = "Install the latest Nimbus VPN to continue."
                        )
                    } else {
                        MainActivity.log("WARN", "Account synchronization pending through VPN: ${failure.javaClass.simpleName}")
                    }
                }

                // This check runs after both outcomes. The Connected status is restored only while
                // the tunnel is up and no other operation holds isBusy.
                if (isConnected && !isBusy) {
                    showStatus("Connected", "Your connection is protected.")
                }
}

internal suspend fun MainActivity.fetchFreshLocations(): String {
                try {
                    val text = withContext(
                        Dispatchers.IO,
                        SubscriptionFetchJob(false, MultiFunction(this@fetchFreshLocations, 18), null) as suspend CoroutineScope.() -> String
                    )

                    preferences()
                        .edit {
                            // The list is stored only in sealed form, and the plain
                            // "remoteLocations" key is removed in the same edit batch, so no
                            // readable copy is left beside it.
                            putString("remoteLocationsSealed", NoProxySelector.seal(text, "locations"))
                            remove("remoteLocations")
                        }

                    return text
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Exception) {
                    MainActivity.log(
                        "WARN",
                        "Fresh server fetch failed: ${SubscriptionFetcher.describe(failure)}"
                    )
                    // An empty string tells callers the fetch failed. Because the edit above is
                    // skipped, the previously saved lists stay as they were.
                    return ""
                }
}

internal suspend fun MainActivity.awaitPendingResult(): Any? {
                // The !! throws NullPointerException if pendingResult was never set, so it must be
                // assigned before kind 3 is launched.
                return pendingResult!!.await()
}

internal suspend fun MainActivity.stopVpnTask(): Boolean {
                return stopVpn()
}

internal suspend fun MainActivity.deleteAccessData(): Unit {
                try {
                    // The final 1 selects AccountTask's step for this deletion. The task runs on
                    // the IO dispatcher while the toasts below run on the caller's dispatcher.
                    withContext(Dispatchers.IO, AccountTask(this@deleteAccessData, null, 1))

                    MainActivity.log("INFO", "Access data deleted")

                    Toast.makeText(
                        this@deleteAccessData,
                        Localizer.localize("Access data deleted"),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (cancelled: CancellationException) {
                    // Rethrow cancellation so it is not shown as a failed deletion.
                    throw cancelled
                } catch (failure: Exception) {
                    Toast.makeText(
                        this@deleteAccessData,
                        Localizer.localize("Deletion could not be completed. Try again when the account service is reachable, or contact support."),
                        Toast.LENGTH_LONG
                    ).show()
                }

                // This is reached after a success toast or a failure toast, but never after
                // cancellation, which leaves through the rethrow above.
                renderState()
}

internal suspend fun MainActivity.disconnectAndFinish(): Unit {
                try {
                    val stopped = stopVpn()
                    // isBusy is cleared as soon as stopVpn returns, before either outcome is
                    // handled.
                    isBusy = false

                    if (stopped) {
                        finishDisconnect()
                    } else {
                        showStatus(
                            title = "Unable to stop",
                            detail = "Try Disconnect again."
                        )
                    }
                } finally {
                    // The finally block runs even if stopVpn throws. A null connectionJob counts
                    // as inactive. A job that is still active keeps its busy state and skips this
                    // render.
                    if (connectionJob?.isActive != true) {
                        isBusy = false
                        renderState()
                    }
                }
}

internal suspend fun MainActivity.recoverAndAutoConnect(): Unit {
                if (AccountSync.hasPendingAdSession() && !AdsManager.isAdShowing()) {
                    // Only the exact string "true" sets ad-only mode. An empty or any other stored
                    // value gives false.
                    isAdOnly = AccountSync.readValue("adOnly") == "true"
                    MainActivity.log("ADS", "Recovering an interrupted ad session")
                    MainActivity.resumeAdSession(this@recoverAndAutoConnect)
                }

                if (!isConnected && !isBusy && !isServiceRunning()) {
                    val ownerPid = SettingsStore
                        .read("flip_vpn_owner_pid")

                    // A non-blank flip_vpn_owner_pid blocks auto-connect. Null and blank values
                    // both count as absent.
                    if (ownerPid.isNullOrBlank()) {
                        val location = selectedLocation()

                        if (location != null) {
                            connect(location, true)
                        }
                    }
                }

                // Runs whether or not a connection was attempted above, so the UI is synced and
                // rendered on every call.
                syncState(false)
                renderState()

                if (isAccountReady()) {
                    refreshAccount()
                }

                if (AccountSync.needsRefresh()) {
                    refreshAccountViews(true)
                }
}

/**
 * Kind 8 resolves to Unit without suspending.
 */
internal suspend fun MainActivity.onAccountUpdated(): Unit {
                // This step has no remaining work
}

/**
 * Unlike disconnectAndFinish, this step has no finally block. isBusy is cleared separately in the
 * normal path and in the exception path.
 */
internal suspend fun MainActivity.stopAndRestart(): Unit {
                try {
                    val stopped = stopVpn()
                    isBusy = false

                    if (stopped) {
                        restartConnection()
                    } else {
                        showStatus(
                            title = "Unable to stop",
                            detail = "Try Disconnect again."
                        )
                    }
                } catch (failure: Exception) {
                    isBusy = false
                    showStatus(
                        title = "Connection failed",
                        detail = "Open Nimbus and try Connect again."
                    )
                }
}

internal suspend fun MainActivity.reloadLocationsAndAutoConnect(): Unit {
                try {
                    MainActivity.reloadLocations(activity = this@reloadLocationsAndAutoConnect)

                    if (isConnected || isBusy || isServiceRunning()) {
                        // The labeled return leaves the whole function, skipping connect and the
                        // syncState call below.
                        return@reloadLocationsAndAutoConnect
                    }

                    val ownerPid = SettingsStore
                        .read("flip_vpn_owner_pid")

                    if (!ownerPid.isNullOrBlank()) {
                        return@reloadLocationsAndAutoConnect
                    }

                    val config = selectedLocation()

                    if (config != null) {
                        connect(config, true)
                    }

                    // Covers both the case with no selected location and a connect that returned
                    // without leaving the tunnel up or busy.
                    if (!isConnected && !isBusy) {
                        syncState(false)
                    }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Exception) {
                    MainActivity.log(
                        "WARN",
                        "Location refresh unavailable: ${failure.javaClass.simpleName}; saved list retained"
                    )
                }
}

internal suspend fun MainActivity.requestVpnPermission(): Unit {
                // The flag is checked only after this cancellable wait. A request withdrawn during
                // the 120 ms does nothing, and cancelling the job ends it before prepare is
                // called.
                delay(120L)

                if (isRequestingPermission) {
                    try {
                        // VpnService.prepare returns null when the app already holds VPN consent.
                        // In that case startVpn runs directly; otherwise the system consent screen
                        // is launched.
                        val intent = VpnService.prepare(this@requestVpnPermission)

                        if (intent == null) {
                            startVpn()
                        } else {
                            showStatus(
                                title = "Allow VPN access",
                                detail = "Confirm the Android VPN request."
                            )

                            vpnPermissionLauncher.launch(intent)
                        }
                    } catch (failure: Exception) {
                        MainActivity.log(
                            "ERROR",
                            "Permission request failed: ${failure.javaClass.simpleName}"
                        )

                        // Completing with false lets a coroutine awaiting vpnPermissionResult
                        // resume with a denial. The three resets after it return the screen to
                        // idle.
                        vpnPermissionResult?.complete(false)
                        isRequestingPermission = false
                        isBusy = false
                        connectionState = "idle"

                        showStatus(
                            title = "Unable to request VPN access",
                            detail = "Check Android VPN settings and try again."
                        )
                    }
                }
}

internal suspend fun MainActivity.disconnectVpn(): Unit {
                try {
                    val final = stopVpn()
                    // Example: when stopVpn returns false, the state stays "connected" and the
                    // title below becomes "Unable to stop".
                    connectionState = if (final) "idle" else "connected"

                    showStatus(
                        title = if (final) {
                            "Disconnected"
                        } else {
                            "Unable to stop"
                        },
                        detail = if (final) {
                            "Your next connection starts here."
                        } else {
                            "Try Disconnect again."
                        }
                    )
                } finally {
                    // The finally block clears isBusy and renders even when stopVpn throws, so the
                    // screen is not left locked.
                    isBusy = false
                    renderState()
                }
}

internal suspend fun MainActivity.updateSavedLocations(): Unit {
                try {
                    val final = withContext(Dispatchers.IO, LocationsUpdateJob(this@updateSavedLocations, null, 2))

                    // The job's Boolean result gates the reload. A false result is neither logged
                    // nor reloaded.
                    if (final) {
                        MainActivity.log("INFO", "Saved locations updated")
                        MainActivity.reloadLocations(activity = this@updateSavedLocations)
                    }
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (ignored: Exception) {
                }
}

/**
 * The coroutine block for one of the steps above, chosen by kind, so Java callers can
 * launch it (completion is unused; the block gets its own when started).
 */
class VpnConnectionJob(
    private val activity: MainActivity,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    /**
     * Kinds 0 to 12 map to the steps above, and any other value, such as 13 or -1, runs
     * updateSavedLocations. The scope argument is not used, and the result is whatever the chosen
     * step returns: Unit, null, a String, a Boolean or the awaited value.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> activity.awaitPendingJob()
        1 -> activity.syncAccountThroughVpn()
        2 -> activity.fetchFreshLocations()
        3 -> activity.awaitPendingResult()
        4 -> activity.stopVpnTask()
        5 -> activity.deleteAccessData()
        6 -> activity.disconnectAndFinish()
        7 -> activity.recoverAndAutoConnect()
        8 -> activity.onAccountUpdated()
        9 -> activity.stopAndRestart()
        10 -> activity.reloadLocationsAndAutoConnect()
        11 -> activity.requestVpnPermission()
        12 -> activity.disconnectVpn()
        else -> activity.updateSavedLocations()
    }
}

/**
 * withContext for the Java-written coroutine bodies (AccountTask, RewardCoroutine, ...): they run as
 * suspend blocks but are plain two-argument functions to the Kotlin compiler.
 */
internal suspend fun withContext(context: CoroutineContext, block: (Any?, Any?) -> Any?): Any? {
    // The cast succeeds because a suspend receiver block and a two-argument function have the same
    // runtime shape. withContext supplies the scope and the continuation as the two arguments.
    @Suppress("UNCHECKED_CAST")
    return kotlinx.coroutines.withContext(context, block as suspend CoroutineScope.() -> Any?)
}

// The names these steps use for members the account client, the settings, the vault and the
// fetcher have under other names.
// A code saved while disconnected is redeemed through the VPN before the session start clears it.
private suspend fun AccountSync.runOnIo(context: MainActivity, connectionGeneration: String?): Any {
    // activatePromo runs on the caller's dispatcher before the switch to IO. A blank or missing
    // pendingPromo skips it.
    getPref("pendingPromo").takeIf { it.isNotBlank() }?.let { context.activatePromo(it) }
    // Only ensureAccount runs on Dispatchers.IO. syncAccountThroughVpn passes null as the
    // connection generation.
    return withContext(Dispatchers.IO) { ensureAccount(context, connectionGeneration) }
}

private fun AccountSync.hasPendingAdSession(): Boolean = hasActiveAdSession()

private fun AccountSync.readValue(key: String): String = getPref(key)

/**
 * The nullable result lets callers treat a missing key and a blank value alike through
 * isNullOrBlank.
 */
private fun SettingsStore.read(key: String): String? = getString(key)

/**
 * Sealing goes through the shared defaultInstance, with the purpose string passed to encrypt
 * unchanged.
 */
private fun NoProxySelector.seal(text: String, purpose: String): String = defaultInstance.encrypt(text, purpose)

private fun SubscriptionFetcher.describe(failure: Exception): String = describeError(failure)
