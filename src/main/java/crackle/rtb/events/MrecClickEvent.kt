/*
 * Reports a click interaction to the video's media events, if any exist; a failure while reporting
 * is swallowed.
 */
package crackle.rtb.events

import com.iab.omid.library.crackletech.adsession.media.InteractionType
import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecClickEvent(
    private val video: CrackleRtbMrecVideo
) {
    fun run() {
        try {
            val interactionType = InteractionType.CLICK
            video.mediaEvents?.adUserInteraction(interactionType)
        } catch (e: Throwable) { }
    }
}
