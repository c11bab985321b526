package app.calibration

import android.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun readTelemetry(controller: ControllerDiagnostics) {
    try {
        ControllerDiagnostics.requestFirmwareInfo(controller)
        val isEdge = controller.deviceType.contains("Edge", ignoreCase = true)
        controller.logColored(Color.MAGENTA, "Telemetry data requested...")
        controller.logColored(Color.WHITE, " ") // Ensure spacing after message

        // Determine expected total bytes to collect
        val totalBytesToCollect = if (isEdge) 330 else 190

        // Request telemetry data
        val requestHeader = byteArrayOf(0x70, 0x01) // Telemetry request
        val request = requestHeader + ByteArray(61) { 0 }
        controller.hidDevice.sendFeatureReport(request, 0x80, 63)
        Timber.tag("")
        Timber.d("")
        // Small delay before reading the response
        delay(1000)

        // Collect the telemetry data in chunks
        val allData = mutableListOf<Byte>()
        var chunkIndex = 1

        // Read the telemetry data in chunks until we have enough data
        while (allData.size < totalBytesToCollect) {
            // Read a chunk of 63 bytes
            val response = controller.hidDevice.getFeatureReport(0x81, 0x3F)
            Timber.tag("")
            Timber.d("")
            // Define slices based on telemetry data size
            val sliced = if (chunkIndex == 1) {
                response.copyOfRange(5, 60)
            } else {
                response.copyOfRange(4, 60)
            }
            // Split each chunk into individual byte elements
            val additionalElements = sliced.toList()
            allData.addAll(additionalElements) // Append new chunk to the main data list
            chunkIndex++
        }

        val slicedData = allData.take(totalBytesToCollect)

        val processed = slicedData.toByteArray()

        Timber.tag("")
        Timber.d("")
        if (processed.all { it == 0.toByte() }) {
            Timber.tag("")
            Timber.w("")
            controller.logColored(Color.RED, "Telemetry data is empty, please try updating the controller firmware.")
            controller.lifecycleScope.launch(Dispatchers.Main) { showTelemetryResult(controller) }
        } else {
            // Parse the telemetry data based on device type
            val parsedData = ControllerDiagnostics.parseTelemetry(controller, processed, isEdge)

            // Format and display the telemetry data
            controller.logColored(Color.GREEN, "Parsed Telemetry Data:")
            controller.logColored(Color.WHITE, " ")
            for ((key, value) in parsedData) {
                controller.logPair(Color.WHITE, key, value.toString())
            }
            controller.lifecycleScope.launch(Dispatchers.Main) {
                showTelemetryResult(controller)
            }
        }
    } catch (e: Exception) {
        // Handle exceptions
        Timber.tag("")
        Timber.w("")
        controller.lifecycleScope.launch(Dispatchers.Main) {
            showTelemetryError(controller)
        }
    }
}

class TelemetryReader(private val session: ControllerDiagnostics) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        readTelemetry(session)
    }
}

suspend fun CoroutineScope.showTelemetryResult(controller: ControllerDiagnostics) =
    (TelemetryCompletion(controller, null) as suspend CoroutineScope.() -> Unit).invoke(this)

suspend fun CoroutineScope.showTelemetryError(controller: ControllerDiagnostics) =
    (TelemetryErrorHandler(controller, null) as suspend CoroutineScope.() -> Unit).invoke(this)
