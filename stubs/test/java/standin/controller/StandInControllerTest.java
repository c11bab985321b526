package standin.controller;

import android.content.Context;

import com.google.android.gms.internal.ads.od;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Checks the controller STAND-IN itself (not the app): through the app's HID wrapper od, its
 * answers come from its state and change after writes.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static byte[] calibrationRead(od hid) {
        hid.w(new byte[0], 0x80, 2);
        return Arrays.copyOfRange(hid.n(0x81, 63), 4, 28);
    }

    @Test
    public void inputReportFollowsState() {
        SimulatedController pad = Controllers.plugIn("dualsense");
        od hid = new od(context, pad.device());
        pad.setSticks(10, 20, 30, 40).setTriggers(50, 60).setButtons("Cross", "Options", "PS").setBattery(4, true);
        byte[] in = hid.v();
        assertEquals(1, in[0]);
        assertArrayEquals(new byte[]{10, 20, 30, 40, 50, 60}, Arrays.copyOfRange(in, 1, 7));
        assertArrayEquals(new byte[]{0x28, 0x20, 0x01}, Arrays.copyOfRange(in, 8, 11));
        assertEquals(0x14, in[53]);
    }

    @Test
    public void calibrationWritesChangeTheStoredBytes() {
        SimulatedController pad = Controllers.plugIn("dualsense");
        od hid = new od(context, pad.device());
        byte[] factory = calibrationRead(hid);
        assertArrayEquals(pad.calibration(), factory);

        pad.setSticks(140, 120, 130, 125);
        hid.w(new byte[]{1, 1, 1}, 0x82, 3);
        hid.w(new byte[0], 0x82, 0);
        byte[] centred = calibrationRead(hid);
        assertFalse(Arrays.equals(factory, centred));
        assertEquals(140, centred[1] & 0xFF);

        hid.w(new byte[]{1, 1, 2}, 0x82, 3);
        pad.setSticks(0, 255, 10, 250).setSticks(255, 0, 240, 5);
        hid.w(new byte[0], 0x82, 0);
        byte[] ranged = calibrationRead(hid);
        assertEquals(0, ranged[3]);
        assertEquals((byte) 0xFF, ranged[5]);

        hid.w(factory, 0x82, 24);
        assertArrayEquals(factory, calibrationRead(hid));
    }

    @Test
    public void edgeModuleStatusFollowsLockAndUnlock() {
        SimulatedController pad = Controllers.plugIn("edge");
        od hid = new od(context, pad.device());
        hid.w(new byte[0], 0x80, 3);
        assertFalse(Arrays.asList(toList(hid.n(0x81, 63))).contains(0x84));
        hid.w(new byte[]{21, 6, 0, 11}, 0x80, 4);
        hid.w(new byte[0], 0x80, 3);
        assertTrue(Arrays.asList(toList(hid.n(0x81, 63))).contains(0x84));
        hid.w(new byte[]{21, 4, 0, 8}, 0x80, 4);
        assertFalse(pad.moduleUnlocked(0));
    }

    @Test
    public void ds4AnswersItsOwnReports() {
        SimulatedController pad = Controllers.plugIn("ds4");
        od hid = new od(context, pad.device());
        assertEquals((byte) 0x91, hid.n(0x91, 4)[0]);
        pad.setOriginal(false);
        assertEquals(0, hid.n(0x91, 4).length);
        assertEquals(49, hid.n(0xA3, 64).length);
        assertEquals(0, hid.n(0x81, 63).length);
        pad.setBatteryMillivolts(3900);
        hid.w(new byte[]{2, 1}, 0xA0, 2);
        byte[] a4 = hid.n(0xA4, 0x40);
        assertEquals(3900, (((a4[6] & 0xFF) | (a4[7] & 0xFF) << 8) * 6400) >> 12);
    }

    private static Integer[] toList(byte[] bytes) {
        Integer[] out = new Integer[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = bytes[i] & 0xFF;
        }
        return out;
    }
}
