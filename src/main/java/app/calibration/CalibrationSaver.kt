/*
 * Reads a controller's serial number and calibration report over HID feature reports and saves the
 * calibration values as JSON in app-private storage, one default file per serial.
 * runCalibrationSave sends a report, pauses one second, reads the serial and stops early if that
 * serial's default file already exists. Otherwise it sends another report, pauses again, reads and
 * validates the calibration report, then writes the file. CalibrationSaver wraps this routine as a
 * suspend lambda, and refreshData is called on every exit except an exception caught by the outer
 * handler.
 */
package app.calibration

import android.content.Context
import android.graphics.Color
import com.alridex.driftguard.MainActivity
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun runCalibrationSave(controller: ControllerDiagnostics, activity: MainActivity) {
    try {
        Timber.d("")
        controller.hidDevice.sendFeatureReport(byteArrayOf(0x01, 0x13), 0x80, 0x02)
        Timber.d("")
        Timber.d("")
        delay(1000)
        var serialNumber = ""
        // Read serial number
        val serialReport = controller.hidDevice.getFeatureReport(0x81, 0x20)
        Timber.d(serialReport.joinToString(transform = HexByteFormatter(1)))
        if (serialReport.isNotEmpty()) {
            // If the serial report is empty, serialNumber stays empty and the check inside the run
            // block stops before anything is saved.
            serialNumber = ControllerDiagnostics.sanitizeFileName(ControllerDiagnostics.decodeAsciiText(serialReport))
            val defaultFile = File(activity.filesDir, "${serialNumber}_calibration_data_default.json")
            if (defaultFile.exists()) {
                Timber.w("")
                controller.logColored(Color.WHITE, "Default calibration data available.")
                controller.refreshData()
                // Returns before any calibration read, so an existing default file is never
                // replaced.
                return
            }
        }
        if (controller.deviceType.contains("Edge", ignoreCase = false)) {
            controller.hidDevice.sendFeatureReport(byteArrayOf(), 0x80, 2)
        } else {
            controller.hidDevice.sendFeatureReport(byteArrayOf(), 0x80, 2)
        }
        Timber.d("")
        delay(1000)

        run {
            Timber.d("")
            val response = controller.hidDevice.getFeatureReport(0x81, 0x3F) // Calibration report
            // A report whose first two bytes are both zero counts as empty; this plain return
            // leaves the whole function, not just the run block, after refreshing.
            if (response.size >= 2 && response[0] == 0x00.toByte() && response[1] == 0x00.toByte()) {
                Timber.w("")
                controller.logColored(Color.WHITE, "Calibration data is empty, disconnect and reconnect the controller.")
                controller.refreshData()
                return
            }

            if (serialNumber.isEmpty()) {
                Timber.w("")
                controller.logColored(Color.WHITE, "Failed to retrieve serial number.")
                // return@run only leaves the block, so refreshData below still runs on these
                // failure paths.
                return@run
            }

            // Read calibration data
            if (response.size < 28) {
                Timber.w("")
                controller.logColored(Color.WHITE, "Failed to retrieve calibration data.")
                return@run
            }

            // Log raw calibration data
            val reportHex = response.joinToString(transform = HexByteFormatter(2))
            Timber.d(reportHex)

            // The raw report must have at least 28 bytes and the converted payload exactly 24
            // values; otherwise nothing is saved.
            val data = ControllerDiagnostics.toUnsignedPayload(controller, response)
            if (data.size != 24) { // Ensure correct data length
                Timber.w("")
                controller.logColored(Color.WHITE, "Calibration data is incomplete or corrupted.")
                return@run
            }

            // Log the calibration values
            val valuesText = data.joinToString(", ")
            Timber.d(valuesText)

            // Prepare calibration data
            val dataToSave = CalibrationData(serialNumber, data)

            // Backup to internal storage
            val jsonString = Gson().toJson(dataToSave)
            val defaultFileName = "${serialNumber}_calibration_data_default.json"
            val internalDir = activity.filesDir
            val internalFile = File(internalDir, defaultFileName)
            // Rechecked right before writing; if the file is present, nothing is written.
            if (internalFile.exists()) {
                Timber.w("")
                controller.logColored(Color.WHITE, "Default calibration data available.")
                return@run
            }
            // openFileOutput writes into filesDir, so the path logged on success matches
            // internalFile; a write failure is caught here and does not reach the outer handler.
            try {
                // Save calibration data
                activity.openFileOutput(defaultFileName, Context.MODE_PRIVATE).use { fos ->
                    fos.write(jsonString.toByteArray())
                }
                Timber.d("")

                controller.logColored(Color.WHITE, "Calibration data saved to ${internalDir}/${defaultFileName}.")
            } catch (_: Exception) {
                Timber.e("")
                controller.logColored(Color.WHITE, "Error saving calibration data to $defaultFileName.")
            }
        }
        controller.refreshData()
    }
    catch (_: Exception) {
        // Any exception from the HID calls or delays ends here, and refreshData is not called on
        // this path.
        Timber.e("")
        controller.logColored(Color.WHITE, "An unexpected error occurred while saving calibration data.")
    }
}

/**
 * Adapts runCalibrationSave to a suspend lambda taking a CoroutineScope; the scope argument is
 * ignored.
 */
class CalibrationSaver(private val session: ControllerDiagnostics, private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        runCalibrationSave(session, activity)
    }
}

/**
 * Launches ActivityResetJob in lifecycleScope on the main dispatcher and returns without waiting
 * for it.
 */
fun ControllerDiagnostics.refreshData() {
    lifecycleScope.launch(Dispatchers.Main, block = ActivityResetJob(this, null) as suspend CoroutineScope.() -> Unit)
}
