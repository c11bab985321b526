/*
 * A GET 0x81 answer depends on the last SET 0x80. Its prefix chooses serial, voltage, telemetry
 * chunk, calibration or a plain echo, and each new command restarts telemetry at chunk 0, so
 * callers must write before they read. Range calibration widens each axis's minimum and maximum on
 * every setSticks and input report, and a blank command then writes the sampled values into the
 * working calibration. The telemetry record is rebuilt on every chunk read from the name:size
 * layout, so setters and button pushes show at once. All state sits behind the instance lock,
 * which test-side setters and the connection share.
 */
package standin.controller;

import android.hardware.usb.UsbDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the controller hardware, not app code: a small simulated Sony controller (the device
 * at the far end of the USB cable). {@link ShadowControllerConnection} hands it the app's HID
 * transfers; whoever runs the app (the start, a test) sets its state through the setters below.
 * Every answer is computed from that state and from the request; writes change the state.
 *
 * <p>Reports (ids as the app uses them):
 * <ul>
 * <li>input report 0x01 (interrupt IN, 64 bytes). DualSense family: [1..4] LX LY RX RY, [5] L2,
 *   [6] R2, [7] counter, [8] d-pad (low nibble, 8 = none) + Square 0x10 Cross 0x20 Circle 0x40
 *   Triangle 0x80, [9] L1 1 R1 2 L2 4 R2 8 Create 0x10 Options 0x20 L3 0x40 R3 0x80, [10] PS 1
 *   Touchpad 2 Mic 4 Fn L 0x10 Fn R 0x20 Shoulder L 0x40 Shoulder R 0x80, [53] battery (level
 *   0..8 | status << 4). DS4: [1..4] sticks, [5] d-pad + face, [6] as [9] above, [7] PS 1
 *   Touchpad 2 (+ counter << 2), [8] L2, [9] R2, [30] battery (level 0..10 | status << 4).</li>
 * <li>DualSense family feature reports: SET 0x80 = command, GET 0x81 = answer to the last 0x80
 *   command, SET 0x82 = stick calibration, GET 0x20 = firmware block. DS4: SET 0x90 = stick
 *   calibration, SET 0xA0 = command, GET 0xA4 = answer to it, GET 0xA3 = firmware block, GET 0x91 =
 *   originality. Any other report id stalls (the transfer returns -1).</li>
 * <li>output report 0x02 (interrupt OUT): recorded.</li>
 * </ul>
 *
 * <p>The 24 calibration bytes are this stand-in's own layout: for LX, LY, RX, RY in turn, three
 * little-endian 16-bit values centre, minimum, maximum, each a raw axis value (0..255) times 257.
 * The app only copies them (bytes 4..27 of the 0x81 calibration answer). Stick calibration writes
 * change the working copy; permanent memory (what survives power-off) takes it on a DualSense
 * commit [3,1], a DS4 commit [10,1,0] after [10,2,62,113,127,137], or, per stick module, when an
 * unlocked Edge module is locked again ([21,4,m,8] after [21,6,m,11]).
 */
public final class SimulatedController {

    /** The supported models, by USB product id (vendor 0x054C). */
    public enum Model {
        DS4(0x05C4, "Wireless Controller"),
        DS4V2(0x09CC, "Wireless Controller"),
        DUALSENSE(0x0CE6, "DualSense Wireless Controller"),
        EDGE(0x0DF2, "DualSense Edge Wireless Controller"),
        ACCESS(0x0E5F, "Access Controller"),
        VR2L(0x0E45, "PS VR2 Sense Controller (L)"),
        VR2R(0x0E46, "PS VR2 Sense Controller (R)");

        public final int productId;
        public final String productName;

        Model(int productId, String productName) {
            this.productId = productId;
            this.productName = productName;
        }

        public boolean isDs4() {
            return this == DS4 || this == DS4V2;
        }

