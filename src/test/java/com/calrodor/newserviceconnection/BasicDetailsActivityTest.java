package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BasicDetailsActivityTest {

    /** Every key that DocumentActivity reads. */
    static final String[] DOCUMENT_KEYS = {"sub", "owner", "appl_category", "appl_load", "applicant_name",
            "applicant_fname", "applicant_add1", "applicant_add2", "mobile_no", "email_id", "adhar_no", "pin",
            "pan_no", "gstn", "no_of_days", "applicant_type", "distance_pole_30", "electricity_due",
            "existing_connection", "existing_cons_no", "existing_connected_load"};

    BasicDetailsActivity activity;

    @Before
    public void open() throws Exception {
        StandInHelper.online();
        Intent intent = new Intent();
        for (String key : OTPActivityTest.KEYS) {
            intent.putExtra(key, key);
        }
        intent.putExtra("sub", "SD01").putExtra("house", "").putExtra("byLane", "").putExtra("road", "Main Rd")
                .putExtra("area", "Ward 4").putExtra("vill", "Hilltop").putExtra("pin", "781001")
                .putExtra("post", "P").putExtra("police", "S").putExtra("dist", "D").putExtra("mob", "9876512345");
        activity = Robolectric.buildActivity(BasicDetailsActivity.class, intent).setup().get();
    }

    private void answer(int group, String label) {
        RadioGroup radioGroup = activity.findViewById(group);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (((TextView) radioGroup.getChildAt(i)).getText().toString().equals(label)) {
                radioGroup.getChildAt(i).performClick();
            }
        }
    }

    private Intent next() {
        activity.findViewById(R.id.formSubmit_btn).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void answersGoOnToDocumentsWithEveryFieldAndTheJoinedAddress() {
        answer(R.id.owner_rg, "No");
        answer(R.id.distance_rg, "Yes");
        answer(R.id.due_rg, "No");
        answer(R.id.existingRadioGrp, "Yes");
        ((EditText) activity.findViewById(R.id.consNo_ET)).setText("CN10000002");
        ((EditText) activity.findViewById(R.id.consLoad_ET)).setText("1");

        Intent next = next();
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        for (String key : DOCUMENT_KEYS) {
            assertNotNull(key, next.getStringExtra(key));
        }
        assertEquals("N", next.getStringExtra("owner"));
        assertEquals("Y", next.getStringExtra("distance_pole_30"));
        assertEquals("CN10000002", next.getStringExtra("existing_cons_no"));
        assertEquals("Ward 4, Hilltop, 781001", next.getStringExtra("applicant_add1"));
        assertEquals("Main Rd, P, S, D", next.getStringExtra("applicant_add2"));
        assertEquals("temp", next.getStringExtra("no_of_days"));
    }

    @Test
    public void everyQuestionMustBeAnsweredAndAnExistingConnectionNeedsItsNumber() {
        answer(R.id.owner_rg, "Yes");
        answer(R.id.distance_rg, "Yes");
        answer(R.id.due_rg, "No");
        assertNull(next());
        assertEquals("Please select all the options first.", ShadowToast.getTextOfLatestToast());

        answer(R.id.existingRadioGrp, "Yes");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.consNo_TV).getVisibility());
        assertNull(next());
        assertEquals("Please enter the consumer No.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.consNo_ET)).setText("CN10000002");
        assertNull(next());
        assertEquals("Please enter the consumer Load", ShadowToast.getTextOfLatestToast());

        answer(R.id.existingRadioGrp, "No");
        assertEquals(View.GONE, activity.findViewById(R.id.consLoad_ET).getVisibility());
        assertEquals("", next().getStringExtra("existing_connected_load"));
    }

    private void send(String due) {
        answer(R.id.owner_rg, "Yes");
        answer(R.id.distance_rg, "Yes");
        answer(R.id.due_rg, due);
        answer(R.id.existingRadioGrp, "No");
        activity.submitData("");
    }

    /** Answers the questions, submits the form by submitData and returns the server's dialog. */
    private AlertDialog submitData(String due) throws Exception {
        send(due);
        StandInHelper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void submitDataRegistersTheFormAndShowsTheApplicationNumber() throws Exception {
        AlertDialog dialog = submitData("No");
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Your Application is accepted!", title.getText().toString());
        String applNo = message.getText().toString().replaceAll(".* - (NSC\\d+)\\.", "$1");
        Intent next = ok(dialog);
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(applNo, next.getStringExtra("applicationNo"));
        assertEquals("Y", next.getStringExtra("owner"));
    }

    @Test
    public void submitDataWithDuesIsRejectedAndLeadsBackToMain() throws Exception {
        AlertDialog dialog = submitData("Yes");
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Your application is rejected!", title.getText().toString());
        assertEquals(MainActivity.class.getName(), ok(dialog).getComponent().getClassName());
    }

    @Test
    public void submitDataAnsweredByAnErrorPageReleasesTheScreen() throws Exception {
        StandInHelper.errorPage("/cbs/RestAPI/registerNewConn");
        try {
            send("No");
            Dialog progress = ShadowDialog.getLatestDialog();
            StandInHelper.waitFor(() -> !progress.isShowing());
            assertEquals("Connection to portal failed! Please try again!", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.stop();
        }
    }
}
