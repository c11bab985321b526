package app.calibration

import logging.AppLog
import android.graphics.Color
import com.alridex.driftguard.MainActivity
import java.io.File
import kotlinx.coroutines.delay

suspend fun runCalibrationSave(controller: ControllerDiagnostics, activity: MainActivity) {
    try {
        AppLog.logger.begin()
        controller.hidDevice.w(byteArrayOf(0x01, 0x13), 0x80, 0x02)
        AppLog.logger.begin()
        AppLog.logger.begin()
        delay(1000)
        var serialNumber = ""
        // Read serial number
        val response4 = controller.hidDevice.n(0x81, 0x20)
        AppLog.logger.begin(*arrayOf(response4.joinToString(transform = ProcessCallback(1))))
        if (response4.isNotEmpty()) {
            serialNumber = controller.sanitizeFileName(controller.decodeAsciiText(response4))
            val defaultFile = File(activity.filesDir, "${serialNumber}_calibration_data_default.json")
            if (defaultFile.exists()) {
                AppLog.logger.warn()
                controller.logColored(Color.WHITE, "Default calibration data available.")
                controller.refreshData()
                return
            }
        }
        if (controller.deviceType.contains("Edge", ignoreCase = false)) {
            controller.hidDevice.w(byteArrayOf(), 0x80, 2)
        } else {
            controller.hidDevice.w(byteArrayOf(), 0x80, 2)
        }
        AppLog.logger.begin()
        delay(1000)

        run {
            AppLog.logger.begin()
            val response = controller.hidDevice.n(0x81, 0x3F) // Calibration report
            if (response.size >= 2 && response[0] == 0x00.toByte() && response[1] == 0x00.toByte()) {
                AppLog.logger.warn()
                controller.logColored(Color.WHITE, "Calibration data is empty, disconnect and reconnect the controller.")
                controller.loadStatistics(activity)
                return
            }

            if (serialNumber.isEmpty()) {
                AppLog.logger.warn()
                controller.logColored(Color.WHITE, "Failed to retrieve serial number.")
                return@run
            }

            // Read calibration data
            if (response.size < 28) {
                AppLog.logger.warn()
                controller.logColored(Color.WHITE, "Failed to retrieve calibration data.")
                return@run
            }

            // Log raw calibration data
            val response5 = response.joinToString(transform = ProcessCallback(2))
            AppLog.logger.begin(response5)

            val data = controller.toUnsignedIntList(response)
            if (data.size != 24) { // Ensure correct data length
                AppLog.logger.warn()
                controller.logColored(Color.WHITE, "Calibration data is incomplete or corrupted.")
                return@run
            }

            // Log the calibration values
            val cal6 = data.joinToString(", ")
            AppLog.logger.begin(cal6)

            // Prepare calibration data
            val dataToSave = CalibrationData(serialNumber, data)

            // Backup to internal storage
            val jsonString = Serializer(0).serialize(dataToSave)
            val defaultFileName = "${serialNumber}_calibration_data_default.json"
            val internalDir = activity.filesDir
            val internalFile = File(internalDir, defaultFileName)
            if (internalFile.exists()) {
                AppLog.logger.warn()
                controller.logColored(Color.WHITE, "Default calibration data available.")
                return@run
            }
            try {
                // Save calibration data
                activity.openFileOutput(defaultFileName, 0).use { fos ->
                    fos.write(jsonString.toByteArray())
                }
                AppLog.logger.begin()

                controller.logColored(Color.WHITE, "Calibration data saved to ${internalDir}/${defaultFileName}.")
            } catch (_: Exception) {
                AppLog.logger.fail()
                controller.logColored(Color.WHITE, "Error saving calibration data to $defaultFileName.")
            }
        }
        controller.refreshData()
    }
    catch (_: Exception) {
        AppLog.logger.fail()
        controller.logColored(Color.WHITE, "An unexpected error occurred while saving calibration data.")
    }
}
