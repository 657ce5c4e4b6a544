package com.garvenor.statussaver.frags;

import android.content.Intent;
import android.os.Looper;

import com.garvenor.statussaver.R;
import com.garvenor.statussaver.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: the rate dialog shows on the third open of the home screen only, and opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class RatefragTest {

    private static Ratefrag openHome(MainActivity[] host) {
        host[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (Ratefrag) host[0].getFragmentManager().findFragmentByTag("Ratefrag");
    }

    @Test
    public void showsOnThirdOpenOnlyAndRateOpensStorePage() {
        MainActivity[] home = new MainActivity[1];
        assertNull(openHome(home));
        assertNull(openHome(home));
        Ratefrag rate = openHome(home);
        assertNotNull(rate);
        assertNull(openHome(new MainActivity[1]));

        rate.getView().findViewById(R.id.button_rate).performClick();
        Intent store = shadowOf(home[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.garvenor.statussaver"));
    }
}
