/*
 * Matches map entries whose key, cast to Number, is at most maxKey.
 */
package ad.cache

internal class ExpiredEntryFilter(private val maxKey: Long) : (Map.Entry<*, *>) -> Boolean {
    override fun invoke(entry: Map.Entry<*, *>): Boolean {
        return (entry.key as Number).toLong() <= maxKey
    }
}
