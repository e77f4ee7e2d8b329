package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStatusActivityTest {

    ApplicationStatusActivity activity;

    @Before
    public void open() throws Exception {
        StandInHelper.online();
        activity = Robolectric.buildActivity(ApplicationStatusActivity.class,
                new Intent().putExtra("dist", "Kamrup").putExtra("sub", "SD01")).setup().get();
    }

    private void search(String value) {
        ((EditText) activity.findViewById(R.id.appl_no_ET)).setText(value);
        activity.findViewById(R.id.search_btn).performClick();
    }

    /** The screen that a search in sub-division SD01 opens, as the stand-in answers it. */
    static Intent found(String value) throws Exception {
        ApplicationStatusActivityTest test = new ApplicationStatusActivityTest();
        test.open();
        test.search(value);
        StandInHelper.waitFor(() -> shadowOf(test.activity).peekNextStartedActivity() != null);
        return shadowOf(test.activity).getNextStartedActivity();
    }

    @Test
    public void applicationNumberOpensItsDetails() throws Exception {
        Intent details = found("NSC000000002");
        assertEquals(ApplDetailsActivity.class.getName(), details.getComponent().getClassName());
        String[] expected = {"applNo", "NSC000000002", "consNo", "CN10000002", "consName", "Mina Bora",
                "consAddress", "Ward 7, Riverside, 781002", "mobNo", "9876500002", "changeType", "New Connection",
                "connected_load", "10", "category_code", "42", "document", "null",
                "paymentLink", "https://www.utility.example/receipts/NSC000000002", "applStatus", "Payment received",
                "applStatusId", "15"};
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(expected[i], expected[i + 1], details.getStringExtra(expected[i]));
        }
    }

    @Test
    public void mobileNumberListsEveryApplicationOfThatNumber() throws Exception {
        Intent list = found("9876500001");
        assertEquals(ApplicationList.class.getName(), list.getComponent().getClassName());
        assertEquals(Arrays.asList("NSC000000001", "NSC000000003"), list.getStringArrayListExtra("applNo"));
        assertEquals(Arrays.asList("null", "CN10000003"), list.getStringArrayListExtra("consNo"));
        assertEquals("SD01", list.getStringExtra("sub"));
    }

    @Test
    public void noMatchShowsNoApplicationFound() throws Exception {
        search("NSC000000006");
        StandInHelper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("NO Application Found!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchNeedsMobileDataAndANetwork() {
        StandInHelper.mobileData(false);
        search("NSC000000001");
        assertEquals("Please switch on your mobile data!", ShadowToast.getTextOfLatestToast());
        StandInHelper.mobileData(true);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search("NSC000000001");
        assertEquals("No internet connection available!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
