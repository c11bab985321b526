/*
 * Clears the activity's keepSplashOnScreen flag two seconds after the block starts; if the
 * coroutine is cancelled during the delay, the flag stays set.
 */
package app.calibration

import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun hideSplashAfterDelay(activity: MainActivity) {
    delay(2000)
    activity.keepSplashOnScreen = false
}

class SplashTimeoutTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        hideSplashAfterDelay(activity)
    }
}
