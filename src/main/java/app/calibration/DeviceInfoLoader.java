/*
 * Coroutine body that gathers controller details over HID and prints them to the diagnostics log.
 * It logs the product name, polls for an input report, then reads a feature report and decodes the
 * firmware date, time and a little-endian version block at fixed offsets. It then launches a
 * follow-up on the main dispatcher through the lifecycle scope. The follow-up is
 * DeviceInfoCompletion when the try block finishes and FirmwareErrorHandler when any Exception
 * escapes it.
 */
package app.calibration;

import android.graphics.Color;

import kotlin.collections.ArraysKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.ResultKt;
import timber.log.Timber;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineStart;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class DeviceInfoLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Provides the HID device, the log helpers, the activity and the lifecycle scope used for the
     * follow-ups.
     */
    public final ControllerDiagnostics diagnostics;

    public DeviceInfoLoader(ControllerDiagnostics controllerDiagnostics, Continuation resumeHandle) {
        super(2, resumeHandle);
        this.diagnostics = controllerDiagnostics;
    }

    @Override
    public final Continuation create(Object obj, Continuation resumeHandle) {
        return new DeviceInfoLoader(this.diagnostics, resumeHandle);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope source = (CoroutineScope) obj;
        // invoke runs the whole body on the caller's thread, including the blocking sleeps below.
        DeviceInfoLoader deviceInfoLoader = (DeviceInfoLoader) create(source, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        deviceInfoLoader.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ControllerDiagnostics controllerDiagnostics = this.diagnostics;
        // Rethrows a failure passed in on resume, before any device access.
        ResultKt.throwOnFailure(obj);
        try {
            controllerDiagnostics.logColored(Color.MAGENTA, "Device data requested...");
            controllerDiagnostics.logColored(-1, " ");
            // Reading the name is inside the try, so a failure here also ends in
            // FirmwareErrorHandler.
            String productModel = ControllerDiagnostics.readProductName(controllerDiagnostics, controllerDiagnostics.hidDevice);
            Timber.tag("HID");
            Timber.d("");
            controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "Board model: ", productModel);
            // Poll the device up to five times until it returns a non-empty report.
            for (int attempt = 0; attempt < 5; attempt++) {
                byte[] report = controllerDiagnostics.hidDevice.readInputReport();
                // The loop's outcome is not kept: after five empty reads, with 500 ms sleeps
                // between them (about 2.5 s in all), the code goes on to the feature report
                // anyway.
                if (report.length != 0) {
                    Timber.tag("HID");
                    Timber.d("");
                    break;
                }
                Timber.tag("HID");
                Timber.d("");
                Thread.sleep(500L);
            }
            byte[] firmwareInfo = controllerDiagnostics.hidDevice.getFeatureReport(163, 64);
            Timber.tag("HID");
            Timber.d("");
            // An empty feature report skips all decoding, and the success follow-up is still
            // launched.
            if (firmwareInfo.length != 0) {
                // Bytes 1-16 hold the firmware date, 17-32 the firmware time, both NUL-padded ASCII.
                byte[] dateBytes = ArraysKt.sliceArray(firmwareInfo, new IntRange(1, 16));
                Charset forName = Charset.forName("US-ASCII");
                Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
                // Trailing NULs are stripped after decoding, so the bytes 'A', 'B', 0, 0 give
                // "AB"; NULs in the middle stay.
                String firmwareDate = StringsKt.trimEnd(new String(dateBytes, forName), '\0');
                byte[] timeBytes = ArraysKt.sliceArray(firmwareInfo, new IntRange(17, 32));
                Charset forName2 = Charset.forName("US-ASCII");
                Intrinsics.checkNotNullExpressionValue(forName2, "forName(...)");
                String firmwareTime = StringsKt.trimEnd(new String(timeBytes, forName2), '\0');
                Timber.tag("HID");
                Timber.d("");
                Timber.tag("HID");
                Timber.d("");
                controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "Firmware date: ", firmwareDate);
                controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "Firmware time: ", firmwareTime);
                // Little-endian version block starting at offset 33.
                ByteBuffer wrap = ByteBuffer.wrap(firmwareInfo, 33, 16);
                wrap.order(ByteOrder.LITTLE_ENDIAN);
                // Masking with 0xffff reads each short as unsigned, so the bytes 0xFF, 0xFF give
                // 65535 instead of -1.
                int bcdDeviceRelease = wrap.getShort() & 0xffff;
                int hardwareVersion = wrap.getShort() & 0xffff;
                // The major version and the code size are read as signed ints, without masking.
                int firmwareMajor = wrap.getInt();
                int firmwareMinor = wrap.getShort() & 0xffff;
                int swSeries = wrap.getShort() & 0xffff;
                int codeSize = wrap.getInt();
                Timber.tag("HID");
                Timber.d("");
                // Both values print as at least four upper-case hex digits; for example, major 2
                // and minor 0x1A give "0002.001A".
                String format = String.format("%04X.%04X", Arrays.copyOf(new Object[]{Integer.valueOf(firmwareMajor), Integer.valueOf(firmwareMinor)}, 2));
                Timber.tag("HID");
                Timber.d("");
                controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "Firmware version: ", format);
                String valueOf = String.valueOf(hardwareVersion);
                controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "Hardware version: ", valueOf);
                String valueOf2 = String.valueOf(bcdDeviceRelease);
                controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "BCD device release: ", valueOf2);
                String valueOf3 = String.valueOf(codeSize);
                controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "Code size: ", valueOf3);
                String valueOf4 = String.valueOf(swSeries);
                controllerDiagnostics.logPair(Color.parseColor("#CC80FF80"), "SW series: ", valueOf4);
            }
            androidx.lifecycle.LifecycleCoroutineScope lifecycleScope = controllerDiagnostics.lifecycleScope;
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            // On success, the follow-up runs on the main dispatcher inside the lifecycle scope.
            BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new DeviceInfoCompletion(controllerDiagnostics, null));
        } catch (Exception e5) {
            Timber.tag("HID");
            Timber.i("");
            androidx.lifecycle.LifecycleCoroutineScope lifecycleScope = controllerDiagnostics.lifecycleScope;
            CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
            BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new FirmwareErrorHandler(controllerDiagnostics, null));
        }
        return Unit.INSTANCE;
    }
}
