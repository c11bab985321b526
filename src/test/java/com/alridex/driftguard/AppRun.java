/*
 * Drives MainActivity under Robolectric for the tests. launch builds the activity and takes it
 * through its whole setup. run alternates real 20 ms sleeps with 20 ms of main-looper time, so the
 * app's background threads and its posted UI work both advance. runUntil polls a condition between
 * those steps. The readers pull text out of the activity's views.
 */
package com.alridex.driftguard;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts MainActivity as the launcher does and lets its own coroutines run. */
public final class AppRun {
    private AppRun() {
    }

    /** First-run welcome dialog off unless a test wants it. */
    public static void skipWelcome() {
        // commit writes synchronously, so an activity launched right after already sees the dialog
        // as shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.alridex.driftguard_preferences",
                Context.MODE_PRIVATE).edit().putBoolean("initialDialogShown", true).commit();
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper and the app's background work for the given time. */
    public static void run(long millis) {
        // Time advances in whole 20 ms steps, so the wait is rounded up: run(30) sleeps and idles
        // twice, and run(0) does nothing.
        for (long t = 0; t < millis; t += 20) {
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs until the condition holds, at most the given time; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        // The condition is checked before every step, so a condition that already holds costs no
        // time, and millis of 0 only reports the current value.
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 20) {
            run(20);
        }
        return condition.getAsBoolean();
    }

    public static String terminal(MainActivity activity) {
        return text(activity, R.id.terminalTextView);
    }

    /** How many times the terminal holds the text. */
    public static int count(MainActivity activity, String text) {
        // Pattern.quote makes the text literal. The limit of -1 keeps trailing empty pieces, so a
        // match at the very end still counts: "a.b." split on "." gives 3 pieces, which is 2
        // matches.
        return terminal(activity).split(Pattern.quote(text), -1).length - 1;
    }

    public static String text(MainActivity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared when it threw.
            Thread.currentThread().interrupt();
        }
    }
}
