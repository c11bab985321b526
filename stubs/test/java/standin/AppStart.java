/*
 * Sets up the pad from system properties before MainActivity is built, so its state is in place
 * before the app can read it. Integer.decode lets numbers be hex, for example 0x80, and a battery
 * level with no second value counts as charging. Each 20 ms step both sleeps and idles the main
 * looper, so off-main threads and posted main-thread work advance together.
 */
package standin;

import android.os.Looper;
import android.widget.TextView;

import com.alridex.driftguard.MainActivity;
import com.alridex.driftguard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.controller.Controllers;
import standin.controller.SimulatedController;

import static org.robolectric.Shadows.shadowOf;

/**
 * THE START, not app code and not a test (it asserts nothing): the host's part. It plugs the
 * stand-in controller into Robolectric's UsbManager, launches MainActivity under Robolectric, lets
 * the app run its own polling for a few seconds, and prints the terminal text, the connection
 * indicator and the battery text.
 *
 * <pre>
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
 *     [-Dcontroller=dualsense|edge|ds4|ds4v2|access|vr2l|vr2r] [-Dsticks=lx,ly,rx,ry] [-Dbuttons=Cross,...]
 *     [-Dtriggers=l2,r2] [-Dbattery=level[,charging]] [-Dseconds=3]
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws InterruptedException {
        SimulatedController pad = Controllers.plugIn(System.getProperty("controller", "dualsense"));
        int[] sticks = numbers("sticks");
        if (sticks.length == 4) {
            pad.setSticks(sticks[0], sticks[1], sticks[2], sticks[3]);
        }
        int[] triggers = numbers("triggers");
        if (triggers.length == 2) {
            pad.setTriggers(triggers[0], triggers[1]);
        }
        int[] battery = numbers("battery");
        if (battery.length > 0) {
            pad.setBattery(battery[0], battery.length < 2 || battery[1] != 0);
        }
        pad.setButtons(System.getProperty("buttons", "").split(","));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long millis = (long) (Double.parseDouble(System.getProperty("seconds", "3")) * 1000);
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);                                   // background coroutines run in real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // main-thread work and delays
        }

        System.out.println("==== stand-in: " + pad.model() + String.format(" (0x%04X:0x%04X)",
                SimulatedController.VENDOR_ID, pad.model().productId));
        System.out.println("==== terminal (R.id.terminalTextView):");
        System.out.println(text(activity, R.id.terminalTextView));
        System.out.println("==== connection indicator (R.id.connectionIndicator): " + text(activity, R.id.connectionIndicator));
        System.out.println("==== battery (R.id.batteryStatus): " + text(activity, R.id.batteryStatus));
    }

    private static String text(MainActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "(no view)" : String.valueOf(view.getText());
    }

    private static int[] numbers(String property) {
        String value = System.getProperty(property, "").trim();
        if (value.isEmpty()) {
            return new int[0];
        }
        String[] parts = value.split(",");
        int[] out = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = Integer.decode(parts[i].trim());
        }
        return out;
    }
}
