package app.calibration

import android.graphics.Color
import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun runCountdown(scope: CoroutineScope, activity: MainActivity) {
    var time = activity.calibrationTime
    while (time > 0) {
        activity.appendTerminal(Color.RED, time.toString())
        delay(1000L)
        time--
    }
    activity.runOnUiThread(MainTaskRunnable(activity, scope))
}

class CountdownTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        runCountdown(p1, activity)
    }
}
