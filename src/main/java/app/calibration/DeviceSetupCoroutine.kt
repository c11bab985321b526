package app.calibration

import android.graphics.Color
import timber.log.Timber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun deviceSetupCoroutine(controller: ControllerDiagnostics) {
    try {
        Timber.tag("")
        Timber.i("")


        // Determine device type and set up corresponding operations
        when {
            controller.deviceType.contains("DualSense") -> {
                // DualSense-specific setup
                if(!controller.deviceType.contains("Edge")){
                        Timber.tag("")
                        Timber.i("")
                } else {
                    Timber.tag("")
                    Timber.i("")
                    controller.hidDevice.sendFeatureReport(byteArrayOf(),0x80,3)
                    delay(200)

                    controller.checkLeftModule()
                    controller.hidDevice.sendFeatureReport(byteArrayOf() + ByteArray(60),0x80,63)
                    delay(200)

                    controller.checkRightModule()

                    // Send the helpful logs for unlocking Edge modules
                    controller.logColored(Color.WHITE, "For how to unlock modules visit:")
                    controller.logColored(Color.WHITE, "GitHub: example-user/example-repo")
                }

            }
            controller.deviceType.contains("DualShock") -> {
                // DualShock-specific setup
                Timber.tag("")
                Timber.i("")
            }
            else -> {
                Timber.tag("")
                Timber.e("")
                return
            }
        }

        // Handle communication setup (DualSense only)
        if (controller.deviceType.contains("DualSense")) {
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
                val outputReportId = 0x02.toByte()
                val outputBuffer = ByteArray(payload.size + 1)
                outputBuffer[0] = outputReportId
                System.arraycopy(payload, 0, outputBuffer, 1, payload.size)
                Timber.i("")
                val device = controller.hidDevice
                val endpoint = device.outEndpoint

                // Use the connection to send the data to the device if the endpoint is available.
                val bytesSent = if (endpoint != null) {
                    Timber.i(outputBuffer.joinToString())
                    device.connection.bulkTransfer(endpoint, outputBuffer, outputBuffer.size, 5000)
                } else {
                    Timber.e("")
                    -1
                }
                if (bytesSent >= 0) {
                    Timber.tag("")
                    Timber.i("")
                } else {
                    Timber.tag("")
                    Timber.e("")
                }
            } catch (e: Exception) {
                Timber.tag("")
                Timber.e("")
            }
        }

        // Hand over to the next step on the main thread
        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = ActivityRefreshJob(controller,null) as suspend CoroutineScope.() -> Unit
        )
    } catch (e: Exception) {
        Timber.e("")
        // A failed setup still hands over, so the controller is released.
        controller.lifecycleScope.launch(
            Dispatchers.Main,
            block = ActivityRefreshJob(controller,null) as suspend CoroutineScope.() -> Unit
        )
    }
}

class DeviceSetupCoroutine(private val session: ControllerDiagnostics) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        deviceSetupCoroutine(session)
    }
}
