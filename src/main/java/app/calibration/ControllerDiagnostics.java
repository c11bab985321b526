package app.calibration;

import android.content.Context;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;
import com.alridex.driftguard.HidConnection;
import com.alridex.driftguard.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Ref;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import timber.log.Timber;
import ui.UiTask;

public final class ControllerDiagnostics {

    public MainActivity activity;
    public HidConnection hidDevice;
    public TextView terminalTextView;
    public ScrollView scrollTerminal;
    public String deviceType;
    public LifecycleCoroutineScope lifecycleScope;
    public MainActivity mainActivity;
    public boolean premiumUnlocked;
    public boolean permanentMode;
    public CalibrationErrorHandler exceptionHandler;
    public List<Pair<Integer, byte[]>> dualSenseRangeCommands;
    public List<Pair<Integer, byte[]>> dualShockRangeCommands;
    public Object dualSenseTelemetryFields;
    public Object edgeTelemetryFields;

    public ControllerDiagnostics(MainActivity activity, HidConnection hidDevice, TextView terminalTextView,
                                 ScrollView scrollTerminal, String deviceType,
                                 LifecycleCoroutineScope lifecycleScope,
                                 MainActivity mainActivity, boolean premiumUnlocked, boolean permanentMode) {
        this.activity = activity;
        this.hidDevice = hidDevice;
        this.terminalTextView = terminalTextView;
        this.scrollTerminal = scrollTerminal;
        this.deviceType = deviceType;
        this.lifecycleScope = lifecycleScope;
        this.mainActivity = mainActivity;
        this.premiumUnlocked = premiumUnlocked;
        this.permanentMode = permanentMode;
        this.exceptionHandler = new CalibrationErrorHandler(CoroutineExceptionHandler.Key, 0);
        this.dualSenseRangeCommands = CollectionsKt.listOf(
                new Pair(0x82, new byte[]{0x01, 0x01, 0x02}),
                new Pair(0x82, new byte[]{})
        );
        this.dualShockRangeCommands = CollectionsKt.listOf(
                new Pair(0x90, new byte[]{0x01, 0x01, 0x02}),
                new Pair(0x90, new byte[]{})
        );
        this.dualSenseTelemetryFields = CollectionsKt.listOf(
                new Pair("Peripheral Serial Number", 17),
                new Pair("Total Record Count", 4),
                new Pair("Total Active Time", 4),
                new Pair("Total Charge Time", 4),
                new Pair("Haptic Device Active Time", 4),
                new Pair("Adaptive Trigger Left Active Time", 4),
                new Pair("Adaptive Trigger Right Active Time", 4),
                new Pair("Battery Charge Count", 2),
                new Pair("USB SDP Detect Count", 2),
                new Pair("USB CDP Detect Count", 2),
                new Pair("USB DCP Detect Count", 2),
                new Pair("USB Type-C 1.5 Detect Count", 2),
                new Pair("USB Type-C 3.0 Detect Count", 2),
                new Pair("USB Unknown Detect Count", 2),
                new Pair("Battery Charger Connect Count", 2),
                new Pair("Battery Charge Voltage Error Count", 1),
                new Pair("Battery Charge Temperature Error Count", 1),
                new Pair("Battery Charge PMIC Error Count", 1),
                new Pair("Battery Full Charge Count", 2),
                new Pair("Headset Detect Count", 2),
                new Pair("Headphone Detect Count", 2),
                new Pair("USB Connect Count", 2),
                new Pair("Bluetooth Connect Count", 2),
                new Pair("Bluetooth Connect Timeout Count", 2),
                new Pair("Sub CPU Startup Error Count", 2),
                new Pair("Auth Challenge Count", 4),
                new Pair("Auth Success Count", 4),
                new Pair("Auth Fail Count", 4),
                new Pair("Analog Stick Left Direction X Round Trip Count", 4),
                new Pair("Analog Stick Left Direction X Dynamic Range Value", 2),
                new Pair("Analog Stick Left Direction Y Round Trip Count", 4),
                new Pair("Analog Stick Left Direction Y Dynamic Range Value", 2),
                new Pair("Analog Stick Right Direction X Round Trip Count", 4),
                new Pair("Analog Stick Right Direction X Dynamic Range Value", 2),
                new Pair("Analog Stick Right Direction Y Round Trip Count", 4),
                new Pair("Analog Stick Right Direction Y Dynamic Range Value", 2),
                new Pair("D-pad Up Push Count", 4),
                new Pair("D-pad Down Push Count", 4),
                new Pair("D-pad Left Push Count", 4),
                new Pair("D-pad Right Push Count", 4),
                new Pair("Triangle Push Count", 4),
                new Pair("Cross Push Count", 4),
                new Pair("Square Push Count", 4),
                new Pair("Circle Push Count", 4),
                new Pair("L1 Push Count", 4),
                new Pair("L2 Push Count", 4),
                new Pair("L3 Push Count", 4),
                new Pair("R1 Push Count", 4),
                new Pair("R2 Push Count", 4),
                new Pair("R3 Push Count", 4),
                new Pair("Touchpad Touch Detect Count", 4),
                new Pair("Touchpad Push Detect Count", 4),
                new Pair("Options Push Count", 4),
                new Pair("Create Push Count", 4),
                new Pair("PS Push Count", 4),
                new Pair("Mic Push Count", 4)
        );
        this.edgeTelemetryFields = CollectionsKt.listOf(
                new Pair("Peripheral Serial Number", 17),
                new Pair("Total Record Count", 4),
                new Pair("Total Active Time", 4),
                new Pair("Total Charge Time", 4),
                new Pair("Haptic Device Active Time", 4),
                new Pair("Adaptive Trigger Left Active Time", 4),
                new Pair("Adaptive Trigger Right Active Time", 4),
                new Pair("Battery Charge Count", 2),
                new Pair("USB SDP Detect Count", 2),
                new Pair("USB CDP Detect Count", 2),
                new Pair("USB DCP Detect Count", 2),
                new Pair("USB Type-C 1.5 Detect Count", 2),
                new Pair("USB Type-C 3.0 Detect Count", 2),
                new Pair("USB Unknown Detect Count", 2),
                new Pair("Battery Charger Connect Count", 2),
                new Pair("Battery Charge Voltage Error Count", 1),
                new Pair("Battery Charge Temperature Error Count", 1),
                new Pair("Battery Charge PMIC Error Count", 1),
                new Pair("Battery Full Charge Count", 2),
                new Pair("Headset Detect Count", 2),
                new Pair("Headphone Detect Count", 2),
                new Pair("USB Connect Count", 2),
                new Pair("Bluetooth Connect Count", 2),
                new Pair("Bluetooth Connect Timeout Count", 2),
                new Pair("Sub CPU Startup Error Count", 2),
                new Pair("Auth Challenge Count", 4),
                new Pair("Auth Success Count", 4),
                new Pair("Auth Fail Count", 4),
                new Pair("D-pad Up Push Count", 4),
                new Pair("D-pad Down Push Count", 4),
                new Pair("D-pad Left Push Count", 4),
                new Pair("D-pad Right Push Count", 4),
                new Pair("Triangle Push Count", 4),
                new Pair("Cross Push Count", 4),
                new Pair("Square Push Count", 4),
                new Pair("Circle Push Count", 4),
                new Pair("L1 Push Count", 4),
                new Pair("L2 Short Stroke Push Count", 4),
                new Pair("L2 Middle Stroke Push Count", 4),
                new Pair("L2 Full Stroke Push Count", 4),
                new Pair("R1 Push Count", 4),
                new Pair("R2 Short Stroke Push Count", 4),
                new Pair("R2 Middle Stroke Push Count", 4),
                new Pair("R2 Full Stroke Push Count", 4),
                new Pair("Touchpad Touch Detect Count", 4),
                new Pair("Touchpad Push Detect Count", 4),
                new Pair("Options Push Count", 4),
                new Pair("Create Push Count", 4),
                new Pair("PS Push Count", 4),
                new Pair("Mic Push Count", 4),
                new Pair("Back Button Left Push Count", 4),
                new Pair("Back Button Right Push Count", 4),
                new Pair("Stick Module Current Left Serial Number", 17),
                new Pair("Stick Module Current Left X Direction Round Trip Count", 4),
                new Pair("Stick Module Current Left X Direction Dynamic Range Value", 2),
                new Pair("Stick Module Current Left Y Direction Round Trip Count", 4),
                new Pair("Stick Module Current Left Y Direction Dynamic Range Value", 2),
                new Pair("Stick Module Current Left Button Push Count", 4),
                new Pair("Stick Module Current Left Function Button Push Count", 4),
                new Pair("Stick Module Current Right Serial Number", 17),
                new Pair("Stick Module Current Right X Direction Round Trip Count", 4),
                new Pair("Stick Module Current Right X Direction Dynamic Range Value", 2),
                new Pair("Stick Module Current Right Y Direction Round Trip Count", 4),
                new Pair("Stick Module Current Right Y Direction Dynamic Range Value", 2),
                new Pair("Stick Module Current Right Button Push Count", 4),
                new Pair("Stick Module Current Right Function Button Push Count", 4),
                new Pair("Stick Module History1 Serial Number", 17),
                new Pair("Stick Module History1 X Direction Round Trip Count", 4),
                new Pair("Stick Module History1 X Direction Dynamic Range Value", 2),
                new Pair("Stick Module History1 Y Direction Round Trip Count", 4),
                new Pair("Stick Module History1 Y Direction Dynamic Range Value", 2),
                new Pair("Stick Module History1 Button Push Count", 4),
                new Pair("Stick Module History1 Function Button Push Count", 4),
                new Pair("Stick Module History2 Serial Number", 17),
                new Pair("Stick Module History2 X Direction Round Trip Count", 4),
                new Pair("Stick Module History2 X Direction Dynamic Range Value", 2),
                new Pair("Stick Module History2 Y Direction Round Trip Count", 4),
                new Pair("Stick Module History2 Y Direction Dynamic Range Value", 2),
                new Pair("Stick Module History2 Button Push Count", 4),
                new Pair("Stick Module History2 Function Button Push Count", 4)
        );
    }

