/*
 * Reads the controller about sixty times a second and drives the on-screen sticks and button
 * handlers. Each pass takes an input report from the activity's HID connection and stores it as
 * unsigned values in lastInputReport. It converts the report to six normalized axes, passes three
 * button bytes to the handlers according to deviceType, and posts the axis values to the UI
 * thread. Read or parse errors are logged and the next pass continues; a missing connection just
 * waits.
 */
package app.calibration

import com.alridex.driftguard.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun pollSticks(scope: CoroutineScope, activity: MainActivity) {
    Timber.d("")
    while (true) {
        val job = scope.coroutineContext[Job]
        // With no Job in the context the loop counts as active; it stops only through the break,
        // once the job is no longer active.
        if (job == null || job.isActive) {
            activity.hidConnection?.let {
                try {
                    val report = it.readInputReport()
                    // Masking with 0xFF makes each byte unsigned: byte -1 becomes 255 and byte
                    // 0x80 becomes 128.
                    val reportBytes = report.map { b -> b.toInt() and 0xFF }
                    activity.lastInputReport = ArrayList(reportBytes)
                    // Display stick info on screen
                    if (activity.lastInputReport.isNotEmpty()) {
                        // Indices 0 to 5 are read below as left X, left Y, right X, right Y and
                        // the two triggers; the Number cast accepts any numeric type.
                        val axes = MainActivity.normalizedAxes(activity, activity.lastInputReport)
                        val leftX = (axes[0] as Number).toFloat()
                        val leftY = (axes[1] as Number).toFloat()
                        val rightX = (axes[2] as Number).toFloat()
                        val rightY = (axes[3] as Number).toFloat()
                        val leftTrigger = (axes[4] as Number).toFloat()
                        val rightTrigger = (axes[5] as Number).toFloat()
                        // DualSense types keep their button bytes at 8, 9 and 10, and DualShock 4
                        // at 5, 6 and 7. Other types skip button handling but still get the stick
                        // display. A report too short for these indices throws, and the catch logs
                        // it.
                        if (activity.deviceType == "DualSense Controller" ||
                            activity.deviceType == "DualSense Edge Controller" ||
                            activity.deviceType == "DualSense Access Controller" ||
                            activity.deviceType == "DualSense VR2 (Left)" ||
                            activity.deviceType == "DualSense VR2 (Right)"
                        ) {
                            MainActivity.handleFaceButtons(activity, (activity.lastInputReport[8] as Number).toInt())
                            MainActivity.handleOptionButtons(activity, (activity.lastInputReport[9] as Number).toInt())
                            MainActivity.handleSystemButtons(activity, (activity.lastInputReport[10] as Number).toInt())
                        } else if (activity.deviceType == "DualShock 4 First Revision" || activity.deviceType == "DualShock 4 Second Revision") {
                            MainActivity.handleFaceButtons(activity, (activity.lastInputReport[5] as Number).toInt())
                            MainActivity.handleOptionButtons(activity, (activity.lastInputReport[6] as Number).toInt())
                            MainActivity.handleSystemButtons(activity, (activity.lastInputReport[7] as Number).toInt())
                        }
                        activity.runOnUiThread(
                            StickDisplayUpdater(
                                activity,
                                leftX,
                                leftY,
                                rightX,
                                rightY,
                                leftTrigger,
                                rightTrigger
                            )
                        )
                    } else {
                        // An empty report recenters both sticks at 0,0.
                        activity.leftAnalogStick.updateStick(0.0f, 0.0f)
                        activity.rightAnalogStick.updateStick(0.0f, 0.0f)
                        Timber.d("")
                    }
                } catch
                (e: Exception) {
                    Timber.tag("")
                    Timber.w("")
                }
            } ?: run {
                Timber.d("")
            }
            // About 60 passes per second; the wait also runs after a failed read or with no
            // connection.
            delay(16)
        } else
            break
    }
}

class InputPollingTask(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        pollSticks(p1, activity)
    }
}
