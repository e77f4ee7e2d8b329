/*
 * Collects a one-time code typed across six single-character boxes, posts it with the mobile
 * number to a validation endpoint, and routes the user on the JSON reply. Registration details
 * arrive as string extras in onCreate, sit in fields, and are copied unchanged into every outgoing
 * Intent, whether to BasicDetailsActivity or to a fresh copy of this activity. Two AsyncTask inner
 * classes do the network work: GetJSON1 asks for a new code and GetJSON checks one. Each shows a
 * non-cancelable spinner and posts form-encoded data over HTTPS off the UI thread. Each returns
 * either the trimmed response body or a fixed failure string that onPostExecute matches by exact
 * text.
 */
package com.calrodor.newserviceconnection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {

/**
 * Link that asks the server to send a fresh code to the same number.
 */
TextView resendOTP;
/**
 * The six box values are captured at submit time; otpFinal is their concatenation in box order and
 * is what gets validated.
 */
String otpFinal, otp11, otp12, otp13, otp14, otp15, otp16;
    /**
     * Registration details taken from the launching Intent; a missing key yields null, and that
     * null is forwarded as-is by every putExtra below.
     */
    String dist, sub, cat, load, name, father, type, gstn, house, byLane, road, area, vill, post, police,
            pin, mob, email, aadhar, pan, temp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_t_p);

        resendOTP =findViewById(R.id.resendOTP);

        // Night mode set this way applies to the whole app process, not only this screen, so it
        // also fixes the theme of activities started from here.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        Toolbar toolbarOtp = findViewById(R.id.toolbarOtp);
        setSupportActionBar(toolbarOtp);
        // The title is hidden; the Up arrow enabled on the next line is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText otp1 = findViewById(R.id.otp1);
        final EditText otp2 = findViewById(R.id.otp2);
        final EditText otp3 = findViewById(R.id.otp3);
        final EditText otp4 = findViewById(R.id.otp4);
        final EditText otp5 = findViewById(R.id.otp5);
        final EditText otp6 = findViewById(R.id.otp6);
        // Assigned to a field rather than a local so the click listener can disable and re-enable
        // the button.
        submitBtn =findViewById(R.id.submitOTP);


        // Each extra is read exactly once here; later code never goes back to getIntent(), so
        // these fields are the single source for forwarding.
        dist = getIntent().getStringExtra("dist");
        sub = getIntent().getStringExtra("sub");
        cat = getIntent().getStringExtra("cat");
        load = getIntent().getStringExtra("load");
        name = getIntent().getStringExtra("name");
        father = getIntent().getStringExtra("father");
        type = getIntent().getStringExtra("type");
        gstn = getIntent().getStringExtra("gstn");
        house = getIntent().getStringExtra("house");
        byLane = getIntent().getStringExtra("byLane");
        road = getIntent().getStringExtra("road");
        area = getIntent().getStringExtra("area");
        vill = getIntent().getStringExtra("vill");
        post = getIntent().getStringExtra("post");
        police = getIntent().getStringExtra("police");
        pin = getIntent().getStringExtra("pin");
        mob = getIntent().getStringExtra("mob");
        email = getIntent().getStringExtra("email");
        aadhar = getIntent().getStringExtra("aadhar");
        pan = getIntent().getStringExtra("pan");
        temp = getIntent().getStringExtra("temp");

        resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile-data check runs before the connectivity check, so when both fail only
                // the mobile-data toast appears.
                if (!MainActivity.checkMobileDataIsEnabled(OTPActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!MainActivity.isNetworkStatusAvialable(OTPActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                    return;
                }
                // A successful resend does not reuse this screen; GetJSON1 restarts the activity
                // with the same extras, which clears the boxes.
                sendOTP(mob);
            }
        });


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainActivity.checkMobileDataIsEnabled(OTPActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!MainActivity.isNetworkStatusAvialable(OTPActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabled before the input is read; only the blank-input branch re-enables it,
                // because every outcome of GetJSON finishes this activity.
                submitBtn.setEnabled(false);

                otp11 = otp1.getText().toString();
                otp12 = otp2.getText().toString();
                otp13 = otp3.getText().toString();
                otp14 = otp4.getText().toString();
                otp15 = otp5.getText().toString();
                otp16 = otp6.getText().toString();

                // All six boxes must be non-empty; content is not checked to be a digit. Example:
                // boxes 1,2,3,4,5,6 give otpFinal "123456", while leaving box four empty shows the
                // toast and sends nothing.
                if (!otp11.equals("") && !otp11.equals(null) && !otp12.equals("") && !otp12.equals(null) &&
                        !otp13.equals("") && !otp13.equals(null)  && !otp14.equals("") && !otp14.equals(null)  &&
                        !otp15.equals("") && !otp15.equals(null)  && !otp16.equals("") && !otp16.equals(null) ) {
                    otpFinal = otp11 + otp12 + otp13 + otp14 + otp15 + otp16;
                    // Argument order matters: GetJSON reads the code from strings[0] and the
                    // number from strings[1].
                    validateOTP(otpFinal, mob);
                }
                else {
                    Toast.makeText(getBaseContext(), "OTP field cannot be left blank!", Toast.LENGTH_SHORT).show();
                    submitBtn.setEnabled(true);
                }

            }
        });


        // Auto-advance chain: each box moves focus to the next one once it holds non-blank text.
        // otp6 has no watcher, so focus stays there after the last digit.
        otp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a non-blank change advances; deleting a character leaves focus where it is,
                // so the user moves back by tapping.
                if (!s.toString().trim().isEmpty()) {
                    otp2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        otp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    otp3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        otp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    otp4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        otp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    otp5.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        otp5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().trim().isEmpty()) {
                    otp6.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }


    /**
     * A new task is built per call because an AsyncTask instance can be executed only once.
     */
    public void validateOTP(String otp, String mob) {
        GetJSON obj = new GetJSON();
        obj.execute(otp,mob);
    }

    /**
     * Same one-task-per-call rule as validateOTP; the single argument is the number read as
     * strings[0].
     */
    public void sendOTP(String mob) {
        GetJSON1 obj1 = new GetJSON1();
        obj1.execute(mob);
    }



    /**
     * Both values are milliseconds (5 s to connect, 10 s to read); hitting either throws inside
     * doInBackground and becomes the failure string.
     */
    public static final int CONNECTION_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 10000;

    /**
     * Requests a new code for the number. Any reply other than the failure string, whatever its
     * content, counts as success.
     */
    public class GetJSON1 extends AsyncTask<String, String, String> {

        HttpsURLConnection conn;
        /**
         * Created when the task object is constructed, which happens on the UI thread inside
         * sendOTP.
         */
        ProgressDialog loading = new ProgressDialog(OTPActivity.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setMessage("Sending OTP......");
            loading.setCancelable(false);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            loading.getWindow().setGravity(Gravity.CENTER);
            loading.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                url = new URL("https://www.service.example/website/api/generateOtp");
                // doInBackground runs on a worker thread, so the dialog is shown through
                // runOnUiThread and the message through publishProgress, which delivers to
                // onProgressUpdate on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loading.show();
                    }
                });
                this.publishProgress("Sending OTP......");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("Ja ta", e.toString());
                Toast.makeText(getBaseContext(), "Unable to connect to remote server", Toast.LENGTH_SHORT).show();
                return "Remote server connection failed";
            }
            try {
                conn = (HttpsURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                // Asks the server to close the socket after this response instead of keeping it
                // alive for reuse.
                conn.setRequestProperty("connection", "close");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Body is form-encoded with one field; a number 9876543210 produces
                // "mobNo=9876543210". Uri.Builder percent-encodes values, and getEncodedQuery
                // returns the text without a leading '?'.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("mobNo", strings[0]);
                String query = builder.build().getEncodedQuery();
                // Opening the output stream already connects, so the later connect() call has no
                // further effect.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                StringBuilder sb = new StringBuilder();
                String line = "";
                // HttpURLConnection throws from getInputStream for HTTP error statuses (400 and
                // up), so those replies end in the catch below rather than being read.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are rejoined with newlines and the trailing one is trimmed; a body "OK"
                // comes back as "OK".
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                return sb.toString().trim();

            } catch (Exception e) {
                // Every failure, from timeout to HTTP error, collapses into this one string.
                // onPostExecute compares against the same literal, so both must change together,
                // and a server body equal to this text would also read as failure.
                Log.d("myDAte: ", e.toString());
                return ("Remote server connection failed");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread; only the message text changes here.
            loading.setMessage(values[0]);
            loading.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first so the dialog never outlives the finish() calls below.
            loading.dismiss();
            Log.d("ssssssssssss", s);

            if (s.equals("Remote server connection failed")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OTPActivity.this, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{


                // Restarting the same class with identical extras gives a clean screen with empty
                // boxes; finish() drops the current instance so Back does not return to it.
                Intent i = new Intent(OTPActivity.this, OTPActivity.class);
                i.putExtra("dist",dist);
                i.putExtra("sub",sub);
                i.putExtra("cat",cat);
                i.putExtra("load",load);
                i.putExtra("name",name);
                i.putExtra("father",father);
                i.putExtra("type",type);
                i.putExtra("gstn",gstn);
                i.putExtra("house",house);
                i.putExtra("byLane",byLane);
                i.putExtra("road",road);
                i.putExtra("area",area);
                i.putExtra("vill",vill);
                i.putExtra("post",post);
                i.putExtra("police",police);
                i.putExtra("pin",pin);
                i.putExtra("mob",mob);
                i.putExtra("email",email);
                i.putExtra("aadhar",aadhar);
                i.putExtra("pan",pan);
                i.putExtra("temp",temp);
                startActivity(i);
                finish();

            }
        }
    }


    /**
     * Validates the entered code. Unlike GetJSON1, every outcome finishes this activity, either
     * after starting another screen or on its own.
     */
    public class GetJSON extends AsyncTask<String, String, String> {

        HttpsURLConnection conn;
        ProgressDialog loading = new ProgressDialog(OTPActivity.this);
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setMessage("Validating OTP......");
            loading.setCancelable(false);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            loading.getWindow().setGravity(Gravity.CENTER);
            loading.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                url = new URL("https://www.service.example/website/api/validateOtp");
                runOnUiThread(new Runnable() {
                    public void run() {
                        loading.show();
                    }
                });
                this.publishProgress("Validating OTP......");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("Ja ta", e.toString());
                Toast.makeText(getBaseContext(), "Unable to connect to remote server", Toast.LENGTH_SHORT).show();
                return "Remote server connection failed";
            }
            try {
                conn = (HttpsURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setRequestProperty("connection", "close");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Parameters are swapped relative to the execute() arguments; code 123456 for
                // 9876543210 gives "mobNo=9876543210&otpNo=123456".
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("mobNo", strings[1])
                .appendQueryParameter("otpNo", strings[0]);
                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
                StringBuilder sb = new StringBuilder();
                String line = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                return sb.toString().trim();

            } catch (Exception e) {
                Log.d("myDAte: ", e.toString());
                return ("Remote server connection failed");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            loading.setMessage(values[0]);
            loading.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading.dismiss();
            Log.d("ssssssssssss", s);

            // On a network failure the screen is restarted, so the typed code is discarded and
            // must be entered again.
            if (s.equals("Remote server connection failed")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OTPActivity.this, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
                    }
                });
                Intent i = new Intent(OTPActivity.this, OTPActivity.class);
                i.putExtra("dist", dist);
                i.putExtra("sub", sub);
                i.putExtra("cat", cat);
                i.putExtra("load", load);
                i.putExtra("name", name);
                i.putExtra("father", father);
                i.putExtra("type", type);
                i.putExtra("gstn", gstn);
                i.putExtra("house", house);
                i.putExtra("byLane", byLane);
                i.putExtra("road", road);
                i.putExtra("area", area);
                i.putExtra("vill", vill);
                i.putExtra("post", post);
                i.putExtra("police", police);
                i.putExtra("pin", pin);
                i.putExtra("mob", mob);
                i.putExtra("email", email);
                i.putExtra("aadhar", aadhar);
                i.putExtra("pan", pan);
                i.putExtra("temp", temp);
                startActivity(i);
                finish();
            }else{
                String msg = "";
                try {
                    // The reply must be a JSON object with a string "message". A non-JSON body,
                    // such as an HTML error page, or a missing key throws here; that branch
                    // finishes without starting anything, leaving whatever activity lies beneath
                    // on the back stack.
                    JSONObject mainObject = new JSONObject(s);
                    msg = mainObject.getString("message");
                }catch (Exception e){
                    Log.d("jonerror",e.toString());
                    Toast.makeText(getBaseContext(), "Network Error! Please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Only the exact, case-sensitive text VALID advances. {"message":"VALID"} goes to
                // BasicDetailsActivity, while "INVALID" or "valid" takes the retry branch.
                if(msg.equals("VALID")){
                    Intent i = new Intent(OTPActivity.this, BasicDetailsActivity.class);
                    i.putExtra("dist",dist);
                    i.putExtra("sub",sub);
                    i.putExtra("cat",cat);
                    i.putExtra("load",load);
                    i.putExtra("name",name);
                    i.putExtra("father",father);
                    i.putExtra("type",type);
                    i.putExtra("gstn",gstn);
                    i.putExtra("house",house);
                    i.putExtra("byLane",byLane);
                    i.putExtra("road",road);
                    i.putExtra("area",area);
                    i.putExtra("vill",vill);
                    i.putExtra("post",post);
                    i.putExtra("police",police);
                    i.putExtra("pin",pin);
                    i.putExtra("mob",mob);
                    i.putExtra("email",email);
                    i.putExtra("aadhar",aadhar);
                    i.putExtra("pan",pan);
                    i.putExtra("temp",temp);
                    startActivity(i);
                    finish();

                }else{
                    // onPostExecute is already on the UI thread, so runOnUiThread runs this block
                    // immediately. The toast is raised after finish() and is still displayed by
                    // the system.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Intent i = new Intent(OTPActivity.this, OTPActivity.class);
                            i.putExtra("dist",dist);
                            i.putExtra("sub",sub);
                            i.putExtra("cat",cat);
                            i.putExtra("load",load);
                            i.putExtra("name",name);
                            i.putExtra("father",father);
                            i.putExtra("type",type);
                            i.putExtra("gstn",gstn);
                            i.putExtra("house",house);
                            i.putExtra("byLane",byLane);
                            i.putExtra("road",road);
                            i.putExtra("area",area);
                            i.putExtra("vill",vill);
                            i.putExtra("post",post);
                            i.putExtra("police",police);
                            i.putExtra("pin",pin);
                            i.putExtra("mob",mob);
                            i.putExtra("email",email);
                            i.putExtra("aadhar",aadhar);
                            i.putExtra("pan",pan);
                            i.putExtra("temp",temp);
                            startActivity(i);
                            finish();
                            Toast.makeText(OTPActivity.this, "Invalid OTP", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }



        }
    }



    /**
     * Declared here but assigned in onCreate; it is shared by the submit listener's disable and
     * re-enable steps.
     */
    Button submitBtn;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow arrives as android.R.id.home; finishing returns to the previous activity on
        // the back stack instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
