/*
 * Starts range calibration on a connected controller. It picks the command list for the
 * controller's device family and, when premium is unlocked and permanent mode is on, first sends
 * the reports for that mode. It then writes the first command to begin sampling and hands control
 * to RangeCountdownJob on the main dispatcher. A failed report write is rethrown to the outer
 * catch, which logs the message and launches ActivityRefreshJob instead of the countdown.
 */
package app.calibration

import android.graphics.Color
import timber.log.Timber
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Stores the chosen list in commands.element, so the caller's box holds it afterwards; each entry
 * pairs a report id (first) with a payload (second). An unmatched device type logs and returns
 * without launching either follow-up job.
 */
suspend fun startRangeCalibration(controller: ControllerDiagnostics, commands: Ref.ObjectRef<List<Pair<Int, ByteArray>>>) {
    try {
        Timber.tag("")
        Timber.i("")

        // Determine device type and setup operations
        when {
            // The first family is tested first, so a type string that contains both markers takes
            // this branch.
            controller.deviceType.contains("DualSense") -> {
                // DualSense-specific operations
                commands.element = controller.dualSenseRangeCommands
                Timber.tag("")
                Timber.i("")
                controller.logColored(Color.WHITE, "DualSense controller detected.")
            }
            controller.deviceType.contains("DualShock") -> {
                // DualShock-specific operations
                commands.element = controller.dualShockRangeCommands
                Timber.tag("")
                Timber.i("")
                controller.logColored(Color.WHITE, "DualShock controller detected.")
            }
            else -> {
                Timber.tag("")
                Timber.e("")
                controller.logColored(Color.WHITE, "Unsupported device type.")
                return
            }
        }

        // Check if the app is in paid or ad-supported mode
        when {
            // Permanent mode counts only when premium is also unlocked; premium alone only logs
            // temporary mode, and without premium no report is sent here.
            controller.premiumUnlocked && controller.permanentMode -> {
                controller.logColored(Color.WHITE, "App version = Paid.")
                controller.logColored(Color.WHITE, "Permanent mode set.")

                // Set permanent mode
                if (controller.deviceType.contains("DualSense")) {
                    try {
                        // The sub-variant gets two 4-byte reports on id 0x80, with a 200 ms pause
                        // after each; other devices of this family send nothing here and only log.
                        if (controller.deviceType.contains("Edge")) {
                            controller.logColored(Color.MAGENTA, "Unlocking modules")

                            controller.hidDevice.sendFeatureReport(byteArrayOf(21, 6, 0, 11),0x80,4)
                            delay(200)
                            controller.hidDevice.sendFeatureReport(byteArrayOf(21, 6, 1, 11),0x80,4)
                            delay(200)
                        }

                        Timber.tag("")
                        Timber.i("")
                        controller.logColored(Color.WHITE, "Device in permanent mode.")
                        Timber.tag("")
                        Timber.i("")
                    } catch (e: Exception) {
                        Timber.tag("")
                        Timber.e("")
                        // Rethrowing skips sampling and lands in the outer catch.
                        throw e
                    }
                } else if (controller.deviceType.contains("DualShock")) {
                    // Set permanent mode on the DualShock
                    try {
                        // One 6-byte report on id 0xA0; since len equals the payload size,
                        // sendFeatureReport sends a 7-byte buffer with the id first.
                        controller.hidDevice.sendFeatureReport(byteArrayOf(10, 2, 62, 113, 127, 137.toByte()),0xA0,6)

                        Timber.tag("")
                        Timber.i("")
                        controller.logColored(Color.WHITE, "Device in permanent mode.")
                        Timber.tag("")
                        Timber.i("")
                    } catch (e: Exception) {
                        Timber.tag("")
                        Timber.e("")
                        throw e
                    }
                }
            }

            controller.premiumUnlocked -> {
                controller.logColored(Color.WHITE, "App Version = Paid.")
                controller.logColored(Color.WHITE, "Temporary mode set.")
            }

            else -> {
                controller.logColored(Color.WHITE, "App Version = Ad Supported.")
            }
        }

        // Start sampling by writing the first command to the controller
        for ((idx, step) in commands.element.withIndex()) {
            try {
                if (idx == 0) {
                    controller.logColored(Color.RED, "Controller is now sampling data.\nBegin by moving both analog sticks through their full range of motion")
                    controller.hidDevice.sendFeatureReport(step.second, step.first, (step.second).size)
                }
                Timber.tag("")
                Timber.i("")
            } catch (e: Exception) {
                Timber.tag("")
                Timber.e("")
                throw e
            }
        }

        // Hand over to the next step on the main thread
        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = RangeCountdownJob(controller, null) as suspend CoroutineScope.() -> Unit
        )
    } catch (e: Exception) {
        Timber.e("")
        // A null e.message is printed by the template as the text null.
        controller.logColored(Color.WHITE, "Calibration error: ${e.message}")
        // An aborted start releases the controller instead of starting the countdown.
        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = ActivityRefreshJob(controller, null) as suspend CoroutineScope.() -> Unit
        )
    }
}

/**
 * Implements the suspend function type so that an instance can be passed directly as a coroutine
 * block; the scope argument is unused.
 */
class RangeCalibrationTask(private val session: ControllerDiagnostics) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Each run gets its own box that starts as an empty list, so a run that returns early
        // leaves it empty.
        val ref = Ref.ObjectRef<List<Pair<Int, ByteArray>>>()
        ref.element = emptyList()
        startRangeCalibration(session, ref)
    }
}
