package app.calibration

import app.log.AppLog
import app.logger.Logger
import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

suspend fun connectionPoller(scope: CoroutineScope, activity: MainActivity) {
    while (true) {
        if (scope.coroutineContext[Job]?.isActive == false) return
        Logger.debug()

        val conn = activity.hidConnection
        if (conn != null) {
            if (!activity.calibrationAvailable) return
            try {
                activity.describeBatteryStatus(conn.v())
                Logger.debug()
                activity.deviceReady = false
            } catch (e: Exception) {
                AppLog.tag("")
                e.message
                Logger.error()
            }
        } else {
            Logger.debug()
        }

        delay(if (activity.deviceReady) 0L else 10000L)
    }
}
