/*
 * Polls the controller's battery in a loop. Each pass reads an input report from the activity's
 * HID connection, hands it to describeBatteryStatus and then waits. A read that throws is logged
 * and retried on the next pass.
 */
package app.calibration

import timber.log.Timber
import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend fun pollBattery(scope: CoroutineScope, activity: MainActivity) {
    while (true) {
        // A missing Job counts as active, so only a cancelled or finished job ends the loop here.
        if (scope.coroutineContext[Job]?.isActive == false) return
        Timber.d("")

        val conn = activity.hidConnection
        if (conn != null) {
            // A connection whose device is not ready ends polling instead of waiting.
            if (!activity.deviceReady) return
            try {
                MainActivity.describeBatteryStatus(activity, conn.readInputReport())
                Timber.d("")
                activity.awaitingFirstBatteryRead = false
            } catch (e: Exception) {
                Timber.tag("")
                Timber.e("")
            }
        } else {
            Timber.d("")
        }

        // The wait is 0 ms until a read succeeds and 10000 ms after that; the same rule applies
        // when there is no connection.
        delay(if (activity.awaitingFirstBatteryRead) 0L else 10000L)
    }
}

class BatteryPollingTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        pollBattery(p1, activity)
    }
}
