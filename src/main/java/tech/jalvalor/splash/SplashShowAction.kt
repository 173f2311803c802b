/*
 * Shows a loaded splash ad over an activity and turns the ad's callbacks into the app's ad, reward
 * and analytics events. Invoking the action adds an empty layout to the activity's content view,
 * attaches a listener to the handler and shows the ad into that layout. Failure and dismissal both
 * end the same way: the layout is cleared, the shared ZZS12.isAppOpenAdCalled flag is reset, the
 * handler is destroyed and the activity finishes. The handler is held as Any and must be an
 * MBSplashHandler, or the casts throw.
 */
package tech.jalvalor.splash

import analytics.EventLogger
import analytics.ParamsBuilder
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.CrackleReward
import tech.jalvalor.core_sdk.core.CoreLogger
import tech.jalvalor.core_sdk.listener.CrackleAdListener
import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener

internal class SplashShowAction(
    private val splashHandler: Any,
    private val callback: () -> Unit,
    private val listener: CrackleAdListener,
    private val appOpenAdManager: ZZS12,
    private val rewardListener: CrackleUserRewardListener
) :
    (Activity) -> Unit {


    /**
     * Lets the action be passed wherever an (Activity) -> Unit is expected.
     */
    override fun invoke(unityActivity: Activity) {
        showSplash(unityActivity)
    }

    private fun showSplash(unityActivity: Activity) {

        // The container goes into the window's content view so the ad draws above the activity,
        // and each call adds a new one.
        val splashLayout = RelativeLayout(unityActivity.applicationContext)
        (unityActivity.window.decorView.findViewById<View?>(android.R.id.content) as ViewGroup).addView(
            splashLayout
        )

        (splashHandler as MBSplashHandler).apply {
            // The listener is set before show so that callbacks raised while showing reach it.
            setSplashShowListener(
                SplashShowListener(
                    callback,
                    listener,
                    splashLayout,
                    appOpenAdManager,
                    splashHandler,
                    unityActivity,
                    rewardListener
                )
            )
            show(splashLayout)
        }


    }

    class SplashShowListener(
        private val callback: () -> Unit,
        private val listener: CrackleAdListener,
        private val splashLayout: RelativeLayout,
        private val appOpenAdManager: ZZS12,
        private val splashHandler: Any,
        private val unityActivity: Activity,
        private val rewardListener: CrackleUserRewardListener
    ) : MBSplashShowListener {
        override fun onShowSuccessed(p0: MBridgeIds?) {
            callback.invoke()
            listener.onAdDisplayed()
        }

        override fun onShowFailed(p0: MBridgeIds?, msg: String?) {
            splashLayout.removeAllViews()
            ZZS12.isAppOpenAdCalled.set(false)
            // A null message becomes an empty string, and the error code is always 0.
            listener.onAdFailedToShow(AdsError(0, msg ?: ""))
            // Reports the show failure together with the adapter's version parameters
            val event = "onShowFailAOInRwdInt?$msg"
            val params = ParamsBuilder.appendParams(appOpenAdManager, StringBuilder("ssp=s"), "&core=1.2.4&sv=")
            EventLogger.logs(appOpenAdManager, params, "&av=1.2.4.0", CoreLogger, event)
            (splashHandler as MBSplashHandler).onDestroy()
            unityActivity.finish()
        }

        override fun onDismiss(p0: MBridgeIds?, p1: Int) {
            splashLayout.removeAllViews()
            ZZS12.isAppOpenAdCalled.set(false)
            listener.onAdDismissed()
            // A reward is granted on every dismissal, whatever the second parameter holds.
            rewardListener.onUserRewarded(CrackleReward())
            (splashHandler as MBSplashHandler).onDestroy()
            unityActivity.finish()
        }

        override fun onAdClicked(p0: MBridgeIds?) {
            listener.onAdClicked()
        }

        /**
         * Zoom-out and tick events are ignored.
         */
        override fun onZoomOutPlayStart(p0: MBridgeIds?) {}

        override fun onZoomOutPlayFinish(p0: MBridgeIds?) {}

        override fun onAdTick(p0: MBridgeIds?, p1: Long) {}
    }

}
