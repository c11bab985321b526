package app.calibration

import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.delay

suspend fun resetInitializedFlag(activity: MainActivity) {
    delay(2000)
    activity.initialized = false
}
