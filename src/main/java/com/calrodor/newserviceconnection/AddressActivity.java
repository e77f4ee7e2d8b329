/*
 * Collects the applicant's address and contact details on top of values forwarded from the
 * previous screen, checks them, and asks a server to send an OTP to the entered mobile number.
 * onCreate copies the forwarded extras into fields and wires the continue button. When every check
 * passes, sendOTP starts a GetJSON1 task, which POSTs the number on a background thread. On any
 * reply other than its failure marker, the task opens OTPActivity with the forwarded values plus
 * the current text of every input. The forwarded strings and the EditText fields are shared by
 * onCreate, the click handler and the task's onPostExecute.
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
import android.widget.LinearLayout;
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

public class AddressActivity extends AppCompatActivity {
    /**
     * Inputs are read twice: once in the click handler for checking, and again in onPostExecute
     * when the next intent is built.
     */
    EditText houseNoET, byLaneET, roadNET, areaNET, villET, postOffET, policeET, distET,
            pinET, mobNoET, emailET, aadharET, panET, tempDayET;
    Button continueBtn;

    /**
     * Each value comes from an intent extra and is null if the caller did not put that key; all of
     * them are forwarded unchanged to OTPActivity.
     */
    String dist, sub, cat, load,name,father,type,gstn;
    /**
     * Label made visible together with the days field for the three temporary category codes.
     */
    LinearLayout tempTV;
    String emailPattern = "^[A-Za-z0-9+_.-]+@(.+)$";
    /**
     * Exactly ten digits: "9876543210" passes, while "+919876543210" and "98765" fail.
     */
    String mobilePattern = "^\\d{10}$";

    /**
     * Milliseconds, passed to setReadTimeout and setConnectTimeout in GetJSON1.
     */
    public static final int READ_TIMEOUT = 10000;
    public static final int CONNECTION_TIMEOUT = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Toolbar toolbar = findViewById(R.id.toolbarAdd);

        // Sets light mode as the app-wide default, so this screen never follows the system dark
        // theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow this shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dist = getIntent().getStringExtra("dist");
        sub = getIntent().getStringExtra("sub");
        cat = getIntent().getStringExtra("cat");
        load = getIntent().getStringExtra("load");
        name = getIntent().getStringExtra("name");
        father = getIntent().getStringExtra("father");
        type = getIntent().getStringExtra("type");
        gstn = getIntent().getStringExtra("gstn");

        houseNoET = findViewById(R.id.house_ET);
        byLaneET = findViewById(R.id.by_lane_ET);
        roadNET = findViewById(R.id.road_ET);
        areaNET = findViewById(R.id.area_ET);
        villET = findViewById(R.id.vill_ET);
        postOffET = findViewById(R.id.post_ET);
        policeET = findViewById(R.id.police_ET);
        distET = findViewById(R.id.district_ET);
        pinET = findViewById(R.id.pin_ET);
        mobNoET = findViewById(R.id.mobile_ET);
        emailET = findViewById(R.id.email_ET);
        aadharET = findViewById(R.id.aadhar_ET);
        panET = findViewById(R.id.pan_ET);
        tempDayET = findViewById(R.id.no_of_days_ET);
        tempTV = findViewById(R.id.temp_TV);
        continueBtn = findViewById(R.id.conti_btn);

        // District is prefilled from the previous screen, but distET is not read again:
        // OTPActivity receives the forwarded dist value, not what is typed here.
        distET.setText(dist);

        // Temporary connection categories ask for the number of days
        if(cat.equals("54") || cat.equals("55") || cat.equals("69")){
            tempTV.setVisibility(View.VISIBLE);
            tempDayET.setVisibility(View.VISIBLE);
        }

        // Checks run top to bottom and stop at the first failure, so one tap shows at most one
        // error. The two network checks come first, so nothing is validated while offline.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MainActivity.checkMobileDataIsEnabled(AddressActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                }
                else if (!MainActivity.isNetworkStatusAvialable(AddressActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                }
                else {
                    // Required fields are area, village, post office, police station, pin and
                    // mobile; house number, by-lane and road are never checked.
                    if (areaNET.getText().toString().equals("")) {
                        areaNET.setError("Please enter name of the area");
                        Toast.makeText(AddressActivity.this, "Please enter the name of your area",
                                Toast.LENGTH_SHORT).show();
                    } else if (villET.getText().toString().equals("")) {
                        villET.setError("Please enter name of the village or town");
                        Toast.makeText(AddressActivity.this, "Please enter name of the village or town",
                                Toast.LENGTH_SHORT).show();
                    } else if (postOffET.getText().toString().equals("")) {
                        postOffET.setError("Please enter post office name");
                        Toast.makeText(AddressActivity.this, "Please enter post office name",
                                Toast.LENGTH_SHORT).show();
                    } else if (policeET.getText().toString().equals("")) {
                        policeET.setError("Please enter police station");
                        Toast.makeText(AddressActivity.this, "PPlease enter police station",
                                Toast.LENGTH_SHORT).show();
                    } else if (pinET.getText().toString().equals("")) {
                        pinET.setError("Please enter the pin code");
                        Toast.makeText(AddressActivity.this, "Please enter the pin code",
                                Toast.LENGTH_SHORT).show();
                    } else if (mobNoET.getText().toString().equals("")) {
                        mobNoET.setError("Please enter the Mobile No");
                        Toast.makeText(AddressActivity.this, "Please enter the Mobile No",
                                Toast.LENGTH_SHORT).show();
                    } else if ((cat.equals("54") || cat.equals("55") || cat.equals("69")) && tempDayET.getText().toString().equals("")) {
                        tempDayET.setError("Please enter the no of days");
                        Toast.makeText(AddressActivity.this, "Please enter the no of days",
                                Toast.LENGTH_SHORT).show();
                    } else if ((cat.equals("54") || cat.equals("55") || cat.equals("69")) && Integer.valueOf(tempDayET.getText().toString()) > 90) {
                        tempDayET.setError("No of days cannot be greater than 90 Days");
                    } else if (!mobNoET.getText().toString().matches(mobilePattern)) {
                        mobNoET.setError("Invalid Mobile No");
                        Toast.makeText(AddressActivity.this, "Invalid Mobile No",
                                Toast.LENGTH_SHORT).show();
                    } else if (!(emailET.getText().toString().length() == 0) && !emailET.getText().toString().matches(emailPattern)) {
                        emailET.setError("Invalid Email Id");
                        Toast.makeText(AddressActivity.this, "Invalid Email Id",
                                Toast.LENGTH_SHORT).show();
                    } else if (pinET.getText().toString().length() < 6) {
                        pinET.setError("Invalid Pin Code");
                        Toast.makeText(AddressActivity.this, "Invalid Pin Code",
                                Toast.LENGTH_SHORT).show();
                    } else if (aadharET.getText().toString().length() != 0 && aadharET.getText().toString().length() < 12) {
                        aadharET.setError("Invalid Aadhar Number");
                        Toast.makeText(AddressActivity.this, "Invalid Aadhar Number",
                                Toast.LENGTH_SHORT).show();
                    } else if (panET.getText().toString().length() != 0 && panET.getText().toString().length() < 10) {
                        panET.setError("Invalid PAN Number");
                        Toast.makeText(AddressActivity.this, "Invalid PAN Number",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Only path that contacts the server; all the checks above must pass
                        // first.
                        sendOTP(mobNoET.getText().toString());
                    }
                }

            }
        });
    }

    /**
     * An AsyncTask instance can be executed only once, so each tap creates a fresh task.
     */
    public void sendOTP(String mob){
        GetJSON1 getJSON1 = new GetJSON1();
        getJSON1.execute(mob);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The up arrow closes this screen and returns to the previous one in the back stack.
        if(menuItem.getItemId() == android.R.id.home){
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Type arguments are the mobile number as input, the dialog message as progress, and either
     * the trimmed response body or the failure marker as result.
     */
    public class GetJSON1 extends AsyncTask<String, String, String> {
        ProgressDialog loading;
        HttpsURLConnection conn;
        URL url = null;

        public GetJSON1() {
            // Built in the constructor, which runs on the UI thread inside sendOTP, using the
            // activity as the dialog's context.
            loading = new ProgressDialog(AddressActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading.setMessage("Validating Mobile No......");
            // The dialog cannot be dismissed by the user while the request runs; only
            // onPostExecute closes it.
            loading.setCancelable(false);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            loading.getWindow().setGravity(Gravity.CENTER);
            loading.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                url = new URL("https://www.utility.example/website/api/generateOtp");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.show();

                    }
                });
                // Delivered to onProgressUpdate on the UI thread, which sets the message and shows
                // the dialog.
                publishProgress("Validating Mobile No......");

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("Ja ta", e.toString());
                Toast.makeText(getBaseContext(), "Unable to connect to remote server", Toast.LENGTH_SHORT).show();
                // Returns the same marker text as a network failure, so onPostExecute handles both
                // cases alike.
                return "Remote server connection failed";
            }

            try {
                conn = (HttpsURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                // Asks the server to close the connection after it sends the response.
                conn.setRequestProperty("connection", "close");
                conn.setRequestMethod("POST");
                // set doInput and doOutput to true as we are going to transfer data
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The body is form-encoded: mobile 9876543210 becomes "mobNo=9876543210", with
                // percent-encoding applied by getEncodedQuery.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("mobNo", strings[0]);
                String query = builder.build().getEncodedQuery();
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(query);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                // getOutputStream above has already opened the connection, so connect() has no
                // further effect here.
                conn.connect();

                // read the output from the server
                StringBuilder stringBuilder = new StringBuilder();
                // For an HTTP error status, getInputStream throws, and the catch below turns that
                // into the failure marker.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are rejoined with "\n" and the final trim removes the trailing one, so
                    // a body of "OK" comes back as "OK".
                    stringBuilder.append(line + "\n");
                }

                return stringBuilder.toString().trim();

            } catch (Exception e) {
                Log.d("myDAte: ", e.toString());
                // Any exception during the request gives the same marker, so the UI cannot tell a
                // timeout from an HTTP error.
                return "Remote server connection failed";
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            loading.setMessage(values[0]);
            loading.show();
        }

        //this method will be running on UI thread
        @Override
        protected void onPostExecute(String msg) {
            super.onPostExecute(msg);
            loading.dismiss();

            Log.d("ssssssssssss",msg);

            // Only this exact text counts as failure; any other body, including an empty one,
            // moves on to OTPActivity.
            if (msg.equals("Remote server connection failed")) {
                // onPostExecute already runs on the UI thread, so runOnUiThread runs the toast at
                // once.
                AddressActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AddressActivity.this, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            else {
                // The inputs are read now, after the reply arrives; the non-cancelable dialog
                // blocks edits while the request is in flight.
                Intent intent = new Intent(AddressActivity.this, OTPActivity.class);
                intent.putExtra("dist", dist);
                intent.putExtra("sub", sub);
                intent.putExtra("cat", cat);
                intent.putExtra("load", load);
                intent.putExtra("name",name);
                intent.putExtra("father",father);
                intent.putExtra("type",type);
                intent.putExtra("gstn",gstn);

                intent.putExtra("house", houseNoET.getText().toString());
                intent.putExtra("byLane", byLaneET.getText().toString());
                intent.putExtra("road", roadNET.getText().toString());
                intent.putExtra("area", areaNET.getText().toString());
                intent.putExtra("vill", villET.getText().toString());
                intent.putExtra("post", postOffET.getText().toString());
                intent.putExtra("police", policeET.getText().toString());

                intent.putExtra("pin", pinET.getText().toString());
                intent.putExtra("mob", mobNoET.getText().toString());
                intent.putExtra("email", emailET.getText().toString());

                intent.putExtra("aadhar", aadharET.getText().toString());
                intent.putExtra("pan", panET.getText().toString());
                // onCreate makes tempDayET visible only for the three temporary codes; otherwise
                // the layout's visibility applies, and when that is GONE the value "0" is sent as
                // the days.
                if(tempDayET.getVisibility() == View.GONE){
                    intent.putExtra("temp","0");
                }
                else{
                    intent.putExtra("temp", tempDayET.getText().toString());
                }

                // This activity is not finished, so going back from OTPActivity returns here with
                // every field still filled.
                startActivity(intent);
            }

        }
    }
}