    // Skips the 4-byte header and returns up to 24 following bytes as unsigned values.
    public static final ArrayList<Integer> toUnsignedPayload(ControllerDiagnostics diagnostics, byte[] data) {
        int count = data.length - 4;
        if (count < 0) {
            count = 0;
        }
        if (count < 0) {
            String message = "Requested element count " + count + " is less than zero.";
            throw new IllegalArgumentException(message.toString());
        }
        List tail;
        if (count == 0) {
            tail = CollectionsKt.emptyList();
        } else {
            int length = data.length;
            if (count >= length) {
                tail = ArraysKt.toList(data);
            } else if (count == 1) {
                tail = CollectionsKt.listOf(data[length - 1]);
            } else {
                ArrayList list = new ArrayList<>(count);
                for (int i = length - count; i < length; i++) {
                    list.add(Byte.valueOf(data[i]));
                }
                tail = list;
            }
        }
        Iterable head = (Iterable) CollectionsKt.take((Iterable) tail, 24);
        ArrayList<Integer> result = new ArrayList<>(CollectionsKt.count(head));
        for (Number number : (Iterable<Number>) head) {
            result.add(Integer.valueOf(number.byteValue() & 0xff));
        }
        return result;
    }

    public static final String readProductName(ControllerDiagnostics diagnostics, HidConnection device) {
        String name = "Unknown";
        try {
            byte[] report = device.getFeatureReport(163, 49);
            if (report.length != 0 && (report[0] & 0xff) == 163 && report.length == 49) {
                name = getProductName(ByteBuffer.wrap(report, 35, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff);
            }
        } catch (Exception e) {
            Timber.tag("");
            Timber.e("");
        }
        return name;
    }

    public static final void requestFirmwareInfo(ControllerDiagnostics diagnostics) {
        try {
            String message = "Firmware data requested...";
            diagnostics.logColored(Color.MAGENTA, message);
            diagnostics.logColored(-1, " ");
            String serial = diagnostics.readSerialNumber();
            diagnostics.logPair(-1, "Serial number: ", serial);
            String model = readBoardModel(diagnostics.hidDevice);
            Timber.tag("");
            Timber.d("");
            diagnostics.logPair(-1, "Board model: ", model);

            int retries = 0;
            while (retries < 5) {
                byte[] data = diagnostics.hidDevice.readInputReport();
                if (data.length != 0) {
                    Timber.tag("");
                    Timber.d("");
                    break;
                }
                Timber.tag("");
                retries++;
                Timber.d("");
                Thread.sleep(500L);
            }

            byte[] extendedData = diagnostics.hidDevice.getFeatureReport(32, 63);
            Timber.tag("");
            Timber.d("");
            if (extendedData.length == 0 || (extendedData[0] & 0xff) != 32) {
                return;
            }

            byte[] buildDateBytes = Arrays.copyOfRange(extendedData, 1, 12);
            Charset charset = Charsets.US_ASCII;
            String buildDate = StringsKt.trimEnd(new String(buildDateBytes, charset), '\u0000');

            byte[] buildTimeBytes = Arrays.copyOfRange(extendedData, 12, 20);
            String buildTime = StringsKt.trimEnd(new String(buildTimeBytes, charset), '\u0000');

            ByteBuffer firmwareBuffer = ByteBuffer.wrap(extendedData, 20, 4)
                    .order(ByteOrder.LITTLE_ENDIAN);
            int firmwareType = firmwareBuffer.getShort() & 0xFFFF;
            int softwareSeries = firmwareBuffer.getShort() & 0xFFFF;

            ByteBuffer hardwareBuffer = ByteBuffer.wrap(extendedData, 24, 8)
                    .order(ByteOrder.LITTLE_ENDIAN);
            int hardwareInfo = hardwareBuffer.getInt();
            int softwareVersion = hardwareBuffer.getInt();

            diagnostics.logPair(-1, "Firmware build date: ", buildDate);
            diagnostics.logPair(-1, "Firmware build time: ", buildTime);

            String firmwareTypeHex = formatHex(firmwareType);
            diagnostics.logPair(-1, "Firmware type: ", firmwareTypeHex);

            String softwareSeriesHex = formatHex(softwareSeries);
            diagnostics.logPair(-1, "Software series: ", softwareSeriesHex);

            String hardwareInfoHex = formatHex(hardwareInfo);
            diagnostics.logPair(-1, "Hardware info: ", hardwareInfoHex);

            String softwareVersionHex = formatHex(softwareVersion);
            diagnostics.logPair(-1, "Software version: ", softwareVersionHex);
        } catch (Exception e) {
            Timber.tag("");
            Timber.e("");
        }
    }

    // Splits the raw telemetry report into named fields following the chosen field list.
    public static final LinkedHashMap<String, Object> parseTelemetry(ControllerDiagnostics diagnostics, byte[] data,
                                                                     boolean isEdge) {
        List fields = (List) (isEdge ? diagnostics.edgeTelemetryFields : diagnostics.dualSenseTelemetryFields);
        LinkedHashMap<String, Object> parsed = new LinkedHashMap<>();
        int offset = 0;
        for (Pair pair : (List<Pair>) fields) {
            String fieldName = (String) pair.getFirst();
            int size = ((Number) pair.getSecond()).intValue();
            try {
                if (StringsKt.contains(fieldName, "Serial Number", false)) {
                    byte[] sub = Arrays.copyOfRange(data, offset, offset + size);
                    Charset charset = Charsets.US_ASCII;
                    parsed.put(fieldName, StringsKt.trimEnd(new String(sub, charset), '\u0000'));
                } else if (size == 4) {
                    int val = 0;
                    for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                        val |= (data[offset + byteIndex] & 0xFF) << (byteIndex * 8);
                    }
                    Object out;
                    if (StringsKt.contains(fieldName, "Time", false)) {
                        out = formatDuration(val);
                    } else {
                        out = val;
                    }
                    parsed.put(fieldName, out);
                } else if (size == 2) {
                    int shortVal = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
                    parsed.put(fieldName, shortVal);
                } else if (size == 1) {
                    int byteVal = data[offset] & 0xFF;
                    parsed.put(fieldName, byteVal);
                }
            } catch (Exception e) {
                Timber.e("");
                parsed.put(fieldName, "Parse Error");
            }
            offset += size;
        }
        return parsed;
    }

