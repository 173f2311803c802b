/*
 * A function object that starts LifecycleStartupTask with its flags and context in the
 * process-wide lifecycle scope.
 */
package ad.cache

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Start de opstarttaak in de lifecycle-scope van het proces. */
class LifecycleStarter(
    private val context: Context,
    private val forceFirstRun: Boolean,
    private val isDebug: Boolean,
) : () -> Unit {
    /**
     * Each call launches a new coroutine, which is tied to the process lifecycle.
     */
    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            oe.f1_2.b(),
            block = LifecycleStartupTask(forceFirstRun, isDebug, context, null)
        )
    }
}
