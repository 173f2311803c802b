/*
 * Continuation that stores the resumed result, sets the sign bit of label, and calls owner.g with
 * itself, so each resume re-enters that call.
 */
package ad.cache

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendCallContinuation(val owner: PreferencesStore, completion: Continuation<Any?>?) : ContinuationImpl(completion) {

    var result: Any? = null

    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = this.label or (Int.MIN_VALUE)
        return owner.g(this)
    }
}
