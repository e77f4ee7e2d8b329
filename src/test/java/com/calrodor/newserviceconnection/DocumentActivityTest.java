/*
 * Checks the document upload screen end to end against the StandInServer. open() builds the screen
 * with the extras the earlier screens send, and pick() answers a row's file chooser with a file of
 * a chosen size. confirm() presses submit and accepts the confirmation; answer() also waits for
 * the server's result dialog. The tests cover a successful submission, a tenant's extra affidavit
 * and pending dues, and a refusal from the server. They also cover local checks on files, size and
 * the declaration, the back dialog, Wi-Fi-only connectivity, and failures while reading a file or
 * reaching the server.
 */
package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    /**
     * These are the five rows every applicant fills; a premises that is not owned also needs the
     * affidavit row.
     */
    static final int[] COMMON = {R.id.id, R.id.resident, R.id.legal, R.id.testReport, R.id.photo};

    DocumentActivity activity;

    @Before
    public void online() throws Exception {
        StandInHelper.online();
    }

    private void open(String owner, String due) {
        Intent intent = new Intent();
        // Every key in BasicDetailsActivityTest.DOCUMENT_KEYS is first set to an empty string, so
        // each of those extras is present. The extras added below then replace any that share a
        // key.
        for (String key : BasicDetailsActivityTest.DOCUMENT_KEYS) {
            intent.putExtra(key, "");
        }
        // owner "N" takes the tenant path. Due "Y" makes the StandInServer answer rejected,
        // because it rejects any registration whose electricity_due is Y.
        intent.putExtra("sub", "SD01").putExtra("owner", owner).putExtra("appl_category", "41")
                .putExtra("appl_load", "2").putExtra("applicant_name", "Ranjit Das")
                .putExtra("applicant_fname", "Bimal Das").putExtra("applicant_add1", "Ward 4, Hilltop, 781001")
                .putExtra("applicant_add2", "P, S, D").putExtra("mobile_no", "9876512345").putExtra("pin", "781001")
                .putExtra("no_of_days", "0").putExtra("applicant_type", "postPaidConsumer")
                .putExtra("distance_pole_30", "Y").putExtra("electricity_due", due).putExtra("existing_connection", "N");
        activity = Robolectric.buildActivity(DocumentActivity.class, intent).setup().get();
    }

    /**
     * setLength makes the file exactly the given length, zero-filled after the name written at its
     * start, so size limits can be tested without real content. For example, 2500 * 1024 gives
     * 2,560,000 bytes.
     */
    private File file(String name, int bytes) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (RandomAccessFile content = new RandomAccessFile(file, "rw")) {
            content.setLength(bytes);
            content.write(name.getBytes());
        }
        return file;
    }

    /** Taps a document row and answers its chooser with the file. */
    private String pick(int row, File file) {
        activity.findViewById(row).performClick();
        // The row's click is expected to open a chooser for a result. The reply carries the file's
        // Uri as its data, as a picker's would.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The row's text tells callers whether the file was taken (its name) or refused (Choose
        // file).
        return ((TextView) activity.findViewById(row)).getText().toString();
    }

    private void pickAll() throws Exception {
        for (int row : COMMON) {
            // Each file is named after its row id, so no two rows share a file.
            pick(row, file("doc" + row + ".pdf", 1000));
        }
    }

    /**
     * Leaves the confirmation accepted and the main looper idled but does not wait for any network
     * result. Tests that expect a server answer use answer() instead.
     */
    private AlertDialog confirm() {
        activity.findViewById(R.id.finalSubmit_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return confirm;
    }

    private AlertDialog answer() throws Exception {
        AlertDialog confirm = confirm();
        // The result dialog is told apart from the confirmation by identity, since both are
        // AlertDialogs. Waiting for any AlertDialog would return the confirmation at once.
        StandInHelper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void documentsAreUploadedAndTheAcceptedNumberLeadsBackToMain() throws Exception {
        open("Y", "N");
        assertEquals(View.GONE, activity.findViewById(R.id.affLayout).getVisibility());
        // A photo of 1,048,576 bytes is under the 2 MB limit of 2,097,152 bytes, so the row shows
        // the file's name.
        assertEquals("photo.jpg", pick(R.id.photo, file("photo.jpg", 1024 * 1024)));
        for (int row : new int[]{R.id.id, R.id.resident, R.id.legal, R.id.testReport}) {
            pick(row, file("doc" + row + ".pdf", 1000));
        }
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);

        AlertDialog accepted = answer();
        assertEquals("Your Application is accepted!", text(accepted, androidx.appcompat.R.id.alertTitle));
        // The number is NSC followed by nine digits, which matches the StandInServer's NSC%09d
        // format.
        assertEquals(true, text(accepted, android.R.id.message).matches("Yor Application No is - NSC\\d{9}\\."));
        accepted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tenantNeedsTheAffidavitAndDuesAreRejected() throws Exception {
        open("N", "Y");
        // A tenant (owner "N") gets the affidavit row. With only the five common files, submission
        // is refused on the device before any request is sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.affLayout).getVisibility());
        pickAll();
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        confirm();
        assertEquals("Please select all the document first!", ShadowToast.getTextOfLatestToast());

        pick(R.id.affidavit, file("noc.pdf", 1000));
        // With the affidavit added, the server also receives nocFile. electricity_due "Y" then
        // makes it reply rejected.
        AlertDialog rejected = answer();
        assertEquals("Your application is rejected!", text(rejected, androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void serverRefusalShowsTheGenericRejection() throws Exception {
        open("Y", "N");
        // Rebuilding with an empty father's name lets the request reach the server. The server
        // answers "missing applicant_fname" for an empty required field, and the screen shows its
        // generic rejection title.
        Intent noFatherName = activity.getIntent().putExtra("applicant_fname", "");
        activity = Robolectric.buildActivity(DocumentActivity.class, noFatherName).setup().get();
        pickAll();
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        assertEquals("Application is rejected!", text(answer(), androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void missingFileAndUntickedDeclarationAreRefused() throws Exception {
        open("Y", "N");
        pick(R.id.id, file("id.pdf", 1000));
        // With one file of five picked, the missing-document toast appears. After all five are
        // picked, the unticked declaration is the refusal left.
        confirm();
        assertEquals("Pleae select all the document first!", ShadowToast.getTextOfLatestToast());
        pickAll();
        confirm();
        assertEquals("Please accept the declaration!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileOverTwoMegabytesIsRefused() throws Exception {
        open("Y", "N");
        // 2,560,000 bytes is above 2,097,152, so the row keeps its Choose file label and testUri
        // stays null.
        assertEquals("Choose file", pick(R.id.testReport, file("big.pdf", 2500 * 1024)));
        assertEquals("Your File size is greater than 2 MB", ShadowToast.getTextOfLatestToast());
        assertNull(activity.testUri);
    }

    @Test
    public void backAsksBeforeLeavingForMain() {
        open("Y", "N");
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm Exit", text(exit, androidx.appcompat.R.id.alertTitle));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiWithoutMobileDataIsEnough() throws Exception {
        open("Y", "N");
        // Mobile data is off, but the active network is a connected Wi-Fi one. Reaching the
        // document check shows that the connection check let Wi-Fi through.
        StandInHelper.mobileData(false);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        confirm();
        assertEquals("Pleae select all the document first!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFileOrErrorPageReleasesTheScreen() throws Exception {
        open("Y", "N");
        pickAll();
        // The id row's file is deleted after it is picked, so reading it at submit fails. The
        // progress dialog must then be closed and the failure toast shown.
        File gone = file("gone.pdf", 1000);
        pick(R.id.id, gone);
        gone.delete();
        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        confirm();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unable to submit! Please try again!", ShadowToast.getTextOfLatestToast());

        pick(R.id.id, file("id.pdf", 1000));
        // From here registerNewConn answers 500 with a plain-text page. The finally block stops
        // the server because the replaced handler stays until the server is created again.
        StandInHelper.errorPage("/cbs/RestAPI/registerNewConn");
        try {
            confirm();
            Dialog progress = ShadowDialog.getLatestDialog();
            StandInHelper.waitFor(() -> !progress.isShowing());
            assertEquals("Connection to portal failed! Please try again!", ShadowToast.getTextOfLatestToast());
        } finally {
            StandInServer.stop();
        }
    }
}
