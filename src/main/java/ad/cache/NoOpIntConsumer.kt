package ad.cache

/**
 * A function object that accepts an Int and does nothing.
 */
object NoOpIntConsumer : Function1<Int, Unit> {
    override fun invoke(value: Int) = Unit
}
