/*
 * Reports the third quartile to the video's media events, discarding any failure.
 */
package crackle.rtb.events

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecThirdQuartileEvent(
    private val video: CrackleRtbMrecVideo
) {
    fun run() {
        runCatching {
            video.mediaEvents?.thirdQuartile()
        }
    }
}
