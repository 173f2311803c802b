package crackle.rtb.events

import oe.w0

/** Suspends on [task] and returns its result. */
class SuspendingTaskRunner(
    private val task: w0
) {
    /**
     * The result and any exception come straight from task. Nothing is caught here.
     */
    suspend fun run() = task.l()
}
