package app.calibration;

import android.content.Context;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.internal.ads.od;
import com.alridex.driftguard.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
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

import ui.UiTask;

public final class ControllerDiagnostics {

    public Object activity;
    public Object hidDevice;
    public Object terminalTextView;
    public Object scrollTerminal;
    public String deviceType;
    public Object lifecycleOwner;
    public Object mainActivity;
    public boolean isLeft;
    public boolean isRight;
    public Object dispatcher;
    public Object initCommands;
    public Object stopCommands;
    public Object controllerFieldSpec;
    public Object stickFieldSpec;

    public ControllerDiagnostics(MainActivity activity, od hidDevice, TextView terminalTextView,
                                 ScrollView scrollTerminal, String deviceType,
                                 androidx.lifecycle.o_2 lifecycleOwner,
                                 MainActivity mainActivity, boolean isLeft, boolean isRight) {
        this.activity = activity;
        this.hidDevice = hidDevice;
        this.terminalTextView = terminalTextView;
        this.scrollTerminal = scrollTerminal;
        this.deviceType = deviceType;
        this.lifecycleOwner = lifecycleOwner;
        this.mainActivity = mainActivity;
        this.isLeft = isLeft;
        this.isRight = isRight;
        this.dispatcher = new CalibrationData(q4.v_2.p, 0);
        this.initCommands = X3.e_2.a0(
                new W3.c_2(0x82, new byte[]{0x01, 0x01, 0x02}),
                new W3.c_2(0x82, new byte[]{})
        );
        this.stopCommands = X3.e_2.a0(
                new W3.c_2(0x90, new byte[]{0x01, 0x01, 0x02}),
                new W3.c_2(0x90, new byte[]{})
        );
        this.controllerFieldSpec = X3.e_2.a0(
                new W3.c_2("Peripheral Serial Number", 17),
                new W3.c_2("Total Record Count", 4),
                new W3.c_2("Total Active Time", 4),
                new W3.c_2("Total Charge Time", 4),
                new W3.c_2("Haptic Device Active Time", 4),
                new W3.c_2("Adaptive Trigger Left Active Time", 4),
                new W3.c_2("Adaptive Trigger Right Active Time", 4),
                new W3.c_2("Battery Charge Count", 2),
                new W3.c_2("USB SDP Detect Count", 2),
                new W3.c_2("USB CDP Detect Count", 2),
                new W3.c_2("USB DCP Detect Count", 2),
                new W3.c_2("USB Type-C 1.5 Detect Count", 2),
                new W3.c_2("USB Type-C 3.0 Detect Count", 2),
                new W3.c_2("USB Unknown Detect Count", 2),
                new W3.c_2("Battery Charger Connect Count", 2),
                new W3.c_2("Battery Charge Voltage Error Count", 1),
                new W3.c_2("Battery Charge Temperature Error Count", 1),
                new W3.c_2("Battery Charge PMIC Error Count", 1),
                new W3.c_2("Battery Full Charge Count", 2),
                new W3.c_2("Headset Detect Count", 2),
                new W3.c_2("Headphone Detect Count", 2),
                new W3.c_2("USB Connect Count", 2),
                new W3.c_2("Bluetooth Connect Count", 2),
                new W3.c_2("Bluetooth Connect Timeout Count", 2),
                new W3.c_2("Sub CPU Startup Error Count", 2),
                new W3.c_2("Auth Challenge Count", 4),
                new W3.c_2("Auth Success Count", 4),
                new W3.c_2("Auth Fail Count", 4),
                new W3.c_2("Analog Stick Left Direction X Round Trip Count", 4),
                new W3.c_2("Analog Stick Left Direction X Dynamic Range Value", 2),
                new W3.c_2("Analog Stick Left Direction Y Round Trip Count", 4),
                new W3.c_2("Analog Stick Left Direction Y Dynamic Range Value", 2),
                new W3.c_2("Analog Stick Right Direction X Round Trip Count", 4),
                new W3.c_2("Analog Stick Right Direction X Dynamic Range Value", 2),
                new W3.c_2("Analog Stick Right Direction Y Round Trip Count", 4),
                new W3.c_2("Analog Stick Right Direction Y Dynamic Range Value", 2),
                new W3.c_2("D-pad Up Push Count", 4),
                new W3.c_2("D-pad Down Push Count", 4),
                new W3.c_2("D-pad Left Push Count", 4),
                new W3.c_2("D-pad Right Push Count", 4),
                new W3.c_2("Triangle Push Count", 4),
                new W3.c_2("Cross Push Count", 4),
                new W3.c_2("Square Push Count", 4),
                new W3.c_2("Circle Push Count", 4),
                new W3.c_2("L1 Push Count", 4),
                new W3.c_2("L2 Push Count", 4),
                new W3.c_2("L3 Push Count", 4),
                new W3.c_2("R1 Push Count", 4),
                new W3.c_2("R2 Push Count", 4),
                new W3.c_2("R3 Push Count", 4),
                new W3.c_2("Touchpad Touch Detect Count", 4),
                new W3.c_2("Touchpad Push Detect Count", 4),
                new W3.c_2("Options Push Count", 4),
                new W3.c_2("Create Push Count", 4),
                new W3.c_2("PS Push Count", 4),
                new W3.c_2("Mic Push Count", 4)
        );
        this.stickFieldSpec = X3.e_2.a0(
                new W3.c_2("Peripheral Serial Number", 17),
                new W3.c_2("Total Record Count", 4),
                new W3.c_2("Total Active Time", 4),
                new W3.c_2("Total Charge Time", 4),
                new W3.c_2("Haptic Device Active Time", 4),
                new W3.c_2("Adaptive Trigger Left Active Time", 4),
                new W3.c_2("Adaptive Trigger Right Active Time", 4),
                new W3.c_2("Battery Charge Count", 2),
                new W3.c_2("USB SDP Detect Count", 2),
                new W3.c_2("USB CDP Detect Count", 2),
                new W3.c_2("USB DCP Detect Count", 2),
                new W3.c_2("USB Type-C 1.5 Detect Count", 2),
                new W3.c_2("USB Type-C 3.0 Detect Count", 2),
                new W3.c_2("USB Unknown Detect Count", 2),
                new W3.c_2("Battery Charger Connect Count", 2),
                new W3.c_2("Battery Charge Voltage Error Count", 1),
                new W3.c_2("Battery Charge Temperature Error Count", 1),
                new W3.c_2("Battery Charge PMIC Error Count", 1),
                new W3.c_2("Battery Full Charge Count", 2),
                new W3.c_2("Headset Detect Count", 2),
                new W3.c_2("Headphone Detect Count", 2),
                new W3.c_2("USB Connect Count", 2),
                new W3.c_2("Bluetooth Connect Count", 2),
                new W3.c_2("Bluetooth Connect Timeout Count", 2),
                new W3.c_2("Sub CPU Startup Error Count", 2),
                new W3.c_2("Auth Challenge Count", 4),
                new W3.c_2("Auth Success Count", 4),
                new W3.c_2("Auth Fail Count", 4),
                new W3.c_2("D-pad Up Push Count", 4),
                new W3.c_2("D-pad Down Push Count", 4),
                new W3.c_2("D-pad Left Push Count", 4),
                new W3.c_2("D-pad Right Push Count", 4),
                new W3.c_2("Triangle Push Count", 4),
                new W3.c_2("Cross Push Count", 4),
                new W3.c_2("Square Push Count", 4),
                new W3.c_2("Circle Push Count", 4),
                new W3.c_2("L1 Push Count", 4),
                new W3.c_2("L2 Short Stroke Push Count", 4),
                new W3.c_2("L2 Middle Stroke Push Count", 4),
                new W3.c_2("L2 Full Stroke Push Count", 4),
                new W3.c_2("R1 Push Count", 4),
                new W3.c_2("R2 Short Stroke Push Count", 4),
                new W3.c_2("R2 Middle Stroke Push Count", 4),
                new W3.c_2("R2 Full Stroke Push Count", 4),
                new W3.c_2("Touchpad Touch Detect Count", 4),
                new W3.c_2("Touchpad Push Detect Count", 4),
                new W3.c_2("Options Push Count", 4),
                new W3.c_2("Create Push Count", 4),
                new W3.c_2("PS Push Count", 4),
                new W3.c_2("Mic Push Count", 4),
                new W3.c_2("Back Button Left Push Count", 4),
                new W3.c_2("Back Button Right Push Count", 4),
                new W3.c_2("Stick Module Current Left Serial Number", 17),
                new W3.c_2("Stick Module Current Left X Direction Round Trip Count", 4),
                new W3.c_2("Stick Module Current Left X Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module Current Left Y Direction Round Trip Count", 4),
                new W3.c_2("Stick Module Current Left Y Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module Current Left Button Push Count", 4),
                new W3.c_2("Stick Module Current Left Function Button Push Count", 4),
                new W3.c_2("Stick Module Current Right Serial Number", 17),
                new W3.c_2("Stick Module Current Right X Direction Round Trip Count", 4),
                new W3.c_2("Stick Module Current Right X Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module Current Right Y Direction Round Trip Count", 4),
                new W3.c_2("Stick Module Current Right Y Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module Current Right Button Push Count", 4),
                new W3.c_2("Stick Module Current Right Function Button Push Count", 4),
                new W3.c_2("Stick Module History1 Serial Number", 17),
                new W3.c_2("Stick Module History1 X Direction Round Trip Count", 4),
                new W3.c_2("Stick Module History1 X Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module History1 Y Direction Round Trip Count", 4),
                new W3.c_2("Stick Module History1 Y Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module History1 Button Push Count", 4),
                new W3.c_2("Stick Module History1 Function Button Push Count", 4),
                new W3.c_2("Stick Module History2 Serial Number", 17),
                new W3.c_2("Stick Module History2 X Direction Round Trip Count", 4),
                new W3.c_2("Stick Module History2 X Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module History2 Y Direction Round Trip Count", 4),
                new W3.c_2("Stick Module History2 Y Direction Dynamic Range Value", 2),
                new W3.c_2("Stick Module History2 Button Push Count", 4),
                new W3.c_2("Stick Module History2 Function Button Push Count", 4)
        );
    }

