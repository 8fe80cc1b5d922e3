/*
 * Checks that ClickThrottle refuses a second click on the same view within its interval, measured
 * from the last allowed click, and tracks each view separately. Time moves by idling the
 * Robolectric main looper, which advances the clock the throttle reads.
 */
package com.ximalaya.ting.android.framework.util2;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickThrottleTest {

    @Test
    public void refusesARepeatOnTheSameViewWithinTheInterval() {
        View button = new View(RuntimeEnvironment.getApplication());
        View other = new View(RuntimeEnvironment.getApplication());
        ClickThrottle throttle = ClickThrottle.getInstance();

        assertTrue(throttle.isClickAllowed(button));
        // At 300 ms the repeat on the same view is still inside the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(throttle.isClickAllowed(button));
        // The refused click did not restart the interval: 500 ms after the allowed one it passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(throttle.isClickAllowed(button));
        // A different view keeps its own record, so it passes even though button was allowed at
        // that very moment.
        assertTrue(throttle.isClickAllowed(other));
    }
}
