package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplDetailsActivityTest {

    static ApplDetailsActivity details(String applNo) throws Exception {
        return Robolectric.buildActivity(ApplDetailsActivity.class, ApplicationStatusActivityTest.found(applNo)).setup().get();
    }

    static int visibility(ApplDetailsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void demandNoteShowsTheBillAndPaysInTheApp() throws Exception {
        ApplDetailsActivity activity = details("NSC000000001");
        assertEquals("NSC000000001", ((TextView) activity.findViewById(R.id.applNo_tv)).getText().toString());
        assertEquals("Ranjit Das", ((TextView) activity.findViewById(R.id.consNameTV)).getText().toString());
        assertEquals("Demand note issued", ((TextView) activity.findViewById(R.id.applStatusTV)).getText().toString());
        assertEquals(View.GONE, visibility(activity, R.id.billTV));
        assertEquals(View.GONE, visibility(activity, R.id.payRecptBtn));

        activity.findViewById(R.id.billBtn).performClick();
        Intent bill = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bill.getAction());
        assertEquals("https://www.utility.example/bills/NSC000000001.pdf", bill.getDataString());

        activity.findViewById(R.id.payHereBtn).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://www.utility.example/pay/NSC000000001", pay.getStringExtra("uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidApplicationWithoutBillShowsTheReceipt() throws Exception {
        ApplDetailsActivity activity = details("NSC000000002");
        assertEquals(View.VISIBLE, visibility(activity, R.id.billTV));
        assertEquals(View.GONE, visibility(activity, R.id.billBtn));
        assertEquals(View.GONE, visibility(activity, R.id.payHereBtn));
        activity.findViewById(R.id.payRecptBtn).performClick();
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals("https://www.utility.example/receipts/NSC000000002", receipt.getDataString());
    }

    @Test
    public void temporaryCategoryOrAnotherStatusShowsThePayText() throws Exception {
        for (String applNo : new String[]{"NSC000000003", "NSC000000004"}) {
            ApplDetailsActivity activity = details(applNo);
            assertEquals(applNo, View.VISIBLE, visibility(activity, R.id.payTV));
            assertEquals(applNo, View.GONE, visibility(activity, R.id.payHereBtn));
            assertEquals(applNo, View.GONE, visibility(activity, R.id.payRecptBtn));
        }
    }
}
