/*
 * Prints activity.calibrationTime down to 1 in red, one number per second, then posts
 * MainTaskRunnable to the UI thread; with zero or less nothing is printed. CountdownTask wraps
 * this as a suspend lambda.
 */
package app.calibration

import android.graphics.Color
import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun runCountdown(scope: CoroutineScope, activity: MainActivity) {
    var secondsLeft = activity.calibrationTime
    while (secondsLeft > 0) {
        activity.appendTerminal(Color.RED, secondsLeft.toString())
        delay(1000L)
        secondsLeft--
    }
    activity.runOnUiThread(MainTaskRunnable(activity, scope))
}

class CountdownTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        runCountdown(p1, activity)
    }
}
