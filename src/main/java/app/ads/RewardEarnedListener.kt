package app.ads

import android.app.Activity
import app.promo.SuspendTask
import app.subscription.AdsManager
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * Records that the ad granted its reward. A test session has no server-side verification, so its
 * hour is credited locally at once; the flow awaits the Deferred put in usedRef.
 */
class RewardEarnedListener(
    private val cbCalled: Ref.BooleanRef,
    private val rewardFlag: Ref.BooleanRef,
    private val usedRef: Ref.ObjectRef<Deferred<Boolean>?>,
    private val activity: Activity,
    private val session: JSONObject,
) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        cbCalled.element = true
        if (!rewardFlag.element) return
        // SuspendTask kind 2 saves the reward under the rewards lock and answers false when the
        // saved test rewards are full.
        val credit = SuspendTask(activity, session, null, 2) as suspend CoroutineScope.() -> Boolean
        usedRef.element = AdsManager.scope.async(Dispatchers.IO, block = credit)
    }
}
