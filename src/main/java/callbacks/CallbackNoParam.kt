package callbacks

/** A callback without arguments. */
fun interface CallbackNoParam {
    fun invoke()
}
