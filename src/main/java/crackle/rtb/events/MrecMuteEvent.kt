/*
 * Reports volume 0 to the video's media events; runCatching discards failures.
 */
package crackle.rtb.events

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecMuteEvent(
    private val video: CrackleRtbMrecVideo
) {
    fun run() {
        runCatching {
            video.mediaEvents?.volumeChange(0.0f)
        }
    }
}