    // Skips the 4-byte header and returns up to 24 following bytes as unsigned values.
    public static final ArrayList<Integer> toUnsignedPayload(ControllerDiagnostics diagnostics, byte[] data) {
        int count = data.length - 4;
        if (count < 0) {
            count = 0;
        }
        if (count < 0) {
            String message = k0.a_2.k(count, "Requested element count ", " is less than zero.");
            throw new IllegalArgumentException(message.toString());
        }
        List tail;
        if (count == 0) {
            tail = X3.l_2.p;
        } else {
            int length = data.length;
            if (count >= length) {
                tail = X3.c_2.c0(data);
            } else if (count == 1) {
                tail = M2.b_2.B(data[length - 1]);
            } else {
                ArrayList list = new ArrayList<>(count);
                for (int i = length - count; i < length; i++) {
                    list.add(Byte.valueOf(data[i]));
                }
                tail = list;
            }
        }
        Iterable head = (Iterable) X3.d_2.g0((Iterable) tail, 24);
        ArrayList<Integer> result = new ArrayList<>(X3.f.c0(head));
        for (Number number : (Iterable<Number>) head) {
            result.add(Integer.valueOf(number.byteValue() & 0xff));
        }
        return result;
    }

    public static final String readProductName(ControllerDiagnostics diagnostics, od device) {
        String name = "Unknown";
        try {
            byte[] report = device.n(163, 49);
            if (report.length != 0 && (report[0] & 0xff) == 163 && report.length == 49) {
                name = getProductName(ByteBuffer.wrap(report, 35, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff);
            }
        } catch (Exception e) {
            B4.a_2.a.x("");
            e.toString();
            F0.k_2.q();
        }
        return name;
    }

    public static final void requestFirmwareInfo(ControllerDiagnostics diagnostics) {
        try {
            String message = "Firmware data requested...";
            diagnostics.logColored(-65281, message);
            diagnostics.logColored(-1, " ");
            String serial = diagnostics.readSerialNumber();
            diagnostics.logPair(Color.parseColor(""), "Serial number: ", serial);
            String model = readBoardModel((od) diagnostics.hidDevice);
            B4.a_2.a.x("");
            F0.k_2.o();
            diagnostics.logPair(Color.parseColor(""), "Board model: ", model);

            int retries = 0;
            while (retries < 5) {
                byte[] data = ((od) diagnostics.hidDevice).v();
                if (data.length != 0) {
                    B4.a_2.a.x("");
                    bytesToText(data);
                    F0.k_2.o();
                    break;
                }
                B4.a_2.a.x("");
                retries++;
                F0.k_2.o();
                Thread.sleep(500L);
            }

            byte[] extendedData = ((od) diagnostics.hidDevice).n(32, 63);
            B4.a_2.a.x("");
            bytesToText(extendedData);
            F0.k_2.o();
            if (extendedData.length == 0 || (extendedData[0] & 0xff) != 32) {
                return;
            }

            byte[] buildDateBytes = X3.c_2.Y(extendedData, 1, 12);
            Charset charset = o4.a_2.b;
            String buildDate = o4.h_2.v0(new String(buildDateBytes, charset), '\u0000');

            byte[] buildTimeBytes = X3.c_2.Y(extendedData, 12, 20);
            String buildTime = o4.h_2.v0(new String(buildTimeBytes, charset), '\u0000');

            ByteBuffer firmwareBuffer = ByteBuffer.wrap(extendedData, 20, 4)
                    .order(ByteOrder.LITTLE_ENDIAN);
            int firmwareType = firmwareBuffer.getShort() & 0xFFFF;
            int softwareSeries = firmwareBuffer.getShort() & 0xFFFF;

            ByteBuffer hardwareBuffer = ByteBuffer.wrap(extendedData, 24, 8)
                    .order(ByteOrder.LITTLE_ENDIAN);
            int hardwareInfo = hardwareBuffer.getInt();
            int softwareVersion = hardwareBuffer.getInt();

            diagnostics.logPair(Color.parseColor(""), "Firmware build date: ", buildDate);
            diagnostics.logPair(Color.parseColor(""), "Firmware build time: ", buildTime);

            String firmwareTypeHex = formatHex(firmwareType);
            diagnostics.logPair(Color.parseColor(""), "Firmware type: ", firmwareTypeHex);

            String softwareSeriesHex = formatHex(softwareSeries);
            diagnostics.logPair(Color.parseColor(""), "Software series: ", softwareSeriesHex);

            String hardwareInfoHex = formatHex(hardwareInfo);
            diagnostics.logPair(Color.parseColor(""), "Hardware info: ", hardwareInfoHex);

            String softwareVersionHex = formatHex(softwareVersion);
            diagnostics.logPair(Color.parseColor(""), "Software version: ", softwareVersionHex);
        } catch (Exception e) {
            B4.a_2.a.x("");
            e.getMessage();
            F0.k_2.q();
        }
    }

    // Splits the raw statistics report into named fields following the chosen field spec.
    public static final LinkedHashMap<String, Object> parseStatistics(ControllerDiagnostics diagnostics, byte[] data,
                                                                     boolean useStickFields) {
        List fields = (List) (useStickFields ? diagnostics.stickFieldSpec : diagnostics.controllerFieldSpec);
        LinkedHashMap<String, Object> parsed = new LinkedHashMap<>();
        int offset = 0;
        for (W3.c_2 pair : (List<W3.c_2>) fields) {
            String fieldName = (String) pair.p;
            int size = ((Number) pair.q).intValue();
            try {
                if (o4.h_2.n0(fieldName, "Serial Number", false)) {
                    byte[] sub = X3.c_2.Y(data, offset, offset + size);
                    Charset charset = o4.a_2.b;
                    parsed.put(fieldName, o4.h_2.v0(new String(sub, charset), '\u0000'));
                } else if (size == 4) {
                    int val = 0;
                    for (int byteIndex = 0; byteIndex < 4; byteIndex++) {
                        val |= (data[offset + byteIndex] & 0xFF) << (byteIndex * 8);
                    }
                    Object out;
                    if (o4.h_2.n0(fieldName, "Time", false)) {
                        out = formatDuration(val);
                    } else {
                        out = val;
                    }
                    parsed.put(fieldName, out);
                } else if (size == 2) {
                    int shortVal = (int) (short) ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8));
                    parsed.put(fieldName, shortVal);
                } else if (size == 1) {
                    int byteVal = data[offset] & 0xFF;
                    parsed.put(fieldName, byteVal);
                }
            } catch (Exception e) {
                e.getMessage();
                Object[] emptyArgs = new Object[0];
                F0.k_2.q(emptyArgs);
                parsed.put(fieldName, "Parse Error");
            }
            offset += size;
        }
        return parsed;
    }

    public static byte[] toByteArray(ArrayList list) {
        ArrayList bytes = new ArrayList(X3.f.c0(list));

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            int intValue = ((Number) element).intValue();
            bytes.add(Byte.valueOf((byte) intValue));
        }
        return X3.d_2.h0(bytes);
    }

    public static String formatHex(int v) {
        String message = "";
        Object[] args = new Object[]{Integer.valueOf(v)};
        String formatted = String.format(message, Arrays.copyOf(args, args.length));
        return formatted;
    }

    public static String decodeAsciiText(byte[] rawData) {
        String text = new String(rawData, o4.a_2.b);
        Pattern pattern = Pattern.compile("");
        String re = pattern.matcher(text).replaceAll("");
        return o4.h_2.v0(re, '\u0000');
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
            name = k0.a_2.l(prefix, familyText, ")");
            return name;
        }
        name = "";
        return name;
    }

    public static String readBoardModel(od hidDevice) {
        try {
            byte[] boardInfo = hidDevice.n(32, 63);
            B4.a_2.a.x("");
            bytesToText(boardInfo);
            F0.k_2.o();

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
                        modelName = k0.a_2.l(prefix, formattedHex, ")");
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
        String string = o4.h_2.s0(hex, " ", "");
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

        ArrayList bytes = new ArrayList(X3.f.c0(pairHex));
        for (Object obj : pairHex) {
            String hexPair = (String) obj;
            S1.h_2.i(16);
            int value = Integer.parseInt(hexPair, 16);
            bytes.add(Byte.valueOf((byte) value));
        }
        return X3.d_2.h0(bytes);
    }

    public static boolean isRareModel(int productId) {
        int familyIndex = productId >> 8;
        int familyNibble = familyIndex & 0xFF;

        boolean cond1 = (familyNibble >> 4) == 7;
        boolean primaryCondition = cond1 && familyNibble > 0x74;

        if (!primaryCondition) {
            boolean cond2 = (familyNibble >> 4) == 9;
            boolean secondaryCondition = cond2 && familyNibble != 0x93;
            if (!secondaryCondition) {
                boolean tertiaryCondition = familyNibble == 0xA0;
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
        String part2 = o4.h_2.r0(2, hoursText);
        String minutesText = String.valueOf(minutes);
        String part3 = o4.h_2.r0(2, minutesText);
        String secsText = String.valueOf(secs);
        String part4 = o4.h_2.r0(2, secsText);

        return part1 + part2 + "" + part3 + "" + part4 + "";
    }

    public static String bytesToText(byte[] data) {
        HexByteFormatter formatter = new HexByteFormatter(0);
        String result = X3.c_2.Z(data, formatter, 30);
        return result;
    }

    public void logColored(int color, String text) {
        try {
            String tag = "";
            int maskedColor = color & 0xFFFFFF;
            Object[] formatArgs = new Object[]{Integer.valueOf(maskedColor)};
            String formatted = String.format(tag, Arrays.copyOf(formatArgs, 1));
            String htmlText = "<font color='" + formatted + "'>" + text + "</font>";

            ((MainActivity) activity).runOnUiThread(new UiTask(this, 2, htmlText));
        } catch (Exception e) {
            e.getMessage();
            Object[] args = new Object[0];
            F0.k_2.q(args);
            Runnable scrollAction = new ScrollToBottom(this, 0);
            ((ScrollView) scrollTerminal).post(scrollAction);
        }
    }

    public void logPair(int valueColor, String label, String value) {
        logColored(-256, label);
        logColored(valueColor, value);
        logColored(-1, "");
    }

    // Cancels every child job of the lifecycle scope.
    public void collectFlow() {
        androidx.lifecycle.o_2 lifecycleOwnerScope = (androidx.lifecycle.o_2) lifecycleOwner;
        q4.W_2 job = (q4.W_2) lifecycleOwnerScope.q.d(q4.v_2.q);
        if (job != null) {
            q4.g0_2 parentJob = (q4.g0_2) job;
            q4.f0_2 childrenBlock = new q4.f0_2(parentJob, null);
            n4.e_2 children = new n4.e_2();
            children.r = Q1.a_2.g(children, children, childrenBlock);
            while (children.hasNext()) {
                q4.g0_2 child = (q4.g0_2) children.next();
                child.p(new q4.X_2(child.r(), null, child));
            }
        }
    }

    public void checkLeftModule() {
        try {
            String response = bytesToText(((od) hidDevice).n(0x81, 0x3F));
            boolean isUnlocked = h4.h_2.n0(response, "84", false);

            if (isUnlocked) {
                String unlockedMessage = "Left module status: Unlocked";
                logColored(Color.parseColor(""), unlockedMessage);
                B4.a_2.a.x("");
                F0.k_2.o();
            } else {
                String lockedMessage = "Left module status: Locked";
                logColored(-65536, lockedMessage);
                B4.a_2.a.x("");
                F0.k_2.o();
            }
        } catch (Exception e) {
            logColored(-65536, "Error checking left module status");
            B4.a_2.a.x("");
            e.getMessage();
            F0.k_2.q();
        }
    }

    public boolean checkOriginality() {
        androidx.lifecycle.o_2 coroutineScope = (androidx.lifecycle.o_2) lifecycleOwner;
        boolean onOriginalController = false;
        try {
            byte[] reportBytes = ((od) hidDevice).n(145, 4);
            String reportHex = bytesToText(reportBytes);
            logColored(-1, "Originality check report: ".concat(reportHex));

            TelemetryCompletion completion = new TelemetryCompletion(this, null);
            q4.z_2.k(coroutineScope, v4.o_2.a, completion, 2);

            boolean startsWith = o4.h_2.n0(reportHex, "91", false);
            if (startsWith) {
                B4.a_2.a.x("");
                F0.k_2.o();
                logColored(-1, "Original controller detected.");
                onOriginalController = true;
            } else {
                B4.a_2.a.x("");
                F0.k_2.o();
                logColored(-1, "Non-original controller detected.");
            }
        } catch (Exception e) {
            B4.a_2.a.x("");
            e.getMessage();
            F0.k_2.q();
            logColored(-1, "Error sending originality check report.");
            FirmwareCompletion completion2 = new FirmwareCompletion(this, null);
            q4.z_2.k(coroutineScope, v4.o_2.a, completion2, 2);
        }
        return onOriginalController;
    }

    public void checkRightModule() {
        try {
            String response = bytesToText(((od) hidDevice).n(0x81, 0x3F));
            boolean isUnlocked = h4.h_2.n0(response, "84", false);

            if (isUnlocked) {
                String unlockedMessage = "Right module status: Unlocked";
                logColored(Color.parseColor(""), unlockedMessage);
                B4.a_2.a.x("");
                F0.k_2.o();
            } else {
                String lockedMessage = "Right module status: Locked";
                logColored(-65536, lockedMessage);
                B4.a_2.a.x("");
                F0.k_2.o();
            }
        } catch (Exception e) {
            logColored(-65536, "Error checking right module status");
            B4.a_2.a.x("");
            e.getMessage();
            F0.k_2.q();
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
            byte[] commandPayload = X3.c_2.a0(emptyBody, serialCommand);
            od device = (od) hidDevice;
            device.w(commandPayload, 128, 63);
            B4.a_2.a.x("");
            bytesToText(commandPayload);
            F0.k_2.o();

            byte[] responseBytes = ((od) hidDevice).n(0x81, 0x3F);
            String cleanedRaw = o4.h_2.s0(bytesToText(responseBytes), " ", "");
            if (cleanedRaw.length() >= 42) {
                rawSerial = cleanedRaw.substring(6, 42);
            }

            if (rawSerial.length() > 0) {
                B4.a_2.a.x("");
                F0.k_2.o();
                try {
                    byte[] hexBytes = hexToBytes(rawSerial);

                    ArrayList filteredList = new ArrayList();
                    for (byte b : hexBytes) {
                        if (32 <= b && b < 0x7F) {
                            filteredList.add(Byte.valueOf(b));
                        }
                    }

                    ArrayList charList = new ArrayList(X3.f.c0(filteredList));
                    for (Object obj : filteredList) {
                        int byteValue = ((Number) obj).byteValue();
                        char charValue = (char) byteValue;
                        charList.add(Character.valueOf(charValue));
                    }

                    String trimmed = X3.d_2.f0(charList, "", null, null, null, 62);
                    int startIndex = 0;
                    int endIndex = trimmed.length() - 1;
                    boolean foundNonSpace = false;

                    // Trims leading and trailing whitespace.
                    while (startIndex <= endIndex) {
                        int charIndex = (!foundNonSpace ? startIndex : endIndex);
                        char ch = trimmed.charAt(charIndex);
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

                    String resultText = trimmed.subSequence(startIndex, endIndex + 1).toString();
                    B4.a_2.a.x("");
                    F0.k_2.o();
                    String serialResult = resultText.toUpperCase(Locale.ROOT);
                    return serialResult;
                } catch (Exception e) {
                    B4.a_2.a.x("");
                    e.toString();
                    F0.k_2.q();
                    return "Failed to decode Serial.";
                }
            }
            return "Unknown";
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            return q1.I.f("Error obtaining Serial: ", errorMessage);
        }
    }

    public void loadCalibration(Context context, byte[] data) {
        androidx.lifecycle.o_2 coroutineScope = (androidx.lifecycle.o_2) lifecycleOwner;
        B4.a_2.a.x("");
        F0.k_2.o();
        try {
            F0.k_2.o();
            byte[] command = new byte[]{0x01, 0x13};
            int cmdId = 0x80;
            int bufferSize = 2;
            ((od) hidDevice).w(command, cmdId, bufferSize);

            int readId = 0x81;
            int readSize = 32;
            byte[] rawData = ((od) hidDevice).n(readId, readSize);
            if (rawData.length == 0) {
                F0.k_2.q();
                logColored(-1, "Failed to retrieve serial number.");
                q4.z_2.k(coroutineScope, v4.o_2.a, new ResetSticksStepOne(this, null), 2);
            } else {
                Object[] serialArgs = new Object[1];
                String serialNumber = decodeAsciiText(rawData);
                serialArgs[0] = serialNumber;
                F0.k_2.o(serialArgs);
                String safeFileName = sanitizeFileName(serialNumber);
                String fileName = safeFileName.concat("_calibration_data_default.json");
                File file = new File(context.getFilesDir(), fileName);
                if (file.exists()) {
                    try {
                        Object[] dataArgs = new Object[1];
                        String jsonText = Q1.a_2.p(file);
                        CalibrationSnapshot statisticsData = (CalibrationSnapshot) new J3.d_2(0).c(jsonText);
                        dataArgs[0] = statisticsData;
                        F0.k_2.o(dataArgs);
                        byte[] byteData = toByteArray(statisticsData.values);
                        applyCalibration(byteData, false);
                    } catch (FileNotFoundException e) {
                        F0.k_2.r(new Object[0]);
                        logColored(-1, "Calibration data file not found for this controller: ".concat(safeFileName));
                    } catch (J3.k_2 e) {
                        F0.k_2.r(new Object[0]);
                    } catch (Exception e) {
                        F0.k_2.r(new Object[0]);
                    }
                } else {
                    F0.k_2.q();
                    logColored(-1, "Calibration data file does not exist: " + fileName);
                    q4.z_2.k(coroutineScope, v4.o_2.a, new DeviceCompletion(this, null), 2);
                }
            }
        } catch (Exception e) {
            F0.k_2.r(new Object[0]);
            logColored(-1, "An unexpected error occurred while loading calibration data.");
            q4.z_2.k(coroutineScope, v4.o_2.a, new ResetSticksStepTwo(this, null), 2);
        }
    }

    public void startDeviceSetup() {
        DeviceSetupCoroutine setupCoroutine = new DeviceSetupCoroutine(this, null);
        q4.z_2.k((androidx.lifecycle.o_2) lifecycleOwner, (CalibrationData) dispatcher, setupCoroutine, 2);
    }

    public void applyCalibration(byte[] input, boolean isLeft) {
        h4.n_2 managerHolder = new h4.n_2();
        B4.a_2.a.x("");
        F0.k_2.o();
        CalibrationDataSync coroutineSync = new CalibrationDataSync(this, managerHolder, input, isLeft, null);
        q4.z_2.k((androidx.lifecycle.o_2) lifecycleOwner, (CalibrationData) dispatcher, coroutineSync, 2);
    }

    public void saveCalibration(Context context, int value, boolean isLeft, CalibrationCallback callback) {
        B4.a_2.a.x("");
        F0.k_2.o();
        x4.d_2 ioDispatcher = q4.G_2.b;
        Y3.i dispatcherContext = M2.b_2.J(ioDispatcher, (CalibrationData) dispatcher);

        CalibrationSaver coroutineSaver = new CalibrationSaver(this, isLeft, value, context, callback, null);
        q4.z_2.k((androidx.lifecycle.o_2) lifecycleOwner, dispatcherContext, coroutineSaver, 2);
    }

    public void loadStatistics(MainActivity activity) {
        B4.a_2.a.x("");
        F0.k_2.o();
        q4.z_2.k(q4.z_2.a(q4.G_2.b), null, new CalibrationLoader(this, activity, null), 3);
    }

    public ControllerDiagnostics() {}
}
