/*
 * Runs a center calibration on a DualSense Edge. After a device check it builds a four-step list
 * of 0x82 feature reports in the shared commands Ref and may put the device in permanent mode. It
 * then sends the steps one second apart and may commit them to permanent memory. Progress reaches
 * the user through logColored. A run that finishes, with or without failed steps, launches
 * CalibrationCompletedContinuation on Main; an exception that escapes the body instead logs its
 * message and launches ActivityRefreshJob.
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
 * commands is written through, so a caller holding the same Ref sees the step list after the run.
 */
class ModuleUnlockTask(private val session: ControllerDiagnostics, private val commands: Ref.ObjectRef<List<Pair<Int, ByteArray>>>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(source: CoroutineScope) {
        try {
            // Case-sensitive substring test. The early return is inside the try, so an unsupported
            // device gets no report and neither follow-up job.
            if (!session.deviceType.contains("Edge")) {
                Timber.tag("")
                Timber.e("")
                session.logColored(Color.WHITE, "Unsupported device type.")
                return
            }

            // Each step is sent with its own array's size as its length, here 3, 0, 0 and 0; the
            // index also picks the log line below.
            commands.element = listOf(
                0x82 to byteArrayOf(1, 1, 1),
                0x82 to byteArrayOf(),
                0x82 to byteArrayOf(),
                0x82 to byteArrayOf()
            )
            Timber.tag("")
            Timber.d("")
            session.logColored(Color.WHITE, "DualSense Edge controller detected.")
            // The permanent pre-step needs both flags; premiumUnlocked alone only logs temporary
            // mode, and neither flag only logs the ad-supported text.
            if (session.premiumUnlocked && session.permanentMode) {
                session.logColored(Color.WHITE, "App version = Paid.")
                session.logColored(Color.WHITE, "Permanent mode set.")
                // A type containing both words takes the DualSense branch, because it is tested
                // first.
                if (session.deviceType.contains("DualSense")) {
                    try {
                        session.hidDevice.sendFeatureReport(
                            byteArrayOf(),
                            0x80,
                            6
                        )
                        Timber.tag("")
                        Timber.d("")
                        session.logColored(Color.WHITE, "Device in permanent mode.")
                        Timber.tag("")
                        Timber.d("")
                    } catch (e: Exception) {
                        Timber.tag("")
                        Timber.e("")
                        // Rethrown, so the steps are skipped and the outer catch runs.
                        throw e
                    }
                } else if (session.deviceType.contains("DualShock")) {
                    try {
                        session.hidDevice.sendFeatureReport(
                            byteArrayOf(),
                            0xA0,
                            6
                        )
                        Timber.tag("")
                        Timber.d("")
                        session.logColored(Color.WHITE, "Device in permanent mode.")
                        Timber.tag("")
                        Timber.d("")
                    } catch (e: Exception) {
                        // Unlike the DualSense branch, the DualShock branch logs the error and
                        // carries on.
                        Timber.tag("")
                        Timber.e("")
                    }
                }
            } else if (session.premiumUnlocked) {
                session.logColored(Color.WHITE, "App Version = Paid.")
                session.logColored(Color.WHITE, "Temporary mode set.")
            } else {
                session.logColored(Color.WHITE, "App Version = Ad Supported.")
            }

            // Set by any failed step. The loop still tries every step, and the flag then picks the
            // success or failure text.
            var playedError = false
            commands.element.forEachIndexed { index, (reportId, data) ->
                when (index) {
                    0 -> {
                        session.logColored(Color.RED, "Initializing center calibration...")
                        session.logColored(Color.RED, "Don't move the analog sticks")
                    }

                    1, 2 -> session.logColored(Color.RED, "Controller is now sampling data.")
                    3 -> session.logColored(Color.RED, "Data write in progress...")
                }
                try {
                    session.hidDevice.sendFeatureReport(
                        data,
                        reportId,
                        data.size
                    )
                    Timber.tag("")
                    Timber.d("")
                } catch (e: Exception) {
                    Timber.tag("")
                    Timber.e("")
                    session.logColored(Color.WHITE, "Error...")
                    playedError = true
                }
                // One second per step: a clean run waits 4 x 1000 ms here, plus 1000 ms before and
                // 1000 ms after the permanent write, about 6 s in all.
                delay(1000)
            }
            // The permanent-memory write runs only when every step succeeded and both flags are
            // set.
            if (!playedError) {
                delay(1000)
                session.logColored(Color.WHITE, "Data sample completed successfully.")
                if (session.premiumUnlocked && session.permanentMode) {
                    if (session.deviceType.contains("DualSense")) {
                        try {
                            session.hidDevice.sendFeatureReport(
                                byteArrayOf(3, 1),
                                0x80,
                                2
                            )
                            Timber.tag("")
                            Timber.d("")
                            session.logColored(
                                Color.WHITE,
                                "Data write to permanent memory completed successfully.\nRevert to temporary mode"
                            )
                            Timber.tag("")
                            Timber.d("")
                        } catch (e: Exception) {
                            Timber.tag("")
                            Timber.e("")
                            // A failed DualSense commit also ends in the outer catch, so the
                            // completion job is not launched.
                            throw e
                        }
                    } else if (session.deviceType.contains("DualShock")) {
                        try {
                            session.hidDevice.sendFeatureReport(
                                byteArrayOf(),
                                0xA0,
                                3
                            )
                            Timber.tag("")
                            Timber.d("")
                            session.logColored(
                                Color.WHITE,
                                "Data write to permanent memory completed successfully.\nRevert to temporary mode"
                            )
                            Timber.tag("")
                            Timber.d("")
                        } catch (e: Exception) {
                            // A failed DualShock commit is only logged, and the run still reports
                            // that the data write completed.
                            Timber.tag("")
                            Timber.e("")
                        }
                    }
                }
                delay(1000)
                session.logColored(Color.WHITE, "Data write completed successfully.")
            } else {
                session.logColored(Color.WHITE, "Calibration failed due to write errors.")
            }

            session.logColored(Color.WHITE, "Center calibration complete.")
            // The closing text depends on permanentMode alone.
            if (!session.permanentMode) {
                session.logColored(
                    Color.WHITE,
                    "In temporary mode, calibration will be lost after disconnect."
                )
            } else {
                session.logColored(
                    Color.WHITE,
                    "In permanent mode, calibration will be preserved after disconnect."
                )
            }
            // Scheduled on the main thread in lifecycleScope; this task returns without waiting
            // for it.
            session.lifecycleScope.launch(Dispatchers.Main) {
                (CalibrationCompletedContinuation(session, null) as suspend CoroutineScope.() -> Unit).invoke(this)
            }
        } catch (e: Exception) {
            // Reached by any Exception from the body, including the rethrown commit errors; a null
            // message appears as "null" in the log text.
            Timber.e("")
            session.logColored(Color.WHITE, "Calibration error: ${e.message}")
            // An aborted run releases the controller as a completed one does.
            session.lifecycleScope.launch(Dispatchers.Main) {
                (ActivityRefreshJob(session, null) as suspend CoroutineScope.() -> Unit).invoke(this)
            }
        }
    }
}
