package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @Before
    public void online() throws Exception {
        StandInHelper.online();
    }

    static AddressActivity open(String cat) {
        Intent intent = new Intent().putExtra("dist", "Kamrup").putExtra("sub", "SD01").putExtra("cat", cat)
                .putExtra("load", "2").putExtra("name", "Ranjit Das").putExtra("father", "Bimal Das")
                .putExtra("type", "postPaidConsumer").putExtra("gstn", "");
        return Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
    }

    static void fill(AddressActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void fillRequired(AddressActivity activity) {
        fill(activity, R.id.area_ET, "Ward 4");
        fill(activity, R.id.vill_ET, "Hilltop");
        fill(activity, R.id.post_ET, "Hilltop PO");
        fill(activity, R.id.police_ET, "Hilltop PS");
        fill(activity, R.id.pin_ET, "781001");
        fill(activity, R.id.mobile_ET, "9876512345");
    }

    private String errorAfterContinue(AddressActivity activity, int id) {
        activity.findViewById(R.id.conti_btn).performClick();
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void validAddressAsksForAnOtpAndOpensOtpWithEveryField() throws Exception {
        AddressActivity activity = open("41");
        fillRequired(activity);
        fill(activity, R.id.road_ET, "Main Rd");
        fill(activity, R.id.email_ET, "ranjit@mail.example");
        activity.findViewById(R.id.conti_btn).performClick();
        StandInHelper.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("temp"));
        assertEquals("9876512345", next.getStringExtra("mob"));
        assertEquals("Main Rd", next.getStringExtra("road"));
        assertEquals("", next.getStringExtra("byLane"));
        assertEquals("Ward 4", next.getStringExtra("area"));
        assertEquals("781001", next.getStringExtra("pin"));
        assertEquals("ranjit@mail.example", next.getStringExtra("email"));
        assertEquals("Ranjit Das", next.getStringExtra("name"));
        assertEquals("41", next.getStringExtra("cat"));
    }

    @Test
    public void checksRunInOrderAndOnlyTheFirstFailureIsShown() {
        AddressActivity activity = open("41");
        int[] required = {R.id.area_ET, R.id.vill_ET, R.id.post_ET, R.id.police_ET, R.id.pin_ET, R.id.mobile_ET};
        for (int id : required) {
            assertNotNull(id + " is checked next", errorAfterContinue(activity, id));
            fill(activity, id, id == R.id.pin_ET ? "7810" : id == R.id.mobile_ET ? "98765" : "x");
        }
        assertEquals("Invalid Mobile No", errorAfterContinue(activity, R.id.mobile_ET));
        fill(activity, R.id.mobile_ET, "9876512345");
        fill(activity, R.id.email_ET, "ranjit.mail.example");
        assertEquals("Invalid Email Id", errorAfterContinue(activity, R.id.email_ET));
        fill(activity, R.id.email_ET, "");
        assertEquals("Invalid Pin Code", errorAfterContinue(activity, R.id.pin_ET));
        fill(activity, R.id.pin_ET, "781001");
        fill(activity, R.id.aadhar_ET, "12345");
        assertEquals("Invalid Aadhar Number", errorAfterContinue(activity, R.id.aadhar_ET));
        fill(activity, R.id.aadhar_ET, "");
        fill(activity, R.id.pan_ET, "ABCDE");
        assertEquals("Invalid PAN Number", errorAfterContinue(activity, R.id.pan_ET));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void temporaryCategoryAsksForAtMostNinetyDays() throws Exception {
        assertEquals(View.GONE, open("41").findViewById(R.id.no_of_days_ET).getVisibility());
        AddressActivity activity = open("55");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.temp_TV).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_of_days_ET).getVisibility());
        fillRequired(activity);
        assertEquals("Please enter the no of days", errorAfterContinue(activity, R.id.no_of_days_ET));
        fill(activity, R.id.no_of_days_ET, "91");
        assertEquals("No of days cannot be greater than 90 Days", errorAfterContinue(activity, R.id.no_of_days_ET));

        fill(activity, R.id.no_of_days_ET, "90");
        activity.findViewById(R.id.conti_btn).performClick();
        StandInHelper.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("90", shadowOf(activity).getNextStartedActivity().getStringExtra("temp"));
    }

    @Test
    public void mobileDataOffIsRefused() {
        AddressActivity activity = open("41");
        fillRequired(activity);
        StandInHelper.mobileData(false);
        activity.findViewById(R.id.conti_btn).performClick();
        assertEquals("Please switch on your mobile data!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
