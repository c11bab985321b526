/*
 * Finishes a range calibration. It copies the device's range command list from the controller into
 * the shared commands Ref and steps through it one second apart, writing as it goes. It may then
 * commit to permanent memory, and it logs the outcome. Write errors inside the step loop only mark
 * the run failed; errors from the permanent commit escape to the outer catch. A run that reaches
 * the end, failed or not, launches CalibrationDoneJob on Main; an escaped exception launches
 * ActivityRefreshJob instead.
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
 * commands is written through, so the caller's Ref ends up holding the list that was stepped
 * through.
 */
suspend fun finishRangeCalibration(controller: ControllerDiagnostics, commands: Ref.ObjectRef<List<Pair<Int, ByteArray>>>) {
    try {
        Timber.tag("")
        Timber.i("")

        // Determine device type and setup operations
        var success = true
        when {
            // DualSense is tested first, so a type containing both words takes the DualSense list.
            controller.deviceType.contains("DualSense") -> {
                // DualSense-specific operations
                commands.element = controller.dualSenseRangeCommands
            }
            controller.deviceType.contains("DualShock") -> {
                // DualShock-specific operations
                commands.element = controller.dualShockRangeCommands
            }
            else -> {
                // commands.element keeps whatever it held before and is still stepped through
                // below; success false makes the run report failure.
                Timber.tag("")
                Timber.e("")
                controller.logColored(Color.WHITE, "There was an error during calibration.")
                success = false
            }
        }

        // Write data to the device
        commands.element.forEachIndexed { idx, step ->
            try {
                // Only the step at index 1 is sent; the others only wait. With three steps that
                // means one write and 3000 ms of waiting. A list shorter than two entries sends
                // nothing, and success stays true.
                if (idx == 1) {
                    controller.logColored(Color.RED, "Data write in progress...")
                    controller.hidDevice.sendFeatureReport(step.second, step.first, (step.second).size)
                }
                Timber.tag("")
                Timber.i("")
            } catch (e: Exception) {
                Timber.tag("")
                Timber.e("")
                // A failed write marks the run failed, but the remaining steps still run and wait.
                success = false
            }
            delay(1_000) // Wait before next write
        }
        if (!success) {
            // Handle general write failure
            controller.logColored(Color.WHITE, "Calibration failed due to write errors.")
        } else {
            delay(1_000) // Final delay after the completion of the writes
            controller.logColored(Color.WHITE, "Data write completed successfully.")

            // Check if the app is in paid mode and handle permanent mode
            if (controller.premiumUnlocked) {
                // The permanent commit needs both premiumUnlocked and permanentMode; otherwise a
                // successful run only logs and waits.
                if (controller.permanentMode) {
                    // Device-specific logic for permanent mode and revert to temporary mode
                    if (controller.deviceType.contains("DualSense")) {
                        try {
                            // A non-Edge DualSense gets one two-byte write; an Edge gets two
                            // four-byte writes.
                            if(!controller.deviceType.contains("Edge")){
                                controller.hidDevice.sendFeatureReport(byteArrayOf(3, 1),0x80,2)

                            } else {
                                controller.logColored(Color.MAGENTA, "Locking modules")

                                controller.hidDevice.sendFeatureReport(byteArrayOf(21, 4, 0, 8),0x80,4)
                                // 200 ms separate the two writes, which differ only in their third
                                // byte, 0 then 1.
                                delay(200)
                                controller.hidDevice.sendFeatureReport(byteArrayOf(21, 4, 1, 8),0x80,4)
                            }

                            Timber.tag("")
                            Timber.i("")
                            controller.logColored(Color.WHITE, "Data write to permanent memory completed successfully.\nRevert to temporary mode")
                            Timber.tag("")
                            Timber.i("")
                        } catch (e: Exception) {
                            Timber.tag("")
                            Timber.e("")
                            // Rethrown, so CalibrationDoneJob is not launched and the outer catch
                            // takes over.
                            throw e
                        }

                    } else if (controller.deviceType.contains("DualShock")) {
                        // Write the permanent mode command to the DualShock
                        try {
                            controller.hidDevice.sendFeatureReport(byteArrayOf(10, 1, 0),0xA0,3)

                            Timber.tag("")
                            Timber.i("")

                            controller.logColored(Color.WHITE, "Data write to permanent memory completed successfully.\nRevert to temporary mode")
                            Timber.tag("")
                            Timber.i("")

                        } catch (e: Exception) {
                            Timber.tag("")
                            Timber.e("")
                            throw e
                        }
                    }
                }
            }

            // A clean three-step run waits about 3000 + 1000 + 1000 = 5000 ms, plus 200 ms for an
            // Edge permanent commit.
            delay(1_000)

            // Report calibration completion
            controller.logColored(Color.WHITE, "Write completed successfully.")
        }
        // Logged on both the success path and the failure path.
        controller.logColored(Color.WHITE, "Range calibration complete.")

        if (!controller.permanentMode) {
            controller.logColored(Color.WHITE, "In temporary mode, calibration will be lost after disconnect.")
        } else {
            controller.logColored(
                Color.WHITE,
                "In permanent mode, calibration will be preserved after disconnect.",
            )
        }

        // Hand over to the next step on the main thread
        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = CalibrationDoneJob(controller,null) as suspend CoroutineScope.() -> Unit
        )
    } catch (e: Exception) {
        // Reached only by exceptions outside the step loop's own catch, such as a rethrown commit
        // error.
        Timber.e("")
        controller.logColored(Color.WHITE, "Calibration error: ${e.message}")
        // An aborted run releases the controller as a completed one does.
        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = ActivityRefreshJob(controller, null) as suspend CoroutineScope.() -> Unit
        )
    }
}

/**
 * Adapter that lets a coroutine run the function with its session and Ref; the scope argument is
 * unused.
 */
class RangeCalibrationFinishTask(private val session: ControllerDiagnostics, private val ref: Ref.ObjectRef<List<Pair<Int, ByteArray>>>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        finishRangeCalibration(session, ref)
    }
}