    public static byte[] toByteArray(ArrayList list) {
        ArrayList bytes = new ArrayList(CollectionsKt.count(list));

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            int intValue = ((Number) element).intValue();
            bytes.add(Byte.valueOf((byte) intValue));
        }
        return CollectionsKt.toByteArray(bytes);
    }

    public static String formatHex(int v) {
        String message = "";
        Object[] args = new Object[]{Integer.valueOf(v)};
        String formatted = String.format(message, Arrays.copyOf(args, args.length));
        return formatted;
    }

    public static String decodeAsciiText(byte[] rawData) {
        String text = new String(rawData, Charsets.US_ASCII);
        Pattern pattern = Pattern.compile("");
        String re = pattern.matcher(text).replaceAll("");
        return StringsKt.trimEnd(re, '\u0000');
    }

    public static String getProductName(int productId) {
        String name;
        int upperByte = productId >> 8;
        int familyByte = upperByte & 0xFF;

        if (familyByte == 0x31) {
            name = "";
            return name;
        }
        if (familyByte == 0x43) {
            name = "";
            return name;
        }
        if (familyByte != 0x54 && familyByte != 0x50) {
            if (100 <= familyByte && familyByte < 0x75) {
                name = "";
                return name;
            }
            if (129 <= familyByte && familyByte < 0x84 || familyByte == 0x93) {
                name = "";
                return name;
            }
            if (familyByte == 0xA4) {
                name = "";
                return name;
            }
            if (familyByte == 0xB0) {
                name = "";
                return name;
            }
            if (familyByte == 0xB4) {
                name = "";
                return name;
            }

            String familyText = formatHex(familyByte);
            boolean rare = isRareModel(productId);
            String prefix = "Unknown (";
            if (rare) {
                prefix = "Rare (";
            }
            name = prefix + familyText + ")";
            return name;
        }
        name = "";
        return name;
    }

    public static String readBoardModel(HidConnection hidDevice) {
        try {
            byte[] boardInfo = hidDevice.getFeatureReport(32, 63);
            Timber.tag("");
            Timber.d("");

            if (boardInfo.length != 0 && (boardInfo[0] & 0xff) == 32 && boardInfo.length == 64) {
                int boardIdentifier = ByteBuffer.wrap(boardInfo, 24, 4)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .getInt();

                int term = boardIdentifier >> 8;
                int familyPart = term & 0xff;

                String modelName;
                switch (familyPart) {
                    case 2:
                        modelName = "Unknown";
                        break;
                    case 3:
                        modelName = "";
                        break;
                    case 4:
                        modelName = "";
                        break;
                    case 5:
                        modelName = "";
                        break;
                    case 6:
                        modelName = "";
                        break;
                    case 7:
                    case 8:
                        modelName = "";
                        break;
                    default:
                        String prefix;
                        String formattedHex;
                        if (isRareModel(boardIdentifier)) {
                            formattedHex = formatHex(familyPart);
                            prefix = "Rare (";
                        } else {
                            formattedHex = formatHex(familyPart);
                            prefix = "Unknown... (";
                        }
                        modelName = prefix + formattedHex + ")";
                        break;
                }
                return modelName;
            }
            return "Unknown";
        } catch (Exception e) {
            String errorMessage = "Error fetching DualSense board model: " + e;
            System.out.println(errorMessage);
            return "Unknown";
        }
    }

    public static byte[] hexToBytes(String hex) {
        String string = StringsKt.replace(hex, " ", "", false);
        int length = string.length();
        int remainder = length % 2;
        int predict = remainder == 0 ? 0 : 1;

        ArrayList pairHex = new ArrayList(length / 2 + predict);
        int endIndex;
        for (int i = 0; i >= 0 && i < length; i = endIndex) {
            endIndex = i + 2;
            CharSequence input = string.subSequence(i, endIndex >= 0 && endIndex <= length ? endIndex : length);
            pairHex.add(input.toString());
        }

        ArrayList bytes = new ArrayList(CollectionsKt.count(pairHex));
        for (Object obj : pairHex) {
            String hexPair = (String) obj;
            CharsKt.checkRadix(16);
            int value = Integer.parseInt(hexPair, 16);
            bytes.add(Byte.valueOf((byte) value));
        }
        return CollectionsKt.toByteArray(bytes);
    }

    public static boolean isRareModel(int productId) {
        int familyIndex = productId >> 8;
        int familyByte = familyIndex & 0xFF;

        boolean cond1 = (familyByte >> 4) == 7;
        boolean primaryCondition = cond1 && familyByte > 0x74;

        if (!primaryCondition) {
            boolean cond2 = (familyByte >> 4) == 9;
            boolean secondaryCondition = cond2 && familyByte != 0x93;
            if (!secondaryCondition) {
                boolean tertiaryCondition = familyByte == 0xA0;
                return tertiaryCondition;
            }
        }
        return true;
    }

    public static String sanitizeFileName(String input) {
        Pattern pattern = Pattern.compile("");
        String replaced = pattern.matcher(input).replaceAll("_");
        return replaced;
    }

    public static String formatDuration(int seconds) {
        int days = seconds / 86400;
        int remainingAfterDays = seconds % 86400;
        int hours = remainingAfterDays / 3600;
        int remainingAfterHours = seconds % 3600;
        int minutes = remainingAfterHours / 60;
        int remainingAfterMinutes = seconds % 60;
        int secs = remainingAfterMinutes;

        String part1 = days + "";
        String hoursText = String.valueOf(hours);
        String part2 = StringsKt.padStart(hoursText, 2, '0');
        String minutesText = String.valueOf(minutes);
        String part3 = StringsKt.padStart(minutesText, 2, '0');
        String secsText = String.valueOf(secs);
        String part4 = StringsKt.padStart(secsText, 2, '0');

        return part1 + part2 + "" + part3 + "" + part4 + "";
    }

    public static String bytesToText(byte[] data) {
        HexByteFormatter formatter = new HexByteFormatter(0);
        String result = ArraysKt.joinToString(data, " ", "", "", -1, "...", formatter);
        return result;
    }

    public void logColored(int color, String text) {
        try {
            String colorFormat = "";
            int maskedColor = color & 0xFFFFFF;
            Object[] formatArgs = new Object[]{Integer.valueOf(maskedColor)};
            String formatted = String.format(colorFormat, Arrays.copyOf(formatArgs, 1));
            String htmlText = "<font color='" + formatted + "'>" + text + "</font><br>";

            activity.runOnUiThread(new UiTask(this, 2, htmlText));
        } catch (Exception e) {
            Timber.e("");
            Runnable scrollAction = new ScrollToBottom(this, 0);
            scrollTerminal.post(scrollAction);
        }
    }

    public void logPair(int valueColor, String label, String value) {
        logColored(-256, label);
        logColored(valueColor, value);
        logColored(-1, "");
    }

    // Cancels every child job of the lifecycle scope.
    public void cancelJobs() {
        LifecycleCoroutineScope scope = lifecycleScope;
        JobKt.cancelChildren(scope.getCoroutineContext(), null);
    }

    public void checkLeftModule() {
        try {
            String response = bytesToText(hidDevice.getFeatureReport(0x81, 0x3F));
            boolean isUnlocked = StringsKt.contains(response, "84", false);

            if (isUnlocked) {
                String unlockedMessage = "Left module status: Unlocked";
                logColored(-1, unlockedMessage);
                Timber.tag("");
                Timber.d("");
            } else {
                String lockedMessage = "Left module status: Locked";
                logColored(Color.RED, lockedMessage);
                Timber.tag("");
                Timber.d("");
            }
        } catch (Exception e) {
            logColored(Color.RED, "Error checking left module status");
            Timber.tag("");
            Timber.e("");
        }
    }

    public boolean checkOriginality() {
        LifecycleCoroutineScope coroutineScope = lifecycleScope;
        boolean onOriginalController = false;
        try {
            byte[] reportBytes = hidDevice.getFeatureReport(145, 4);
            String reportHex = bytesToText(reportBytes);
            logColored(-1, "Originality check report: ".concat(reportHex));

            TelemetryCompletion completion = new TelemetryCompletion(this, null);
            BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, completion);

            boolean original = StringsKt.contains(reportHex, "91", false);
            if (original) {
                Timber.tag("");
                Timber.d("");
                logColored(-1, "Original controller detected.");
                onOriginalController = true;
            } else {
                Timber.tag("");
                Timber.d("");
                logColored(-1, "Non-original controller detected.");
            }
        } catch (Exception e) {
            Timber.tag("");
            Timber.e("");
            logColored(-1, "Error sending originality check report.");
            FirmwareCompletion completion2 = new FirmwareCompletion(this, null);
            BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, completion2);
        }
        return onOriginalController;
    }

    public void checkRightModule() {
        try {
            String response = bytesToText(hidDevice.getFeatureReport(0x81, 0x3F));
            boolean isUnlocked = StringsKt.contains(response, "84", false);

            if (isUnlocked) {
                String unlockedMessage = "Right module status: Unlocked";
                logColored(-1, unlockedMessage);
                Timber.tag("");
                Timber.d("");
            } else {
                String lockedMessage = "Right module status: Locked";
                logColored(Color.RED, lockedMessage);
                Timber.tag("");
                Timber.d("");
            }
        } catch (Exception e) {
            logColored(Color.RED, "Error checking right module status");
            Timber.tag("");
            Timber.e("");
        }
    }

    public String readSerialNumber() {
        String rawSerial = "";
        try {
            byte[] emptyBody = {};
            byte[] serialCommand = new byte[60];
            for (int i = 0; i < 60; i++) {
                serialCommand[i] = (byte) 0;
            }
            byte[] commandPayload = ArraysKt.plus(emptyBody, serialCommand);
            HidConnection device = hidDevice;
            device.sendFeatureReport(commandPayload, 128, 63);
            Timber.tag("");
            Timber.d("");

            byte[] responseBytes = hidDevice.getFeatureReport(0x81, 0x3F);
            String cleanedRaw = StringsKt.replace(bytesToText(responseBytes), " ", "", false);
            if (cleanedRaw.length() >= 42) {
                rawSerial = cleanedRaw.substring(6, 42);
            }

            if (rawSerial.length() > 0) {
                Timber.tag("");
                Timber.d("");
                try {
                    byte[] hexBytes = hexToBytes(rawSerial);

                    ArrayList filteredList = new ArrayList();
                    for (byte b : hexBytes) {
                        if (32 <= b && b < 0x7F) {
                            filteredList.add(Byte.valueOf(b));
                        }
                    }

                    ArrayList charList = new ArrayList(CollectionsKt.count(filteredList));
                    for (Object obj : filteredList) {
                        int byteValue = ((Number) obj).byteValue();
                        char charValue = (char) byteValue;
                        charList.add(Character.valueOf(charValue));
                    }

                    String printable = CollectionsKt.joinToString(charList, "", "", "", -1, "...", null);
                    int startIndex = 0;
                    int endIndex = printable.length() - 1;
                    boolean foundNonSpace = false;

                    // Trims leading and trailing whitespace.
                    while (startIndex <= endIndex) {
                        int charIndex = (!foundNonSpace ? startIndex : endIndex);
                        char ch = printable.charAt(charIndex);
                        boolean isSpace = Character.isWhitespace(ch) || Character.isSpaceChar(ch);

                        if (!foundNonSpace) {
                            if (!isSpace) {
                                foundNonSpace = true;
                            } else {
                                startIndex++;
                            }
                        } else {
                            if (!isSpace) {
                                break;
                            }
                            endIndex--;
                        }
                    }

                    String serialText = printable.subSequence(startIndex, endIndex + 1).toString();
                    Timber.tag("");
                    Timber.d("");
                    String serialResult = serialText.toUpperCase(Locale.ROOT);
                    return serialResult;
                } catch (Exception e) {
                    Timber.tag("");
                    Timber.e("");
                    return "Failed to decode Serial.";
                }
            }
            return "Unknown";
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            return "Error obtaining Serial: " + errorMessage;
        }
    }

    public void restoreDefaultCalibration(Context context, byte[] data) {
        LifecycleCoroutineScope coroutineScope = lifecycleScope;
        Timber.tag("");
        Timber.d("");
        try {
            Timber.d("");
            byte[] command = new byte[]{0x01, 0x13};
            int cmdId = 0x80;
            int bufferSize = 2;
            hidDevice.sendFeatureReport(command, cmdId, bufferSize);

            int readId = 0x81;
            int readSize = 32;
            byte[] rawData = hidDevice.getFeatureReport(readId, readSize);
            if (rawData.length == 0) {
                Timber.e("");
                logColored(-1, "Failed to retrieve serial number.");
                BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new SerialErrorRecovery(this, null));
            } else {
                String serialNumber = decodeAsciiText(rawData);
                Timber.d(serialNumber);
                String safeFileName = sanitizeFileName(serialNumber);
                String fileName = safeFileName.concat("_calibration_data_default.json");
                File file = new File(context.getFilesDir(), fileName);
                if (file.exists()) {
                    try {
                        // Read as File.readText(UTF-8) does; FileInputStream keeps FileNotFoundException below reachable.
                        String jsonText;
                        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8)) {
                            jsonText = TextStreamsKt.readText(reader);
                        }
                        CalibrationData calibrationData = new Gson().fromJson(jsonText, CalibrationData.class);
                        Timber.d(String.valueOf(calibrationData));
                        byte[] byteData = toByteArray(calibrationData.calibrationValues);
                        applyCalibration(byteData, false);
                    } catch (FileNotFoundException e) {
                        Timber.w("");
                        logColored(-1, "Calibration data file not found for this controller: ".concat(safeFileName));
                        BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new FileNotFoundRecovery(this, null));
                    } catch (JsonSyntaxException e) {
                        Timber.w("");
                        logColored(-1, "Error parsing calibration data.");
                        BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ParseErrorRecovery(this, null));
                    } catch (Exception e) {
                        Timber.w("");
                        logColored(-1, "An unexpected error occurred while loading calibration data.");
                        BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new LoadErrorRecovery(this, null));
                    }
                } else {
                    Timber.e("");
                    logColored(-1, "Calibration data file does not exist: " + fileName);
                    BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new DeviceCompletion(this, null));
                }
            }
        } catch (Exception e) {
            Timber.w("");
            logColored(-1, "An unexpected error occurred while loading calibration data.");
            BuildersKt.launch(coroutineScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new RestoreErrorRecovery(this, null));
        }
    }

    public void startDeviceSetup() {
        DeviceSetupCoroutine setupCoroutine = new DeviceSetupCoroutine(this);
        BuildersKt.launch(lifecycleScope, exceptionHandler, CoroutineStart.DEFAULT, setupCoroutine);
    }

    public void applyCalibration(byte[] input, boolean fromFile) {
        Ref.ObjectRef managerHolder = new Ref.ObjectRef();
        Timber.tag("");
        Timber.d("");
        CalibrationDataSync calibrationWrite = new CalibrationDataSync(this, managerHolder, input, fromFile, null);
        BuildersKt.launch(lifecycleScope, exceptionHandler, CoroutineStart.DEFAULT, calibrationWrite);
    }

    public void saveCalibration(Context context, int retriesLeft, boolean isEdge, CalibrationCallback callback) {
        Timber.tag("");
        Timber.d("");
        CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
        CoroutineContext dispatcherContext = ioDispatcher.plus(exceptionHandler);

        CalibrationLoader calibrationReader = new CalibrationLoader(this, isEdge, retriesLeft, context, callback);
        BuildersKt.launch(lifecycleScope, dispatcherContext, CoroutineStart.DEFAULT, calibrationReader);
    }

    public void backupDefaultCalibration(MainActivity activity) {
        Timber.tag("");
        Timber.d("");
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CalibrationSaver(this, activity));
    }

    public ControllerDiagnostics() {}
}