        /** By name (dualsense, edge, ds4, ds4v2, access, vr2l, vr2r; any case) or product id ("0x0CE6"). */
        public static Model of(String name) {
            for (Model m : values()) {
                if (m.name().equalsIgnoreCase(name.trim())
                        || name.trim().equalsIgnoreCase(String.format("0x%04X", m.productId))) {
                    return m;
                }
            }
            throw new IllegalArgumentException("unknown controller model: " + name);
        }
    }

    public static final int VENDOR_ID = 0x054C;

    // Buttons: name, group (0 face, 1 options byte, 2 system byte, 3 d-pad), bit.
    private static final String[] BUTTONS = {"Square", "Cross", "Circle", "Triangle", "L1", "R1", "L2", "R2",
            "Create", "Options", "L3", "R3", "PS", "Touchpad", "Mic", "Fn L", "Fn R", "Shoulder L", "Shoulder R",
            "Up", "Down", "Left", "Right"};
    private static final int[] GROUP = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3};
    private static final int[] BIT = {0x10, 0x20, 0x40, 0x80, 1, 2, 4, 8, 0x10, 0x20, 0x40, 0x80, 1, 2, 4,
            0x10, 0x20, 0x40, 0x80, 0, 0, 0, 0};
    private static final String[][] ALIASES = {{"share", "Create"}, {"select", "Create"}, {"start", "Options"},
            {"home", "PS"}};

    // Telemetry record layout (offsets follow from the sizes): the fields every model has, then the
    // tail of the 190-byte record and of the Edge's 330-byte record.
    private static final String[] COMMON = {"Peripheral Serial Number:17", "Total Record Count:4",
            "Total Active Time:4", "Total Charge Time:4", "Haptic Device Active Time:4",
            "Adaptive Trigger Left Active Time:4", "Adaptive Trigger Right Active Time:4", "Battery Charge Count:2",
            "USB SDP Detect Count:2", "USB CDP Detect Count:2", "USB DCP Detect Count:2",
            "USB Type-C 1.5 Detect Count:2", "USB Type-C 3.0 Detect Count:2", "USB Unknown Detect Count:2",
            "Battery Charger Connect Count:2", "Battery Charge Voltage Error Count:1",
            "Battery Charge Temperature Error Count:1", "Battery Charge PMIC Error Count:1",
            "Battery Full Charge Count:2", "Headset Detect Count:2", "Headphone Detect Count:2",
            "USB Connect Count:2", "Bluetooth Connect Count:2", "Bluetooth Connect Timeout Count:2",
            "Sub CPU Startup Error Count:2", "Auth Challenge Count:4", "Auth Success Count:4", "Auth Fail Count:4"};
    private static final List<String> LAYOUT = new ArrayList<>();
    private static final List<String> EDGE_LAYOUT = new ArrayList<>();

    static {
        LAYOUT.addAll(Arrays.asList(COMMON));
        EDGE_LAYOUT.addAll(Arrays.asList(COMMON));
        for (String axis : new String[]{"Left Direction X", "Left Direction Y", "Right Direction X", "Right Direction Y"}) {
            LAYOUT.add("Analog Stick " + axis + " Round Trip Count:4");
            LAYOUT.add("Analog Stick " + axis + " Dynamic Range Value:2");
        }
        for (String b : new String[]{"D-pad Up", "D-pad Down", "D-pad Left", "D-pad Right", "Triangle", "Cross",
                "Square", "Circle", "L1", "L2", "L3", "R1", "R2", "R3", "Touchpad Touch Detect", "Touchpad Push Detect",
                "Options", "Create", "PS", "Mic"}) {
            LAYOUT.add(b + (b.startsWith("Touchpad") ? " Count:4" : " Push Count:4"));
        }
        for (String b : new String[]{"D-pad Up", "D-pad Down", "D-pad Left", "D-pad Right", "Triangle", "Cross",
                "Square", "Circle", "L1", "L2 Short Stroke", "L2 Middle Stroke", "L2 Full Stroke", "R1",
                "R2 Short Stroke", "R2 Middle Stroke", "R2 Full Stroke", "Touchpad Touch Detect",
                "Touchpad Push Detect", "Options", "Create", "PS", "Mic", "Back Button Left", "Back Button Right"}) {
            EDGE_LAYOUT.add(b + (b.startsWith("Touchpad") ? " Count:4" : " Push Count:4"));
        }
        for (String m : new String[]{"Current Left", "Current Right", "History1", "History2"}) {
            String p = "Stick Module " + m;
            EDGE_LAYOUT.addAll(Arrays.asList(p + " Serial Number:17", p + " X Direction Round Trip Count:4",
                    p + " X Direction Dynamic Range Value:2", p + " Y Direction Round Trip Count:4",
                    p + " Y Direction Dynamic Range Value:2", p + " Button Push Count:4",
                    p + " Function Button Push Count:4"));
        }
    }

    private static final int IDLE = 0, CENTRE = 1, RANGE = 2;

    private final Model model;
    UsbDevice device;
    boolean pluggedIn = true;

    private final int[] sticks = {128, 128, 128, 128};
    private int l2, r2;
    private final Set<String> held = new LinkedHashSet<>();
    private int batteryLevel;
    private int batteryStatus = 1;
    private int batteryMillivolts = 4000;
    private String serial;
    private String firmwareDate = "Mar 14 2024";
    private String firmwareTime = "10:20:30";
    private final int firmwareType = 0x0044, softwareSeries = 0x0002, boardId = 0x00000403, softwareVersion = 0x01000A00;
    private int bcdDevice = 0x0100, hardwareVersion = 0x0403, firmwareMajor = 0x0100, firmwareMinor = 0x0007,
            codeSize = 0x0003A000;
    private byte[] calibration = new byte[24];
    private byte[] permanentCalibration;
    private final boolean[] moduleUnlocked = new boolean[2];
    private boolean original = true;
    private final Map<String, Object> telemetry = new HashMap<>();

    private byte[] lastCommand = new byte[0];
    private byte[] lastDs4Command = new byte[0];
    private int telemetryChunk;
    private int calibrationMode = IDLE;
    private final int[] seenMin = new int[4], seenMax = new int[4];
    private boolean ds4PermanentMode;
    private int counter;
    private final List<byte[]> featureWrites = new ArrayList<>();
    private final List<byte[]> outputReports = new ArrayList<>();

    public SimulatedController(Model model) {
        this.model = model;
        batteryLevel = model.isDs4() ? 7 : 6;
        serial = String.format("SIM%04X%06d", model.productId, 1);
        int[] centre = {0x7F, 0x81, 0x80, 0x7E}, min = {4, 6, 3, 5}, max = {0xFB, 0xFA, 0xFC, 0xF9};
        for (int a = 0; a < 4; a++) {
            putAxis(a, 0, centre[a]);
            putAxis(a, 2, min[a]);
            putAxis(a, 4, max[a]);
        }
        telemetry.put("Total Record Count", 7L);
        telemetry.put("Total Active Time", 200000L);
        telemetry.put("Total Charge Time", 50000L);
        telemetry.put("USB Connect Count", 12L);
        telemetry.put("Stick Module Current Left Serial Number", "SIMMODULE-L01");
        telemetry.put("Stick Module Current Right Serial Number", "SIMMODULE-R01");
        permanentCalibration = calibration.clone();
    }

    public Model model() {
        return model;
    }

    /** The UsbDevice this controller is plugged in as (set by {@link Controllers}). */
    public UsbDevice device() {
        return device;
    }

    // ---- state set by callers ----

    /** Raw stick axes 0..255 (128 = centre). */
    public synchronized SimulatedController setSticks(int lx, int ly, int rx, int ry) {
        int[] v = {lx, ly, rx, ry};
        for (int a = 0; a < 4; a++) {
            sticks[a] = v[a] & 0xFF;
        }
        noteExtremes();
        return this;
    }

    /** Analog triggers 0..255. The digital L2/R2 bits follow the held buttons only. */
    public synchronized SimulatedController setTriggers(int left, int right) {
        l2 = left & 0xFF;
        r2 = right & 0xFF;
        return this;
    }

    /**
     * Replaces the held buttons. Names: Cross, Circle, Square, Triangle, Up, Down, Left, Right (also
     * "Dpad Up", "D-pad Up"), L1, R1, L2, R2, L3, R3, Create (Share, Select), Options (Start), PS
     * (Home), Touchpad, Mic, "Fn L", "Fn R", "Shoulder L", "Shoulder R"; case and spaces ignored.
     * A newly held button counts one push in the telemetry counters.
     */
    public synchronized SimulatedController setButtons(String... names) {
        Set<String> now = new LinkedHashSet<>();
        for (String n : names) {
            if (!n.trim().isEmpty()) {
                now.add(canonical(n));
            }
        }
        for (String b : now) {
            if (!held.contains(b)) {
                countPush(b);
            }
        }
        held.clear();
        held.addAll(now);
        return this;
    }

    /** Battery level (DualSense family 0..8, DS4 0..10) and charging (status nibble 1) or not (0). */
    public synchronized SimulatedController setBattery(int level, boolean charging) {
        batteryLevel = level & 0x0F;
        batteryStatus = charging ? 1 : 0;
        return this;
    }

    /** Battery voltage; reported as the raw word the app scales back (4566/4096 DualSense, 6400/4096 DS4). */
    public synchronized SimulatedController setBatteryMillivolts(int millivolts) {
        batteryMillivolts = millivolts;
        return this;
    }

    /** ASCII serial number (up to 18 characters; avoid '/', it ends up in a file name). */
    public synchronized SimulatedController setSerial(String serial) {
        this.serial = serial;
        return this;
    }

    public synchronized String serial() {
        return serial;
    }

    /** Firmware build date (e.g. "Mar 14 2024"; 0x20 keeps 11 characters, 0xA3 16) and time ("10:20:30"). */
    public synchronized SimulatedController setFirmware(String date, String time) {
        firmwareDate = date;
        firmwareTime = time;
        return this;
    }

    /** The DS4 0xA3 version block (LE from byte 33): bcdDevice, hardware version, firmware major/minor, code size. */
    public synchronized SimulatedController setDs4Versions(int bcdDevice, int hardwareVersion, int firmwareMajor,
                                                           int firmwareMinor, int codeSize) {
        this.bcdDevice = bcdDevice;
        this.hardwareVersion = hardwareVersion;
        this.firmwareMajor = firmwareMajor;
        this.firmwareMinor = firmwareMinor;
        this.codeSize = codeSize;
        return this;
    }

    public synchronized SimulatedController setCalibration(byte[] bytes) {
        calibration = Arrays.copyOf(bytes, 24);
        permanentCalibration = calibration.clone();
        return this;
    }

    /** The stored 24 calibration bytes (a copy). */
    public synchronized byte[] calibration() {
        return calibration.clone();
    }

    /** The 24 calibration bytes in permanent memory, kept after power-off (a copy). */
    public synchronized byte[] permanentCalibration() {
        return permanentCalibration.clone();
    }

    /** Edge stick module 0 (left) or 1 (right) unlocked. */
    public synchronized SimulatedController setModuleUnlocked(int module, boolean unlocked) {
        moduleUnlocked[module] = unlocked;
        return this;
    }

    public synchronized boolean moduleUnlocked(int module) {
        return moduleUnlocked[module];
    }

    /** DS4: whether GET 0x91 answers (original) or stalls (not original). */
    public synchronized SimulatedController setOriginal(boolean original) {
        this.original = original;
        return this;
    }

    /** A telemetry field by the name of the record layout (a number, or text for "... Serial Number"). */
    public synchronized SimulatedController setTelemetry(String field, Object value) {
        telemetry.put(field, value);
        return this;
    }

    private Object telemetry(String field) {
        if (field.equals("Peripheral Serial Number") && !telemetry.containsKey(field)) {
            return serial;
        }
        Object v = telemetry.get(field);
        return v != null ? v : field.contains("Serial Number") ? "" : (Object) 0L;
    }

    // ---- what the app did (for tests) ----

    /** Every accepted SET_REPORT feature buffer, report id first. */
    public synchronized List<byte[]> featureWrites() {
        return new ArrayList<>(featureWrites);
    }

    /** Every output report received on the OUT endpoint. */
    public synchronized List<byte[]> outputReports() {
        return new ArrayList<>(outputReports);
    }

    // ---- the device side (called by ShadowControllerConnection) ----

    synchronized byte[] inputReport() {
        noteExtremes();
        // Bytes not set below stay zero. Real DualSense and DS4 input reports also carry
        // motion-sensor and touchpad data, which this stub never fills.
        byte[] r = new byte[64];
        r[0] = 0x01;
        for (int a = 0; a < 4; a++) {
            r[1 + a] = (byte) sticks[a];
        }
        int face = hat(), options = 0, system = 0;
        for (String b : held) {
            int i = Arrays.asList(BUTTONS).indexOf(b);
            if (GROUP[i] == 0) face |= BIT[i];
            if (GROUP[i] == 1) options |= BIT[i];
            if (GROUP[i] == 2) system |= BIT[i];
        }
        counter++;
        if (model.isDs4()) {
            r[5] = (byte) face;
            r[6] = (byte) options;
            r[7] = (byte) (system | (counter << 2));
            r[8] = (byte) l2;
            r[9] = (byte) r2;
            r[30] = (byte) (batteryLevel | batteryStatus << 4);
        } else {
            r[5] = (byte) l2;
            r[6] = (byte) r2;
            r[7] = (byte) counter;
            r[8] = (byte) face;
            r[9] = (byte) options;
            r[10] = (byte) system;
            r[53] = (byte) (batteryLevel | batteryStatus << 4);
        }
        return r;
    }

    /** SET_REPORT feature; false = stall (an id this model does not have). */
    synchronized boolean setFeature(int id, byte[] payload) {
        if (model.isDs4() ? id != 0x90 && id != 0xA0 : id != 0x80 && id != 0x82) {
            return false;
        }
        byte[] write = new byte[payload.length + 1];
        write[0] = (byte) id;
        System.arraycopy(payload, 0, write, 1, payload.length);
        featureWrites.add(write);
        if (id == 0x82 || id == 0x90) {
            calibrationCommand(payload);
        } else if (id == 0xA0) {
            lastDs4Command = payload;
            if (startsWith(payload, 10, 2, 62, 113, 127, 137)) ds4PermanentMode = true;
            if (startsWith(payload, 10, 1, 0) && payload.length == 3) {
                if (ds4PermanentMode) permanentCalibration = calibration.clone();
                ds4PermanentMode = false;
            }
        } else {
            lastCommand = payload;
            telemetryChunk = 0;
            if (model == Model.EDGE && payload.length >= 4 && payload[0] == 21 && (payload[2] & 0xFF) < 2) {
                if (payload[1] == 6 && payload[3] == 11) moduleUnlocked[payload[2]] = true;
                if (payload[1] == 4 && payload[3] == 8 && moduleUnlocked[payload[2]]) {
                    System.arraycopy(calibration, payload[2] * 12, permanentCalibration, payload[2] * 12, 12);
                    moduleUnlocked[payload[2]] = false;
                }
            }
            if (payload.length == 2 && payload[0] == 3 && payload[1] == 1) {
                permanentCalibration = calibration.clone();
            }
        }
        return true;
    }

    /** GET_REPORT feature: the whole report, report id first, or null = stall. */
    synchronized byte[] getFeature(int id) {
        if (model.isDs4()) {
            if (id == 0xA3) return ds4FirmwareBlock();
            if (id == 0x91) return original ? new byte[]{(byte) 0x91, 0, 0, 0, 0} : null;
            if (id == 0xA4) {
                byte[] r = echo(0xA4, lastDs4Command, 64);
                if (startsWith(lastDs4Command, 2, 1)) putLe(r, 6, 2, raw(6400));
                return r;
            }
            return null;
        }
        if (id == 0x20) return firmwareBlock();
        if (id != 0x81) return null;
        byte[] c = lastCommand;
        if (startsWith(c, 0x01, 0x13)) {
            byte[] r = echo(0x81, new byte[]{0x01, 0x13}, 64);
            putText(r, 3, 28, serial);
            return r;
        }
        if (startsWith(c, 0x02, 0x06)) {
            byte[] r = echo(0x81, c, 64);
            putLe(r, 4, 2, raw(4566));
            return r;
        }
        if (startsWith(c, 0x70, 0x01)) {
            return telemetryChunk(telemetryChunk++);
        }
        if (c.length > 0 && allZero(c)) {
            byte[] r = echo(0x81, new byte[3], 64);
            if (c.length == 2) {                       // the app's (blank) read-calibration command
                r[3] = 24;
                System.arraycopy(calibration, 0, r, 4, 24);
            } else if (c.length == 3) {                // the Edge's (blank) module status command
                r[3] = (byte) (model == Model.EDGE && moduleUnlocked[0] ? 0x84 : 0x80);
            } else if (c.length == 63) {               // the (blank) serial block command
                putText(r, 3, 18, serial);
                r[21] = (byte) (model == Model.EDGE && moduleUnlocked[1] ? 0x84 : 0x80);
            }
            return r;
        }
        return echo(0x81, c, 64);
    }

    /**
     * Any bytes are accepted and only recorded. A real controller acts on its output report
     * (rumble, lights), and nothing here imitates that.
     */
    synchronized int outputReport(byte[] report) {
        outputReports.add(report);
        return report.length;
    }

    // ---- internals ----

    private void calibrationCommand(byte[] p) {
        if (p.length == 24) {                          // CalibrationDataSync: the 24 bytes themselves
            calibration = p.clone();
            calibrationMode = IDLE;
        } else if (startsWith(p, 1, 1, 1)) {           // centre calibration: start sampling
            calibrationMode = CENTRE;
        } else if (startsWith(p, 1, 1, 2)) {           // range calibration: start sampling
            calibrationMode = RANGE;
            for (int a = 0; a < 4; a++) {
                seenMin[a] = seenMax[a] = sticks[a];
            }
        } else if (allZero(p)) {                       // the app's blank step / stop commands
            for (int a = 0; a < 4; a++) {
                if (calibrationMode == CENTRE) putAxis(a, 0, sticks[a]);
                if (calibrationMode == RANGE) {
                    putAxis(a, 2, seenMin[a]);
                    putAxis(a, 4, seenMax[a]);
                }
            }
            if (calibrationMode == RANGE) calibrationMode = IDLE;
        }
    }

    private void noteExtremes() {
        for (int a = 0; a < 4; a++) {
            seenMin[a] = Math.min(seenMin[a], sticks[a]);
            seenMax[a] = Math.max(seenMax[a], sticks[a]);
        }
    }

    private void putAxis(int axis, int field, int raw) {
        putLe(calibration, axis * 6 + field, 2, raw * 257);
    }

    private int hat() {
        boolean up = held.contains("Up"), down = held.contains("Down"), left = held.contains("Left"),
                right = held.contains("Right");
        if (up && right) return 1;
        if (down && right) return 3;
        if (down && left) return 5;
        if (up && left) return 7;
        return up ? 0 : right ? 2 : down ? 4 : left ? 6 : 8;
    }

    private int raw(int scale) {
        return (batteryMillivolts * 4096 + scale - 1) / scale;
    }

    private byte[] firmwareBlock() {
        byte[] r = new byte[64];
        r[0] = 0x20;
        putText(r, 1, 11, firmwareDate);
        putText(r, 12, 8, firmwareTime);
        putLe(r, 20, 2, firmwareType);
        putLe(r, 22, 2, softwareSeries);
        putLe(r, 24, 4, boardId);
        putLe(r, 28, 4, softwareVersion);
        return r;
    }

    private byte[] ds4FirmwareBlock() {
        byte[] r = new byte[49];
        r[0] = (byte) 0xA3;
        putText(r, 1, 16, firmwareDate);
        putText(r, 17, 16, firmwareTime);
        putLe(r, 33, 2, bcdDevice);
        putLe(r, 35, 2, hardwareVersion);
        putLe(r, 37, 4, firmwareMajor);
        putLe(r, 41, 2, firmwareMinor);
        putLe(r, 43, 2, softwareSeries);
        putLe(r, 45, 4, codeSize);
        return r;
    }

    /** Chunk k of the telemetry record: data at 5..59 in the first chunk, at 4..59 in later ones. */
    private byte[] telemetryChunk(int k) {
        byte[] record = telemetryRecord();
        byte[] r = echo(0x81, new byte[]{0x70, 0x01, (byte) k}, 64);
        int first = k == 0 ? 5 : 4;
        if (k == 0) r[4] = (byte) record.length;
        int start = k == 0 ? 0 : 55 + (k - 1) * 56;
        for (int i = first; i < 60 && start + i - first < record.length; i++) {
            r[i] = record[start + i - first];
        }
        return r;
    }

    private byte[] telemetryRecord() {
        List<String> layout = model == Model.EDGE ? EDGE_LAYOUT : LAYOUT;
        byte[] record = new byte[model == Model.EDGE ? 330 : 190];
        int offset = 0;
        for (String f : layout) {
            String name = f.substring(0, f.lastIndexOf(':'));
            int size = Integer.parseInt(f.substring(f.lastIndexOf(':') + 1));
            Object v = telemetry(name);
            if (v instanceof String) {
                putText(record, offset, size, (String) v);
            } else {
                putLe(record, offset, size, ((Number) v).longValue());
            }
            offset += size;
        }
        return record;
    }

    private void countPush(String button) {
        String key = button.equals("Touchpad") ? "Touchpad Push Detect Count"
                : (GROUP[Arrays.asList(BUTTONS).indexOf(button)] == 3 ? "D-pad " : "") + button + " Push Count";
        telemetry.put(key, ((Number) telemetry(key)).longValue() + 1);
        if (button.equals("L2") || button.equals("R2")) {
            String full = button + " Full Stroke Push Count";
            telemetry.put(full, ((Number) telemetry(full)).longValue() + 1);
        }
    }

    static String canonical(String name) {
        String key = name.toLowerCase(Locale.ROOT).replaceAll("[\\s_-]", "");
        if (key.startsWith("dpad")) key = key.substring(4);
        for (String[] a : ALIASES) {
            if (a[0].equals(key)) return a[1];
        }
        for (String b : BUTTONS) {
            if (b.toLowerCase(Locale.ROOT).replace(" ", "").equals(key)) return b;
        }
        throw new IllegalArgumentException("unknown button: " + name);
    }

    private static byte[] echo(int id, byte[] command, int length) {
        byte[] r = new byte[length];
        r[0] = (byte) id;
        System.arraycopy(command, 0, r, 1, Math.min(command.length, length - 1));
        return r;
    }

    private static boolean startsWith(byte[] p, int... prefix) {
        if (p.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if ((p[i] & 0xFF) != prefix[i]) return false;
        }
        return true;
    }

    private static boolean allZero(byte[] p) {
        for (byte b : p) {
            if (b != 0) return false;
        }
        return true;
    }

    private static void putLe(byte[] b, int offset, int size, long value) {
        for (int i = 0; i < size; i++) {
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void putText(byte[] b, int offset, int size, String text) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, offset, Math.min(size, t.length));
    }
}
