/*
 * Checks the double-tap guard of OnClickAvoidForceListener against the clock that Robolectric
 * advances when the main looper is idled.
 */
package core.eamp.cc.base.ui.listener;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnClickAvoidForceListenerTest {

    private int clicks;

    @Test
    public void aRepeatClickWithinASecondIsDropped() {
        View button = new View(RuntimeEnvironment.getApplication());
        button.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                clicks++;
            }
        });
        button.performClick();
        // The second click comes with no time passed, so it is dropped.
        button.performClick();
        assertEquals(1, clicks);

        // 10 ms short of MIN_CLICK_DELAY_TIME after the counted click, a click is still dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnClickAvoidForceListener.MIN_CLICK_DELAY_TIME - 10));
        button.performClick();
        assertEquals(1, clicks);

        // The extra 10 ms reaches exactly MIN_CLICK_DELAY_TIME, and the guard lets that click
        // through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        button.performClick();
        assertEquals(2, clicks);
    }
}
