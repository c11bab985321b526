/*
 * Reads a serial number and a calibration block from a HID controller through feature reports,
 * checks them, and reports the outcome to a callback on the main dispatcher. Each invocation is
 * one attempt. A missing or short serial or calibration read, calibration starting with two zero
 * bytes, a short unsigned payload, or any exception leads to a one-second wait and a new attempt
 * through session.saveCalibration with one fewer retry. Once retries run out, one of three failure
 * results is delivered instead. serialBytes is cleared before every hand-off or retry.
 */
package app.calibration

import android.content.Context
import android.graphics.Color
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Runs as a suspend function over a CoroutineScope; retriesLeft counts the attempts still allowed,
 * so 0 makes this attempt the last one.
 */
class CalibrationLoader(
    private val session: ControllerDiagnostics,
    private val isEdge: Boolean,
    private val retriesLeft: Int,
    private val context: Context,
    private val callback: CalibrationCallback
) : suspend (CoroutineScope) -> Unit {
    /**
     * Holds the serial report between the request exchange and validation, and is reset to null
     * before each result or retry.
     */
    private var serialBytes: ByteArray? = null

    override suspend fun invoke(source: CoroutineScope) {
        try {
            val device = session.hidDevice

            if (isEdge) {
                // Sends a request report, reads the 0x81 report at length 32 as the serial, then
                // sends an empty report before the calibration read.
                device.sendFeatureReport(
                    byteArrayOf(1, 19),
                    0x80,
                    2
                )
                serialBytes = device.getFeatureReport(0x81, 32)
                device.sendFeatureReport(
                    byteArrayOf(),
                    0x80,
                    2
                )
            } else {
                device.sendFeatureReport(
                    byteArrayOf(1, 19),
                    0x80,
                    2
                )
                serialBytes = device.getFeatureReport(0x81, 32)
                device.sendFeatureReport(
                    byteArrayOf(),
                    0x80,
                    2
                )
            }

            // The calibration report is read only after this one-second pause that follows the
            // serial exchange.
            delay(1000)

            val data = device.getFeatureReport(0x81, 63)
            val serial = serialBytes
            val calibration = data
            // Rejects a null or empty serial and any calibration read shorter than 28 bytes; for
            // example, a 20-byte read fails here even when the serial is present.
            if (serial == null || serial.isEmpty() || calibration.size < 28) {
                Timber.e("")
                session.logColored(
                    Color.WHITE,
                    "Failed to retrieve serial number or calibration data."
                )
                // With retriesLeft 2, retry passes 1 to saveCalibration; if that attempt also
                // fails it passes 0, and a further failure reaches loadFallback.
                if (retriesLeft > 0) {
                    Timber.d("")
                    serialBytes = null
                    delay(1000)
                    retry()
                } else {
                    session.logColored(
                        Color.WHITE,
                        "Exceeded maximum retry attempts for retrieving calibration data."
                    )
                    loadFallback()
                }
                // Returning here keeps invalid data away from the decoding below.
                return
            }
            // Treats calibration whose first two bytes are both zero as empty; when retries are
            // exhausted this path reports EmptyCalibrationResult rather than the incomplete
            // fallback.
            if (calibration[0].toInt() == 0 && calibration[1].toInt() == 0) {
                Timber.e("")
                if (retriesLeft > 0) {
                    Timber.d("")
                    session.logColored(
                        Color.WHITE,
                        "Retrying to retrieve calibration data in 1 second... Attempts left: $retriesLeft"
                    )
                    serialBytes = null
                    delay(1000)
                    retry()
                    return
                } else {
                    session.logColored(
                        Color.WHITE,
                        "Exceeded maximum retry attempts for empty calibration data."
                    )
                    serialBytes = null
                    // Result objects are always invoked on Dispatchers.Main.
                    withContext(Dispatchers.Main) {
                        (EmptyCalibrationResult(callback, null) as suspend CoroutineScope.() -> Unit).invoke(this)
                    }
                    return
                }
            }

            val serialStr = ControllerDiagnostics.decodeAsciiText(serial)
            Timber.d(serialStr)
            // The converted unsigned list must hold at least 24 values; fewer takes the same retry
            // or fallback path as a short read.
            val calibrationList = ControllerDiagnostics.toUnsignedPayload(session, calibration)
            if (calibrationList.size < 24) {
                Timber.e("")
                session.logColored(Color.WHITE, "Calibration data is incomplete or corrupted.")
                if (retriesLeft > 0) {
                    Timber.d("")
                    session.logColored(
                        Color.WHITE,
                        "Retrying to retrieve calibration data in 1 second... Attempts left: $retriesLeft"
                    )
                    serialBytes = null
                    delay(1000)
                    retry()
                } else {
                    session.logColored(
                        Color.WHITE,
                        "Exceeded maximum retry attempts to get calibration data."
                    )
                    loadFallback()
                }
            } else {
                Timber.d(calibrationList.joinToString(", "))
                // Pairs the decoded serial text with the unsigned values and hands them to
                // SaveCalibrationContinuation.
                val calibrationData = CalibrationData(serialStr, calibrationList)
                serialBytes = null
                withContext(Dispatchers.Main) {
                    (SaveCalibrationContinuation(callback, calibrationData, null) as suspend CoroutineScope.() -> Unit).invoke(this)
                }
            }
        } catch (e: Exception) {
            // Any exception from report I/O or decoding lands here; on exhaustion the callback
            // receives CalibrationReadErrorResult instead of the incomplete fallback.
            Timber.w("")
            session.logColored(
                Color.WHITE,
                "An unexpected error occurred while retrieving calibration data."
            )
            if (retriesLeft > 0) {
                Timber.d("")
                session.logColored(
                    Color.WHITE,
                    "Retrying to retrieve calibration data in 1 second... Attempts left: $retriesLeft"
                )
                serialBytes = null
                delay(1000)
                retry()
            } else {
                session.logColored(
                    Color.WHITE,
                    "Exceeded maximum retry attempts due to an error."
                )
                serialBytes = null
                withContext(Dispatchers.Main) {
                    (CalibrationReadErrorResult(callback, null) as suspend CoroutineScope.() -> Unit).invoke(this)
                }
            }
        }
    }

    /**
     * Handles exhausted retries for missing, short or incomplete data by delivering
     * IncompleteCalibrationResult on the main dispatcher.
     */
    private suspend fun loadFallback() {
        serialBytes = null
        withContext(Dispatchers.Main) {
            (IncompleteCalibrationResult(callback, null) as suspend CoroutineScope.() -> Unit).invoke(this)
        }
    }

    /**
     * Hands the next attempt to session.saveCalibration with retriesLeft reduced by one, keeping
     * the same context, edge flag and callback.
     */
    private suspend fun retry() {
        session.saveCalibration(context, retriesLeft - 1, isEdge, callback)
    }
}
