/*
 * Searches for new service connection applications, by application number or by a 10-character
 * mobile number, on a remote server. After the mobile data and connectivity checks, the typed text
 * goes to GetJSON or GetJSON1 together with "NSC" and the sub-division from the launch intent.
 * Both tasks post the same form to the same endpoint and show a progress dialog on the UI thread
 * while it runs. They differ only in how they use the JSON array reply: GetJSON opens
 * ApplDetailsActivity for the first element, and GetJSON1 collects every element's application and
 * consumer numbers into parallel lists for ApplicationList.
 */
package com.calrodor.newserviceconnection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class ApplicationStatusActivity extends AppCompatActivity {

    Button searchBtn;

    EditText applET;

    /**
     * sub comes from the launch intent, is sent as subDiv in every request and is passed on to
     * ApplicationList by GetJSON1.
     */
    String dist, sub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application_status);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        dist = getIntent().getStringExtra("dist");

        sub = getIntent().getStringExtra("sub");

        Toolbar toolbar = findViewById(R.id.toolbarAppl);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        applET = findViewById(R.id.appl_no_ET);

        searchBtn = findViewById(R.id.search_btn);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mobile data is checked before general connectivity; either failure shows a toast
                // and no request is sent.
                if(!MainActivity.checkMobileDataIsEnabled(ApplicationStatusActivity.this)){
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                    return;
                }

                if(!MainActivity.isNetworkStatusAvialable(ApplicationStatusActivity.this)){
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG ).show();
                    return;
                }

                // A 10-character input is treated as a mobile number
                if(applET.getText().toString().length() == 10){
                    // The mobile number is still posted under the applNo field; only the handling
                    // of the reply differs, since GetJSON1 keeps every match.
                    getApplicationDetailsByMob(applET.getText().toString(), "NSC", sub);
                }else {
                    getApplicationDetails(applET.getText().toString(), "NSC", sub);
                }



            }
        });
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    public void getApplicationDetails(String applicationNumber, String applicationType, String subDivision){
        GetJSON getJSON = new GetJSON();

        getJSON.execute(applicationNumber, applicationType, subDivision);
    }

    /**
     * The first argument is the typed mobile number, though the parameter is named
     * applicationNumber; it becomes params[0].
     */
    public void getApplicationDetailsByMob(String applicationNumber, String applicationType, String subDivision){
        GetJSON1 getJSON = new GetJSON1();

        getJSON.execute(applicationNumber, applicationType, subDivision);
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both timeouts are in milliseconds: up to 5 s to connect and up to 10 s per read, shared by
     * both tasks.
     */
    public static final int CONNECTION_TIMEOUT = 5000;

    public static final int READ_TIMEOUT = 10000;

    /**
     * Posts applNo, applType and subDiv as a form body and returns the trimmed reply, or "Remote
     * server connection failed" on an IOException or a non-200 status.
     */
    public class GetJSON extends AsyncTask<String, String, String> {

        /**
         * The dialog is built when the task is created in the click handler, so it belongs to this
         * activity's window.
         */
        ProgressDialog loading = new ProgressDialog(ApplicationStatusActivity.this);

        URL url = null;

        HttpsURLConnection conn;

        /**
         * Runs on the UI thread before the request; the dialog cannot be cancelled, so it stays up
         * until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading.setMessage("Getting Application Details......");
            loading.setCancelable(false);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            loading.getWindow().setGravity(Gravity.CENTER);
            loading.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // The text reaches onProgressUpdate on the UI thread, which is where the dialog may be
            // touched.
            publishProgress("Getting Application Details......");


            try {
                url = new URL("https://crm.example/cbs/onlinecrm/applicationStatus");
            }
            catch (MalformedURLException e) {
                Log.d("Baal", e.toString());
            }

            // The body is written and its streams closed before connect(); the "connection: close"
            // header asks the server not to reuse the socket.
            try {

                conn = (HttpsURLConnection)
                        url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestProperty("connection", "close");
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Uri.Builder form-encodes the pairs; for example applNo "12/3", applType "NSC"
                // and subDiv "S" give "applNo=12%2F3&applType=NSC&subDiv=S".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("applNo", params[0])
                        .appendQueryParameter("applType", params[1])
                        .appendQueryParameter("subDiv", params[2]);
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Dhur!", e.toString());
                return "Remote server connection failed";
            }

            try {

                // Only status 200 has its body read; any other status returns the failure string.
                int response_code = conn.getResponseCode();

                if (response_code == HttpsURLConnection.HTTP_OK) {

                    StringBuilder result = new StringBuilder();

                    InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());


                    BufferedReader reader = new BufferedReader(inputStreamReader);

                    String line;

                    // readLine drops line endings, so each line gets a newline back; the trim on
                    // return removes the last one and any surrounding whitespace.
                    while ((line = reader.readLine()) != null) {
                        publishProgress("......Fetching Data......");
                        result.append(line + "\n");
                    }

                    return result.toString().trim();

                } else {
                    return "Remote server connection failed";
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Bhal lage na", e.toString());
                return "Remote server connection failed";
            } finally {
                // Runs after every return in this try, so the connection is released on success,
                // on a bad status and on an IOException.
                conn.disconnect();
            }


        }


        @Override
        protected void onProgressUpdate(final String... values) {
            // Updates the text of the dialog that is already showing; calling show() again keeps
            // it visible.
            loading.setMessage(values[0]);
            loading.show();
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // The spinner is closed first, so every later branch (no match, details screen, error
            // toast) runs without it.
            loading.dismiss();

            Log.d("Str", s);

            JSONArray json = null;

            try {
                // An empty body or "[]" means no match. The failure string is neither, so it
                // reaches the parser, whose catch shows a network error. onPostExecute is already
                // on the UI thread, so runOnUiThread runs the toast immediately.
                if(s.equals("") || s == null || s.equals("[]")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ApplicationStatusActivity.this, "NO Application Found!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // A reply that is not a JSON array, such as the failure string, makes this
                // constructor throw into the catch below.
                json = new JSONArray(s);

                // Only the first element is read, even when the array holds several; a missing key
                // makes getString throw, which also shows the network-error toast.
                String applNo = json.getJSONObject(0).getString("applNo");
                String consNo = json.getJSONObject(0).getString("consNo");
                String consName= json.getJSONObject(0).getString("consName");
                String consAddress = json.getJSONObject(0).getString("consAddress");
                String mobNo= json.getJSONObject(0).getString("mobNo");
                String changeType = json.getJSONObject(0).getString("changeType");
                String connectedLoad= json.getJSONObject(0).getString("connected_load");
                String categoryCode = json.getJSONObject(0).getString("category_code");
                String document= json.getJSONObject(0).getString("document");
                String paymentLink = json.getJSONObject(0).getString("paymentLink");
                String applStatus= json.getJSONObject(0).getString("applStatus");
                String statusId = json.getJSONObject(0).getString("applStatusId");

                // Each value is passed under its JSON field name, so ApplDetailsActivity reads the
                // same names the server sends.
                Intent intent = new Intent(ApplicationStatusActivity.this, ApplDetailsActivity.class);

                intent.putExtra("applNo", applNo);
                intent.putExtra("consNo", consNo);
                intent.putExtra("consName", consName);
                intent.putExtra("consAddress", consAddress);
                intent.putExtra("mobNo", mobNo);
                intent.putExtra("changeType", changeType);
                intent.putExtra("connected_load", connectedLoad);
                intent.putExtra("category_code", categoryCode);
                intent.putExtra("document", document);
                intent.putExtra("paymentLink", paymentLink);
                intent.putExtra("applStatus", applStatus);
                intent.putExtra("applStatusId", statusId);

                startActivity(intent);

            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(ApplicationStatusActivity.this, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Sends the same request as GetJSON but expects the reply to list every application linked to
     * the number, and passes them all to ApplicationList.
     */
    public class GetJSON1 extends AsyncTask<String, String, String> {

        /**
         * Created with the task in getApplicationDetailsByMob, so the dialog belongs to this
         * activity.
         */
        ProgressDialog loading = new ProgressDialog(ApplicationStatusActivity.this);

        URL url = null;

        HttpsURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading.setMessage("Getting Application Details......");
            loading.setCancelable(false);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            loading.getWindow().setGravity(Gravity.CENTER);
            loading.show();

        }

        /**
         * Same POST and failure handling as GetJSON; the result is the trimmed reply text or the
         * failure string.
         */
        @Override
        protected String doInBackground(String... params) {

            publishProgress("Getting Application Details......");


            try {
                url = new URL("https://crm.example/cbs/onlinecrm/applicationStatus");
            }
            catch (MalformedURLException e) {
                Log.d("Baal", e.toString());
            }

            try {

                // Timeouts, headers and the POST method must be set before getOutputStream, which
                // starts the request.
                conn = (HttpsURLConnection)
                        url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestProperty("connection", "close");
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                // params[0] here is the 10-character text typed by the user, sent under applNo.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("applNo", params[0])
                        .appendQueryParameter("applType", params[1])
                        .appendQueryParameter("subDiv", params[2]);
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Dhur!", e.toString());
                return "Remote server connection failed";
            }

            try {

                int response_code = conn.getResponseCode();

                if (response_code == HttpsURLConnection.HTTP_OK) {

                    StringBuilder result = new StringBuilder();

                    InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());


                    BufferedReader reader = new BufferedReader(inputStreamReader);

                    String line;

                    // Each line received updates the dialog, and its newline is put back before
                    // the final trim.
                    while ((line = reader.readLine()) != null) {
                        publishProgress("......Fetching Data......");
                        result.append(line + "\n");
                    }

                    return result.toString().trim();

                } else {
                    return "Remote server connection failed";
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Bhal lage na", e.toString());
                return "Remote server connection failed";
            } finally {
                // Releases the connection after every path through this try, including the early
                // returns.
                conn.disconnect();
            }


        }


        @Override
        protected void onProgressUpdate(final String... values) {
            loading.setMessage(values[0]);
            loading.show();
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Closed before any parsing, so the toasts and the next screen appear without the
            // spinner over them.
            loading.dismiss();

            Log.d("Str", s);

            JSONArray json = null;

            try {
                // Returning on "[]" keeps ApplicationList from starting with two empty lists.
                if(s.equals("") || s == null || s.equals("[]")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ApplicationStatusActivity.this, "NO Application Found!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                json = new JSONArray(s);

                ArrayList<String> appl = new ArrayList<>();

                ArrayList<String> cons = new ArrayList<>();

                // Every element must carry both keys or the whole lookup ends in the network-error
                // toast; for example a reply of 3 objects gives two lists of size 3 whose entries
                // line up by index.
                for (int i=0; i < json.length(); i++){
                    appl.add(json.getJSONObject(i).getString("applNo"));
                    cons.add(json.getJSONObject(i).getString("consNo"));
                }

                // The keys "applNo", "consNo" and "sub" match the ones ApplicationList reads in
                // onCreate.
                Intent intent = new Intent(ApplicationStatusActivity.this, ApplicationList.class);

                intent.putExtra("applNo", appl);

                intent.putExtra("consNo", cons);

                intent.putExtra("sub", sub);

                // Started only after all elements have been read, so a parse failure partway
                // through opens no screen.
                startActivity(intent);

            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(ApplicationStatusActivity.this, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
            }


        }
    }
}
