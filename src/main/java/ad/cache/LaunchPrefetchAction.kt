/*
 * When invoked, starts a `PrefetchAdJob` for the stored context and index as a coroutine in the
 * process-wide lifecycle scope, so no single screen owns it.
 */
package ad.cache

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Launches a [PrefetchAdJob] in the process lifecycle scope. */
class LaunchPrefetchAction(
    val context: Context,
    val index: Int,
) : () -> Unit {
    override fun invoke() {
        ProcessLifecycleOwner.get().lifecycleScope.launch(
            oe.f1_2.b(),
            block = PrefetchAdJob(context, index, null),
        )
    }
}
