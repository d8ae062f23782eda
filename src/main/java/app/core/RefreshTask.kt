package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs one named background job at a time in [scope]. A run whose block answers false (not done)
 * is tried again after 1, 2 and 4 s; after that it waits for the next call.
 */
class RefreshTask(private val scope: CoroutineScope, private val name: String) {

    enum class RestartReason { DEFAULT, NEVER, RESTART }

    private var job: Job? = null

    /**
     * DEFAULT leaves a running job alone, RESTART cancels it and starts anew, NEVER runs nothing.
     */
    @Synchronized
    fun run(runMode: RestartReason = RestartReason.DEFAULT, block: suspend () -> Boolean) {
        if (runMode == RestartReason.NEVER) return
        val running = job
        if (running != null && running.isActive) {
            if (runMode != RestartReason.RESTART) return
            running.cancel()
        }
        job = scope.launch {
            var wait = 1000L
            for (attempt in 1..4) {
                if (block()) return@launch
                Logger.logPremium("[PREMIUM] RefreshTask $name, attempt $attempt not done")
                if (attempt < 4) delay(wait)
                wait *= 2
            }
        }
    }
}
