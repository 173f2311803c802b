/*
 * Drives the MREC video's web view through two modes picked by isEndCardMode. In end-card mode it
 * takes over link clicks and fires click tracking. On page load it sends creativeView trackers and
 * the MRAID ready and state events. Otherwise it marks the main page loaded, posts the MRAID
 * handler, starts a ready check and launches PageFinishedTask. isEndCardLoaded is set in
 * onPageFinished and read by shouldOverrideUrlLoading, so end-card clicks are tracked only after
 * the end card has finished loading.
 */
package crackle.rtb.events

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mraid.MraidHandler
import state.AdState
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo
import tracking.TrackingSender
import webview.ReadyCheckTask

/** Web view client for MREC video. */
class MrecWebViewClient(private val video: CrackleRtbMrecVideo) : WebViewClient() {

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        view?.destroy()
        // Returning true tells WebView the loss of the render process was handled, so the app
        // keeps running.
        return true
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        // The client handles a navigation itself only in end-card mode with a non-empty URL.
        if (url.isNullOrEmpty() || !video.isEndCardMode.get()) {
            return super.shouldOverrideUrlLoading(view, url)
        }
        video.openUrl(url)

        video.mraidBridge?.execute("open")

        if (video.isEndCardLoaded.get()) {
            /* track end card click */
            video.companionAds?.getOrNull(0)?.let { TrackingSender.send(it.clickTrackings) }

            // capture end card click
            val eventName = "clickEndCard"
            val event = Pair(System.currentTimeMillis(), eventName)
            video.events.add(event)

            CoroutineScope(oe.f1_2.c()).launch(
                block = ClickEndCardTask(
                    video = video
                )
            )
        }
        // True keeps WebView from loading the URL, even when the end card has not finished
        // loading.
        return true
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?
    ) {
        try {
            if (video.isEndCardMode.get()) {
                video.isEndCardLoaded.set(true)

                // creativeView
                video.vastDocument?.tracking?.trackingEvents?.let {
                    val creativeViewList = mutableListOf<String>()

                    // Only URLs under "creativeView" are sent: for {"creativeView": [a, b],
                    // "start": [c]}, a and b are sent.
                    val trackingUrlMap = it.filter { entry ->
                        entry.key == "creativeView"
                    }

                    trackingUrlMap.values.forEach { playerUrlList ->
                        creativeViewList.addAll(playerUrlList)
                    }

                    TrackingSender.sendAll(creativeViewList)
                }

                // The same filtering applies to the first companion ad's own tracking events.
                video.companionAds?.getOrNull(0)?.trackingEvents?.let {
                    val creativeViewList = mutableListOf<String>()

                    val trackingUrlMap = it.filter { entry ->
                        entry.key == "creativeView"
                    }

                    trackingUrlMap.values.forEach { endCardUrlList ->
                        creativeViewList.addAll(endCardUrlList)
                    }

                    TrackingSender.sendAll(creativeViewList)
                }

                val eventName = "creativeView"
                val event = Pair(System.currentTimeMillis(), eventName)
                video.events.add(event)

                // The state is set before the events fire, so the state-change call carries
                // DEFAULT.
                video.bannerAdState = AdState.DEFAULT

                video.mraidBridge?.execute("fireMraidReadyEvent")
                video.mraidBridge?.execute("fireMraidStateChangeEvent?newAdState=${video.bannerAdState}")
            } else {
                video.isPageLoaded.set(true)
                // If view is null, the !! throws, and the catch below reports the failure.
                video.mraidHandler = video.mraidParams?.let { MraidHandler(view!!, it) }
                video.mraidHandler?.let { it.handler.post(it.task) }

                // PageReadyCheck is the callback, with a 2000 ms timeout.
                ReadyCheckTask(
                    webView = video.webView!!,
                    onReady = PageReadyCheck(
                        video = video
                    ),
                    timeoutMs = 2000
                ).start()

                CoroutineScope(oe.f1_2.c()).launch(
                    block = PageFinishedTask(
                        video = video
                    )
                )
            }
        } catch (ex: Throwable) {
            // Failures are reported only outside end-card mode, as the message followed by one
            // stack frame per line.
            if (!video.isEndCardMode.get()) {
                video.listener?.onAdFailedToDisplay(
                    uiErrorMessage = "${ex.message}" +
                        "\n${ex.stackTrace.joinToString(separator = "\n")}"
                )
            }
        } finally {
            // super runs in finally, so it is called even when this method throws.
            super.onPageFinished(view, url)
        }
    }
}
