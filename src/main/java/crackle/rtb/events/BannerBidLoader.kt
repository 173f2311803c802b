/*
 * Requests a bid for the banner, stores the raw response on it, then decodes the data into a
 * BidResponse. On success it sets the banner's ad markup, display flag, impression trackers and
 * demand partner, turns logging on or off, and passes the parsed bid to onResponse. When there is
 * no data, or decoding or any later step throws, it reports an AdLoadError to the banner's
 * listener instead.
 */
package crackle.rtb.events

import bidding.BidRequester
import common.AdLoadError
import common.ImpressionTrackers
import json.JsonHolder
import kotlinx.coroutines.CoroutineScope
import app.bid.BidResponseSerializer
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbBannerView
import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

/** Loads [banner] and invokes [onResponse] with the parsed bid. */
class BannerBidLoader(
    private val banner: CrackleRtbBannerView,
    private val onResponse: (BidResponse) -> Unit
) {
    suspend fun load(scope: CoroutineScope) {
        // fetch bid response
        banner.response = BidRequester.requestBid(
            banner.context,
            banner.placementId,
            banner.bidFloor,
            1,
            banner.requestParams
        )

        val data = banner.response.data as String?
        when (data) {
            null -> {
                banner.listener?.onAdLoadFailed(AdLoadError.NO_DATA)
            }

            else -> {
                try {
                    val bidResponse = JsonHolder.json.decodeFromString(
                        deserializer = BidResponseSerializer,
                        string = data
                    )
                    // Logging is on only when the response's logEnabled is exactly 1, so 0 or 2
                    // both turn it off.
                    BidRequester.logEnabled.set(bidResponse.logEnabled == 1)

                    bidResponse.adm.let {
                        banner.adMarkup = it

                        // if it's a VAST banner
                        when {
                            // When this check of the markup against "<VAST" passes, the banner is
                            // marked as not a display ad; every other markup marks it as a display
                            // ad.
                            le.q_2.c0(it, "<VAST", false) -> {
                                banner.isDisplayAd.set(false)
                            }

                            else -> {
                                banner.isDisplayAd.set(true)
                            }
                        }
                    }

                    // The callback runs before the impression trackers and demand partner are set,
                    // so it sees the banner without them.
                    onResponse.invoke(bidResponse)

                    // set impression trackers
                    banner.impressionTrackers = ImpressionTrackers.parse(
                        impressionTrackers = bidResponse.impressionTracker
                    )

                    //demand partner name
                    banner.demandPartner = bidResponse.demandPartner
                } catch (ex: Throwable) {
                    // Markup and the display flag set before a failure stay on the banner.
                    banner.listener?.onAdLoadFailed(AdLoadError.INVALID_RESPONSE)
                }
            }
        }
    }
}
