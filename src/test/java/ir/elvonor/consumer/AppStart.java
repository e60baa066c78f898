/*
 * Launches the app, opens each screen it starts until one starts nothing within about ten seconds
 * of app time, then prints that last screen's class and its visible texts.
 */
package ir.elvonor.consumer;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The app's start as a device does it: the backend stand-in runs, the app points at it, SplashActivity
 * is launched in Robolectric and the main looper runs; then the screen that shows is printed.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
public class AppStart extends AppHarness {

    @Test
    public void start() {
        Activity screen = launchApp();
        for (Intent next; (next = awaitScreenChange()) != null; ) screen = open(next);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : screenTexts(screen)) System.out.println("  " + text);
    }

    /** The next screen the app opens within ten seconds, or null when it stays. */
    private static Intent awaitScreenChange() {
        // 100 passes of settle(100) make about ten seconds of app time; real time is longer by the
        // sleeps.
        for (int i = 0; i < 100; i++) {
            Intent next = nextIntent();
            if (next != null) return next;
            settle(100);
        }
        return null;
    }
}
