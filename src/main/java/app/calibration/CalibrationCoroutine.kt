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

suspend fun calibrationCoroutine(controller: CalibrationSession, commands: Ref.ObjectRef<List<Pair<Int, ByteArray>>>) {
    try {
        AppLog.logger.tag("")
        Logger.info()

        // Determine device type and setup operations
        when {
            controller.deviceName.contains("DualSense") -> {
                // DualSense-specific operations
                commands.element = controller.dualSenseCommands
            }
            controller.deviceName.contains("DualShock") -> {
                // DualShock-specific operations
                commands.element = controller.dualShockCommands
            }
            else -> {
                AppLog.logger.tag("")
                Logger.error()
                controller.appendLog(Color.WHITE, "There was an error during calibration.")
            }
        }

        // Write data to the device
        var success = true
        commands.element.forEachIndexed { idx, step ->
            try {
                if (idx == 1) {
                    controller.appendLog(Color.RED, "Data write in progress...")
                    (controller.hidDevice as od).w(step.second, step.first, (step.second).size)
                }
                AppLog.logger.tag("")
                Logger.info()
            } catch (e: Exception) {
                AppLog.logger.tag("")
                Logger.error()
                success = false
            }
            delay(1_000) // Wait before next write
        }
        if (!success) {
            // Handle general write failure
            controller.appendLog(Color.WHITE, "Calibration failed due to write errors.")
        } else {
            delay(1_000) // Final delay after the completion of the writes
            controller.appendLog(Color.WHITE, "Data write completed successfully.")

            // Check if the app is in paid mode and handle permanent mode
            if (controller.isPaid) {
                if (controller.isPermanentMode) {
                    // Device-specific logic for permanent mode and revert to temporary mode
                    if (controller.deviceName.contains("DualSense")) {
                        try {
                            if(!controller.deviceName.contains("Edge")){
                                (controller.hidDevice as od).w(byteArrayOf(),0x80,2)

                            } else {
                                controller.appendLog(Color.MAGENTA, "Locking modules")

                                (controller.hidDevice as od).w(byteArrayOf(),0x80,4)
                                delay(200)
                                (controller.hidDevice as od).w(byteArrayOf(),0x80,4)
                            }

                            AppLog.logger.tag("")
                            Logger.info()
                            controller.appendLog(Color.WHITE, "Data write to permanent memory completed successfully.\nRevert to temporary mode")
                            AppLog.logger.tag("")
                            Logger.info()
                        } catch (e: Exception) {
                            AppLog.logger.tag("")
                            Logger.error()
                        }

                    } else if (controller.deviceName.contains("DualShock")) {
                        // Write the permanent mode command to the DualShock
                        try {
                            (controller.hidDevice as od).w(byteArrayOf(),0xA0,3)

                            AppLog.logger.tag("")
                            Logger.info()

                            controller.appendLog(Color.WHITE, "Data write to permanent memory completed successfully.\nRevert to temporary mode")
                            AppLog.logger.tag("")
                            Logger.info()

                        } catch (e: Exception) {
                            AppLog.logger.tag("")
                            Logger.error()
                        }
                    }
                }
            }

            delay(1_000)

            // Report calibration completion
            controller.appendLog(Color.WHITE, "Write completed successfully.")
        }
        controller.appendLog(Color.WHITE, "Range calibration complete.")

        if (!controller.isPermanentMode) {
            controller.appendLog(Color.WHITE, "In temporary mode, calibration will be lost after disconnect.")
        } else {
            controller.appendLog(
                Color.WHITE,
                "In permanent mode, calibration will be preserved after disconnect.",
            )
        }

        // Hand over to the next step on the main thread
        (controller.scope as LifecycleCoroutineScope).launch(
            Dispatchers.Main,
            block = CalibrationDoneJob(controller,null)
        )
    } catch (e: Exception) {
        Logger.errorValues()
        controller.appendLog(Color.WHITE, "Calibration error: ${e.message}")
    }
}
