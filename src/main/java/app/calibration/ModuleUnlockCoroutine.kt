package app.calibration

import android.graphics.Color
import androidx.lifecycle.LifecycleCoroutineScope
import app.log.Logger
import app.logging.AppLog
import com.google.android.gms.internal.ads.od
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun moduleUnlockCoroutine(controller: CalibrationSession, commands: Ref.ObjectRef<List<Pair<Int, ByteArray>>>) {
    try {
        AppLog.logger.tag("")
        Logger.info()

        // Determine device type and setup operations
        when {
            controller.deviceName.contains("DualSense") -> {
                // DualSense-specific operations
                commands.element = controller.dualSenseCommands
                AppLog.logger.tag("")
                Logger.info()
                controller.appendLog(Color.WHITE, "DualSense controller detected.")
            }
            controller.deviceName.contains("DualShock") -> {
                // DualShock-specific operations
                commands.element = controller.dualShockCommands
                AppLog.logger.tag("")
                Logger.info()
                controller.appendLog(Color.WHITE, "DualShock controller detected.")
            }
            else -> {
                AppLog.logger.tag("")
                Logger.error()
                controller.appendLog(Color.WHITE, "Unsupported device type.")
                return
            }
        }

        // Check if the app is in paid or ad-supported mode
        when {
            controller.isPaid && controller.isPermanentMode -> {
                controller.appendLog(Color.WHITE, "App version = Paid.")
                controller.appendLog(Color.WHITE, "Permanent mode set.")

                // Set permanent mode
                if (controller.deviceName.contains("DualSense")) {
                    try {
                        if (controller.deviceName.contains("Edge")) {
                            controller.appendLog(Color.MAGENTA, "Unlocking modules")

                            (controller.hidDevice as od).w(byteArrayOf(),0x80,4)
                            delay(200)
                            (controller.hidDevice as od).w(byteArrayOf(),0x80,4)
                            delay(200)
                        }

                        AppLog.logger.tag("")
                        Logger.info()
                        controller.appendLog(Color.WHITE, "Device in permanent mode.")
                        AppLog.logger.tag("")
                        Logger.info()
                    } catch (e: Exception) {
                        AppLog.logger.tag("")
                        Logger.error()
                    }
                } else if (controller.deviceName.contains("DualShock")) {
                    // Set permanent mode on the DualShock
                    try {
                        (controller.hidDevice as od).w(byteArrayOf(),0xA0,6)

                        AppLog.logger.tag("")
                        Logger.info()
                        controller.appendLog(Color.WHITE, "Device in permanent mode.")
                        AppLog.logger.tag("")
                        Logger.info()
                    } catch (e: Exception) {
                        AppLog.logger.tag("")
                        Logger.error()
                    }
                }
            }

            controller.isPaid -> {
                controller.appendLog(Color.WHITE, "App Version = Paid.")
                controller.appendLog(Color.WHITE, "Temporary mode set.")
            }

            else -> {
                controller.appendLog(Color.WHITE, "App Version = Ad Supported.")
            }
        }

        // Start sampling by writing the first command to the controller
        for ((idx, step) in commands.element.withIndex()) {
            try {
                if (idx == 0) {
                    controller.appendLog(Color.RED, "Controller is now sampling data.\nBegin by moving both analog sticks through their full range of motion")
                    (controller.hidDevice as od).w(step.second, step.first, (step.second).size)
                }
                AppLog.logger.tag("")
                Logger.info()
            } catch (e: Exception) {
                AppLog.logger.tag("")
                Logger.error()
            }
        }

        // Hand over to the next step on the main thread
        (controller.scope as LifecycleCoroutineScope).launch(
            Dispatchers.Main,
            block = ActivityResetJob(controller, null)
        )
    } catch (e: Exception) {
        Logger.errorValues()
        controller.appendLog(Color.WHITE, "Calibration error: ${e.message}")
    }
}
