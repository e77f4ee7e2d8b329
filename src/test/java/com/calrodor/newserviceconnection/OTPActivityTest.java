/*
 * Checks the six-box OTP screen against the StandInServer, which keeps the last code it generated
 * for each number and hands it out through sms(). The setup method opens the screen with every
 * extra in KEYS. resend() asks for a new code and moves the test onto the screen that restarts.
 * submit() types a code one digit per box and returns the intent started once the screen finishes.
 */
package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    /**
     * These extras are carried through the screen. Each value is its key plus " value", except
     * mob, which is the number the code is sent to and looked up by.
     */
    static final String[] KEYS = {"dist", "sub", "cat", "load", "name", "father", "type", "gstn", "house", "byLane",
            "road", "area", "vill", "post", "police", "pin", "mob", "email", "aadhar", "pan", "temp"};
    static final int[] BOXES = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};

    OTPActivity activity;

    @Before
    public void open() throws Exception {
        StandInHelper.online();
        Intent intent = new Intent();
        for (String key : KEYS) {
            intent.putExtra(key, key.equals("mob") ? "9876554321" : key + " value");
        }
        activity = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    private Intent resend() throws Exception {
        activity.findViewById(R.id.resendOTP).performClick();
        // The screen is expected to finish and start itself again. The test builds that new screen
        // from its intent, so later calls act on the new instance.
        StandInHelper.waitFor(activity::isFinishing);
        Intent again = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(OTPActivity.class, again).setup().get();
        return again;
    }

    private Intent submit(String code) throws Exception {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) activity.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
        activity.findViewById(R.id.submitOTP).performClick();
        StandInHelper.waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void codeSentByTheServerOpensBasicDetailsWithEveryExtra() throws Exception {
        // resend() runs first, so the server has generated a code for this number before sms()
        // reads it.
        assertEquals(OTPActivity.class.getName(), resend().getComponent().getClassName());
        String code = StandInServer.sms("9876554321");
        ((EditText) activity.findViewById(R.id.otp1)).setText(code.substring(0, 1));
        // Typing one digit is expected to move focus to the next box.
        assertTrue(activity.findViewById(R.id.otp2).hasFocus());

        Intent next = submit(code);
        assertEquals(BasicDetailsActivity.class.getName(), next.getComponent().getClassName());
        for (String key : KEYS) {
            assertEquals(key, key.equals("mob") ? "9876554321" : key + " value", next.getStringExtra(key));
        }
    }

    @Test
    public void wrongCodeRestartsWithInvalidOtp() throws Exception {
        resend();
        String code = StandInServer.sms("9876554321");
        // Only the last digit changes, to 0, or to 1 when it already is 0, so the code is wrong by
        // exactly one digit. For example, 482913 becomes 482910 and 482910 becomes 482911.
        String wrong = code.substring(0, 5) + (code.charAt(5) == '0' ? "1" : "0");
        Intent again = submit(wrong);
        assertEquals(OTPActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("9876554321", again.getStringExtra("mob"));
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankBoxIsRefused() {
        // Five of the six boxes are filled and the last is left blank. The submit button must stay
        // enabled and nothing may be started.
        for (int i = 0; i < 5; i++) {
            ((EditText) activity.findViewById(BOXES[i])).setText("1");
        }
        activity.findViewById(R.id.submitOTP).performClick();
        assertEquals("OTP field cannot be left blank!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.submitOTP).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
