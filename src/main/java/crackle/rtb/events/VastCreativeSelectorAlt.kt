package crackle.rtb.events

import tech.jalvalor.cracklertbsdk.vast.VastCreative

/** Returns the content of a [VastCreative]. */
object VastCreativeSelectorAlt : (VastCreative) -> Any? {
    /**
     * Returns content unchanged, null included.
     */
    override fun invoke(creative: VastCreative): Any? {
        return creative.content
    }
}
