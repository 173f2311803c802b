package ad.cache

// Tests whether a value is below the threshold
class LessThanThreshold(private val threshold: Long) : (Long) -> Boolean {
    /**
     * The comparison is strict, so a value equal to threshold returns false.
     */
    override fun invoke(value: Long): Boolean = value < threshold
}
