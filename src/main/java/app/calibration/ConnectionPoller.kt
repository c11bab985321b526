package app.calibration

import timber.log.Timber
import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend fun connectionPoller(scope: CoroutineScope, activity: MainActivity) {
    while (true) {
        if (scope.coroutineContext[Job]?.isActive == false) return
        Timber.d("")

        val conn = activity.hidConnection
        if (conn != null) {
            if (!activity.deviceReady) return
            try {
                MainActivity.describeBatteryStatus(activity, conn.readInputReport())
                Timber.d("")
                activity.introFlag = false
            } catch (e: Exception) {
                Timber.tag("")
                e.message
                Timber.e("")
            }
        } else {
            Timber.d("")
        }

        delay(if (activity.introFlag) 0L else 10000L)
    }
}

class BatteryPollingTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        connectionPoller(p1, activity)
    }
}
