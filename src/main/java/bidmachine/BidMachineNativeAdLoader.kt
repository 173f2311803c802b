/*
 * Connects a BidMachine native ad to the Google mediation native load flow. The tag, load callback
 * and auction result handler go to the base loader, and this class supplies the mapper that wraps
 * a NativeAd and its media view.
 */
package bidmachine

import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdCallback
import com.google.android.gms.ads.mediation.NativeAdMapper
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper

import admapper.BidMachineNativeAdMapper

import auction.AuctionResultHandler

import io.bidmachine.nativead.NativeAd
import io.bidmachine.nativead.NativeListener
import io.bidmachine.nativead.view.NativeMediaView

class BidMachineNativeAdLoader(
    tag: String,
    loadCallback: MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback>,
    auctionResultHandler: AuctionResultHandler
) : BaseNativeAdLoader(tag, loadCallback, auctionResultHandler), NativeListener {

    /**
     * Builds a new BidMachineNativeAdMapper on each call, exposed only as the general
     * NativeAdMapper type.
     */
    override fun createNativeAdMapper(nativeAd: NativeAd, mediaView: NativeMediaView): NativeAdMapper =
        BidMachineNativeAdMapper(nativeAd, mediaView)

}
