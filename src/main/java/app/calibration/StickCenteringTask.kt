/*
 * Runs center calibration. It picks four steps for the controller's family, each a report id with
 * a payload, and optionally enters permanent mode. It writes the steps one second apart while
 * logging instructions. If every write succeeded and both premium and permanent mode are on, it
 * sends the reports whose log says the data went to permanent memory. It then logs completion and
 * launches CalibrationDoneStep on the main dispatcher. A failed step is only recorded, but a
 * failed mode report is rethrown to the outer catch, which launches ActivityRefreshJob instead.
 */
package app.calibration

import android.graphics.Color
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun runCenterCalibration(controller: ControllerDiagnostics) {
    try {
        // Target id and payload written to the controller at each calibration step
        val steps: List<Pair<Int, ByteArray>>

        when {
            // Both families share this four-step shape and differ only in report id, 130 here and
            // 144 below. The first payload has three bytes; the others are empty, so with len 0
            // each of those writes sends just the one-byte id.
            controller.deviceType.contains("DualSense", ignoreCase = false) -> {
                steps = listOf(
                    130 to byteArrayOf(1, 1, 1),
                    130 to byteArrayOf(),
                    130 to byteArrayOf(),
                    130 to byteArrayOf()
                )
                Timber.tag("")
                Timber.d("")
                controller.logColored(Color.WHITE, "DualSense controller detected.")
            }
            controller.deviceType.contains("DualShock", ignoreCase = false) -> {
                steps = listOf(
                    144 to byteArrayOf(1, 1, 1),
                    144 to byteArrayOf(),
                    144 to byteArrayOf(),
                    144 to byteArrayOf()
                )
                Timber.tag("")
                Timber.d("")
                controller.logColored(Color.WHITE, "DualShock controller detected.")
            }
            else -> {
                Timber.tag("")
                Timber.e("")
                controller.logColored(Color.WHITE, "Unsupported device type.")
                // An unmatched type returns without launching either follow-up job.
                return
            }
        }

        // The checks are nested here: permanent mode matters only once premium is unlocked.
        if (controller.premiumUnlocked) {
            when {
                controller.permanentMode -> {
                    controller.logColored(Color.WHITE, "App version = Paid.")
                    controller.logColored(Color.WHITE, "Permanent mode set.")

                    if (controller.deviceType.contains("DualSense", ignoreCase = false)) {
                        try {
                            if (controller.deviceType.contains("Edge", ignoreCase = false)) {
                                controller.logColored(Color.MAGENTA, "Unlocking modules")
                                // This is the same unlock pair as the range flow: two 4-byte
                                // reports on id 128 (0x80), with a 200 ms pause after each.
                                controller.hidDevice.sendFeatureReport(byteArrayOf(21, 6, 0, 11), 128, 4)
                                delay(200L)
                                controller.hidDevice.sendFeatureReport(byteArrayOf(21, 6, 1, 11), 128, 4)
                                delay(200L)
                            }
                            Timber.tag("")
                            Timber.d("")
                            controller.logColored(Color.WHITE, "Device in permanent mode.")
                            Timber.tag("")
                            Timber.d("")
                        } catch (e: Exception) {
                            Timber.tag("")
                            Timber.e("")
                            // Rethrown, so no step is written and the outer catch takes over.
                            throw e
                        }
                    } else if (controller.deviceType.contains("DualShock", ignoreCase = false)) {
                        try {
                            // One 6-byte report on id 160 (0xA0), the same as in the range flow.
                            controller.hidDevice.sendFeatureReport(
                                byteArrayOf(10, 2, 62, 113, 127, 137.toByte()),
                                160, 6
                            )
                            Timber.tag("")
                            Timber.d("")
                            controller.logColored(Color.WHITE, "Device in permanent mode.")
                            Timber.tag("")
                            Timber.d("")
                        } catch (e: Exception) {
                            Timber.tag("")
                            Timber.e("")
                            throw e
                        }
                    }
                }
                else -> {
                    controller.logColored(Color.WHITE, "App Version = Paid.")
                    controller.logColored(Color.WHITE, "Temporary mode set.")
                }
            }
        } else {
            controller.logColored(Color.WHITE, "App Version = Ad Supported.")
        }

        // Steps are written one second apart; a failed write marks the whole run as failed
        var writesSucceeded = true
        steps.forEachIndexed { index, step ->
            when (index) {
                0 -> {
                    controller.logColored(Color.RED, "Initializing center calibration...")
                    controller.logColored(Color.RED, "Don't move the analog sticks")
                }
                1, 2 -> controller.logColored(Color.RED, "Controller is now sampling data.")
                3 -> controller.logColored(Color.RED, "Data write in progress...")
            }
            try {
                controller.hidDevice.sendFeatureReport(step.second, step.first, step.second.size)
                Timber.tag("")
                Timber.d("")
            } catch (e: Exception) {
                Timber.tag("")
                Timber.e("")
                controller.logColored(Color.WHITE, "Error...")
                // The loop carries on after a failure, so later steps are still sent and the
                // one-second pacing holds.
                writesSucceeded = false
            }
            // Four steps take about four seconds; a successful run waits one more second before
            // its success message and another before the final write message.
            delay(1000L)
        }

        if (writesSucceeded) {
            delay(1000L)
            controller.logColored(Color.WHITE, "Data sample completed successfully.")

            // Uses the same two flags as the permanent-mode branch above, so storing happens only
            // on runs that entered that mode.
            if (controller.premiumUnlocked && controller.permanentMode) {
                if (controller.deviceType.contains("DualSense", ignoreCase = false)) {
                    try {
                        // The sub-variant gets two 4-byte reports on id 128 with one 200 ms pause
                        // between them; other devices of this family get a single 2-byte report on
                        // the same id.
                        if (controller.deviceType.contains("Edge", ignoreCase = false)) {
                            controller.logColored(Color.MAGENTA, "Locking modules")
                            controller.hidDevice.sendFeatureReport(byteArrayOf(21, 4, 0, 8), 128, 4)
                            delay(200L)
                            controller.hidDevice.sendFeatureReport(byteArrayOf(21, 4, 1, 8), 128, 4)
                        } else {
                            controller.hidDevice.sendFeatureReport(byteArrayOf(3, 1), 128, 2)
                        }
                        Timber.tag("")
                        Timber.d("")
                        controller.logColored(Color.WHITE, "Data write to permanent memory completed successfully.\nRevert to temporary mode")
                        Timber.tag("")
                        Timber.d("")
                    } catch (e: Exception) {
                        Timber.tag("")
                        Timber.e("")
                        // A failure here is rethrown even though every step succeeded, so the
                        // completion messages and CalibrationDoneStep give way to
                        // ActivityRefreshJob.
                        throw e
                    }
                } else if (controller.deviceType.contains("DualShock", ignoreCase = false)) {
                    try {
                        controller.hidDevice.sendFeatureReport(byteArrayOf(10, 1, 0), 160, 3)
                        Timber.tag("")
                        Timber.d("")
                        controller.logColored(Color.WHITE, "Data write to permanent memory completed successfully.\nRevert to temporary mode")
                        Timber.tag("")
                        Timber.d("")
                    } catch (e: Exception) {
                        Timber.tag("")
                        Timber.e("")
                        throw e
                    }
                }
            }

            delay(1000L)
            controller.logColored(Color.WHITE, "Data write completed successfully.")
        } else {
            // After failed writes, the completion message and the mode note below are still
            // logged, and CalibrationDoneStep still runs.
            controller.logColored(Color.WHITE, "Calibration failed due to write errors.")
        }

        controller.logColored(Color.WHITE, "Center calibration complete.")

        when {
            controller.permanentMode -> controller.logColored(Color.WHITE, "In permanent mode, calibration will be preserved after disconnect.")
            else -> controller.logColored(Color.WHITE, "In temporary mode, calibration will be lost after disconnect.")
        }

        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = CalibrationDoneStep(controller, null) as suspend CoroutineScope.() -> Unit
        )
    } catch (e: Exception) {
        Timber.e("")
        // A null e.message is printed by the template as null.
        controller.logColored(Color.WHITE, "Calibration error: ${e.message}")
        // An aborted run releases the controller as a completed one does.
        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = ActivityRefreshJob(controller, null) as suspend CoroutineScope.() -> Unit
        )
    }
}

/**
 * Wraps runCenterCalibration as a coroutine block; the scope argument is ignored.
 */
class StickCenteringTask(private val session: ControllerDiagnostics) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        runCenterCalibration(session)
    }
}
