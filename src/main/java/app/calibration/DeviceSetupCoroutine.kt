package app.calibration

import android.graphics.Color
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import androidx.lifecycle.LifecycleCoroutineScope
import app.log.Logger
import app.logging.AppLog
import com.google.android.gms.internal.ads.od
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun deviceSetupCoroutine(controller: CalibrationSession) {
    try {
        AppLog.logger.tag("")
        Logger.info()


        // Determine device type and set up corresponding operations
        when {
            controller.deviceName.contains("DualSense") -> {
                // DualSense-specific setup
                if(!controller.deviceName.contains("Edge")){
                        AppLog.logger.tag("")
                        Logger.info()
                } else {
                    AppLog.logger.tag("")
                    Logger.info()
                    (controller.hidDevice as od).w(byteArrayOf(),0x80,3)
                    delay(200)

                    controller.beginWrite()
                    (controller.hidDevice as od).w(byteArrayOf() + ByteArray(60),0x80,63)
                    delay(200)

                    controller.endWrite()

                    // Send the helpful logs for unlocking Edge modules
                    controller.appendLog(Color.parseColor(""), "For how to unlock modules visit:")
                    controller.appendLog(Color.parseColor(""), "GitHub: example-user/example-repo")
                }

            }
            controller.deviceName.contains("DualShock") -> {
                // DualShock-specific setup
                AppLog.logger.tag("")
                Logger.info()
            }
            else -> {
                AppLog.logger.tag("")
                Logger.error()
                return
            }
        }

        // Handle communication setup (DualSense only)
        if (controller.deviceName.contains("DualSense")) {
            // Construct the message byte array
            try {
                val payload = byteArrayOf(
                    0xFF.toByte(),
                    0x15.toByte(),
                    0x00.toByte(),
                    0x00.toByte(),
                    0xFF.toByte(),
                    0xFF.toByte(),
                    0xFF.toByte(),
                    0x20.toByte(),
                    0x00.toByte(),
                    0x00.toByte(),
                    *ByteArray(27),
                    0x07.toByte(),
                    *ByteArray(5),
                    0x00.toByte(),
                    0x00.toByte(),
                    0xFF.toByte(),
                    0x00.toByte(),
                    0x00.toByte(),
                    0x00.toByte()
                )
                val replyIdOutputData = 0x02.toByte()
                val outputBuffer = ByteArray(payload.size + 1)
                outputBuffer[0] = replyIdOutputData
                System.arraycopy(payload, 0, outputBuffer, 1, payload.size)
                Logger.infoValues()
                val device = controller.hidDevice as od
                val endpoint = device.s as UsbEndpoint?

                // Use the connection to send the data to the device if the endpoint is available.
                val result = if (endpoint != null) {
                    Logger.infoValues(outputBuffer.joinToString())
                    (device.t as UsbDeviceConnection).bulkTransfer(endpoint, outputBuffer, outputBuffer.size, 5000)
                } else {
                    Logger.errorValues()
                    -1
                }
                if (result >= 0) {
                    AppLog.logger.tag("")
                    Logger.info()
                } else {
                    AppLog.logger.tag("")
                    Logger.error()
                }
            } catch (e: Exception) {
                AppLog.logger.tag("")
                Logger.error()
            }
        }

        // Hand over to the next step on the main thread
        (controller.scope as LifecycleCoroutineScope).launch(
            Dispatchers.Main,
            block = DeviceSetupDoneJob(controller,null)
        )
    } catch (e: Exception) {
        Logger.errorValues()
    }
}
