/*
 * Collects incoming in-app bids into a list owned by the caller and reports every success or
 * failure to BidNotifier. It passes along the shared pending counter and both callbacks.
 */
package ad.cache

import kotlin.jvm.internal.Ref
import tech.jalvalor.core_sdk.AdsError
import tech.jalvalor.core_sdk.core.BidErrors
import tech.jalvalor.core_sdk.core.BidListener
import tech.jalvalor.core_sdk.core.CrackleInAppBid

/**
 * Verzamelt ontvangen biedingen en meldt elke uitkomst aan [BidNotifier];
 * bij een fout wordt [pendingCount] verlaagd.
 */
class InAppBidCallback(
    private val bids: MutableList<CrackleInAppBid>,
    private val pendingCount: Ref.IntRef,
    private val onSuccess: (List<CrackleInAppBid>) -> Unit,
    private val onFailure: (AdsError) -> Unit
) : BidListener {
    /**
     * A received bid is added before the notifier runs, so the list it sees already holds it. The
     * counter is left unchanged, and BidErrors.internalError is passed as the error argument.
     */
    override fun onBidReceived(crackleInAppBid: CrackleInAppBid) {
        bids.add(crackleInAppBid)
        BidNotifier.notifyResult(pendingCount, onSuccess, bids, onFailure, BidErrors.internalError)
    }

    /**
     * The decrement happens before notifying, so BidNotifier sees the count without this failed
     * bid.
     */
    override fun onBidFailed(adsError: AdsError) {
        pendingCount.element--
        BidNotifier.notifyResult(pendingCount, onSuccess, bids, onFailure, adsError)
    }
}
