/*
 * Reports volume 1 to the video's media events; runCatching discards failures.
 */
package crackle.rtb.events

import tech.jalvalor.cracklertbsdk.ads.CrackleRtbMrecVideo

class MrecUnmuteEvent(
    private val video: CrackleRtbMrecVideo
) {
    fun run() {
        runCatching {
            video.mediaEvents?.volumeChange(1.0f)
        }
    }
}
