package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApplyLoadActivityTest {

    ApplyLoadActivity activity;
    Spinner categories;
    EditText load;

    @Before
    public void open() throws Exception {
        StandInHelper.online();
        Intent intent = new Intent().putExtra("dist", "Kamrup").putExtra("sub", "SD01");
        activity = Robolectric.buildActivity(ApplyLoadActivity.class, intent).setup().get();
        categories = activity.findViewById(R.id.category_spn);
        load = activity.findViewById(R.id.load_ET);
        StandInHelper.waitFor(() -> categories.getCount() > 0);
    }

    private int position(String code) {
        for (int i = 0; i < categories.getCount(); i++) {
            if (categories.getItemAtPosition(i).toString().startsWith(code)) {
                return i;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void loadWithinTheCategoryRangeGoesOnWithItsCode() {
        assertEquals("41-Domestic", categories.getItemAtPosition(0));
        categories.setSelection(position("42-"));
        load.setText("20");
        activity.findViewById(R.id.continue_btn).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42", next.getStringExtra("cat"));
        assertEquals("20", next.getStringExtra("load"));
        assertEquals("Kamrup", next.getStringExtra("dist"));
        assertEquals("SD01", next.getStringExtra("sub"));
    }

    @Test
    public void emptyOrOutOfRangeLoadIsRefused() {
        activity.findViewById(R.id.continue_btn).performClick();
        assertEquals("Please enter the load first!", ShadowToast.getTextOfLatestToast());
        load.setText(".");
        activity.findViewById(R.id.continue_btn).performClick();
        assertEquals("Please select Correct load or Category!", load.getError().toString());

        categories.setSelection(position("43-"));
        load.setText("4.9");
        activity.findViewById(R.id.continue_btn).performClick();
        assertEquals("Your Applied load in not in the range of selected category!", ShadowToast.getTextOfLatestToast());
        load.setText("50.5");
        activity.findViewById(R.id.continue_btn).performClick();
        assertNotNull(load.getError());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsSystemErrorAndCloses() throws Exception {
        StandInServer.stop();
        try {
            ApplyLoadActivity offline = Robolectric.buildActivity(ApplyLoadActivity.class).setup().get();
            StandInHelper.waitFor(offline::isFinishing);
            assertEquals("System error! Please try again!", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.start();
        }
    }
}
