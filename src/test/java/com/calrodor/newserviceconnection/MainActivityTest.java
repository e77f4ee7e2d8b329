/*
 * Checks the start screen's two buttons. Apply and track both need a district and a sub-division,
 * and a missing one stops the press before any screen is started. Once both are filled, apply
 * opens the load screen with both values and track opens the status screen with the sub-division.
 */
package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startGoesOnToApplyOrTrackWithDistrictAndSubDivision() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText dist = main.findViewById(R.id.dist_ET);
        EditText sub = main.findViewById(R.id.sub_ET);

        // Apply with both fields empty flags the district. Track with only the district filled
        // flags the sub-division. Neither press starts a screen.
        main.findViewById(R.id.apply_btn).performClick();
        assertNotNull(dist.getError());
        dist.setText("Kamrup");
        main.findViewById(R.id.status_btn).performClick();
        assertNotNull(sub.getError());
        assertNull(shadowOf(main).getNextStartedActivity());

        sub.setText("SD01");
        main.findViewById(R.id.apply_btn).performClick();
        Intent apply = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyLoadActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("Kamrup", apply.getStringExtra("dist"));
        assertEquals("SD01", apply.getStringExtra("sub"));

        main.findViewById(R.id.status_btn).performClick();
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplicationStatusActivity.class.getName(), track.getComponent().getClassName());
        // For track, only the sub-division extra is checked.
        assertEquals("SD01", track.getStringExtra("sub"));
    }
}
