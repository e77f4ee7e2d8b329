/*
 * Gathers four yes/no answers about the premises and, when an existing connection is declared, its
 * consumer number and load. It joins these with the applicant data received from earlier screens
 * and forwards the lot to DocumentActivity. onCreate reads the extras, builds the two address
 * lines, and wires one listener per radio group; each listener writes "Y" or "N" into a shared
 * field that the submit button checks before leaving. submitData posts the same fields as a
 * multipart form through OkHttp and shows a blocking spinner. On the reply it reads the JSON
 * "message" to pick a dialog, moving every UI change onto the main thread.
 */
package com.calrodor.newserviceconnection;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicDetailsActivity extends AppCompatActivity {
    public static final int READ_TIMEOUT = 10000 ;
    public static final int CONNECTION_TIMEOUT = 5000 ;
    LinearLayout consNoTV, consLoadTV;
    EditText consNoET, consLoadET;
    RadioGroup ownerRG, distanceRG, dueRG, existingRG;
    Button submitBtn;
    /**
     * Copied from the launching Intent in onCreate. add1 and add2 are built there from the address
     * parts, and all of them are read again when the submit button or submitData sends them on.
     */
    String sub, cat, load, name, father, type, gstn, house, byLane, road, area, vill, post,
            police, pin, dist, mob, email, aadhar, pan, add1, add2, temp;
    /**
     * "M" marks a question not yet answered. Each radio listener overwrites its field with "Y" or
     * "N", and the submit button refuses to continue while any of the four is still "M".
     */
    String owner="M", distance="M", due="M", existing="M";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_details);
        Toolbar toolbarBas = findViewById(R.id.toolbarBas);
        setSupportActionBar(toolbarBas);
        // Modes are NIGHT_NO or NIGHT_YES for light and dark mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // The toolbar must be installed first, so that getSupportActionBar has a bar to return and
        // configure.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every extra is read once here. house, byLane and road must not be null, because equals
        // is called on them below.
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
        consNoTV = findViewById(R.id.consNo_TV);
        consNoET = findViewById(R.id.consNo_ET);
        consLoadTV = findViewById(R.id.consLoad_TV);
        consLoadET = findViewById(R.id.consLoad_ET);
        ownerRG = findViewById(R.id.owner_rg);
        submitBtn = findViewById(R.id.formSubmit_btn);
        distanceRG = findViewById(R.id.distance_rg);
        dueRG = findViewById(R.id.due_rg);
        existingRG = findViewById(R.id.existingRadioGrp);
        // An empty house number is left out so that no stray comma appears. With area "A", vill
        // "V" and pin "P" the line is "A, V, P"; with house "H" it becomes "H, A, V, P".
        if(house.equals("")){
            add1 = area + ", " + vill + ", " +pin;
        }
        else {
            add1 = house + ", " + area + ", " + vill + ", " + pin;
        }
        // The nested branches cover all four empty/non-empty combinations of byLane and road, so
        // add2 is always set. For example, byLane "" and road "R" give "R, post, police, dist",
        // with the actual values in place of those names.
        if(byLane.equals("") || road.equals("")) {
            if (byLane.equals("") && road.equals("")) {
                add2 = post + ", " + police + ", " + dist;
            } else if (byLane.equals("") && !road.equals("")) {
                add2 = road + ", " + post + ", " + police + ", " + dist;
            } else if (!byLane.equals("") && road.equals("")) {
                add2 = byLane + ", " + post + ", " + police + ", " + dist;
            }
        }
        else {
            add2 = byLane + ", " + road + ", " + post + ", " + police + ", " + dist;
        }
        // All four listeners share one pattern: they look up the checked button by id and compare
        // its label. Only the exact label "Yes" gives "Y"; any other label gives "N".
        ownerRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                // Label of the checked button ("Yes" or "No")
                String value = checkedRadioButton.getText().toString();
                if(value.equals("Yes")){
                    owner = "Y";
                }
                else{
                    owner = "N";
                }
            }
        });

        distanceRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                // Label of the checked button ("Yes" or "No")
                String value = checkedRadioButton.getText().toString();
                if(value.equals("Yes")){
                    distance = "Y";
                }
                else{
                    distance = "N";
                }
            }
        });

        dueRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                // Label of the checked button ("Yes" or "No")
                String value = checkedRadioButton.getText().toString();
                if(value.equals("Yes")){
                    due = "Y";
                }
                else{
                    due = "N";
                }
            }
        });

        existingRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                // Label of the checked button ("Yes" or "No")
                String value = checkedRadioButton.getText().toString();
                // Showing or hiding the consumer number and load fields here also switches the
                // submit checks on or off, since those checks run only while the fields are
                // VISIBLE.
                if(value.equals("Yes")){
                    existing = "Y";
                    consNoTV.setVisibility(View.VISIBLE);
                    consNoET.setVisibility(View.VISIBLE);
                    consLoadTV.setVisibility(View.VISIBLE);
                    consLoadET.setVisibility(View.VISIBLE);
                }
                else{
                    // GONE removes the fields from the layout, but any text already typed stays in
                    // them and is still read into the extras on submit.
                    existing = "N";
                    consNoTV.setVisibility(View.GONE);
                    consNoET.setVisibility(View.GONE);
                    consLoadTV.setVisibility(View.GONE);
                    consLoadET.setVisibility(View.GONE);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: mobile data, then
                // network, then unanswered questions, then the existing-connection fields. Only
                // one toast appears per tap.
                if(!MainActivity.checkMobileDataIsEnabled(BasicDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                }
                else if(!MainActivity.isNetworkStatusAvialable(BasicDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                }
                else if(owner.equals("M") || distance.equals("M") || due.equals("M") || existing.equals("M")){
                    Toast.makeText(BasicDetailsActivity.this, "Please select all the options first.", Toast.LENGTH_SHORT).show();
                }else if(consNoET.getVisibility() == View.VISIBLE && consNoET.getText().toString().equals("")){
                    consNoET.setError("Enter the Consumer No.");
                    Toast.makeText(BasicDetailsActivity.this, "Please enter the consumer No.", Toast.LENGTH_SHORT).show();
                }
                else if(consLoadET.getVisibility() == View.VISIBLE && consLoadET.getText().toString().equals("")){
                    consLoadET.setError("Enter the Consumer Load");
                    Toast.makeText(BasicDetailsActivity.this, "Please enter the consumer Load", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The extra keys match the form-field names used by submitData, so the next
                    // screen receives the same set the portal would. The owner value is placed
                    // under both "owner" and "premise_owner".
                    Intent intent = new Intent(BasicDetailsActivity.this,DocumentActivity.class);
                    intent.putExtra("sub", sub);
                    intent.putExtra("owner",owner);
                    intent.putExtra("appl_category",cat);
                    intent.putExtra("appl_load",load);
                    intent.putExtra("applicant_name",name);
                    intent.putExtra("applicant_fname",father);
                    intent.putExtra("applicant_add1",add1);
                    intent.putExtra("applicant_add2",add2);
                    intent.putExtra("mobile_no",mob);
                    intent.putExtra("email_id",email);
                    intent.putExtra("adhar_no",aadhar);
                    intent.putExtra("pin",pin);
                    intent.putExtra("pan_no",pan);
                    intent.putExtra("gstn",gstn);
                    intent.putExtra("no_of_days",temp);
                    intent.putExtra("applicant_type",type);
                    intent.putExtra("premise_owner",owner);
                    intent.putExtra("distance_pole_30",distance);
                    intent.putExtra("electricity_due",due);
                    intent.putExtra("existing_connection",existing);
                    // Both texts are sent even when the fields are hidden, so they may be empty or
                    // may hold text typed before the answer was switched to "No".
                    intent.putExtra("existing_cons_no",consNoET.getText().toString());
                    intent.putExtra("existing_connected_load",consLoadET.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sends the collected fields to the portal asynchronously. The method returns at once, and the
     * outcome is handled only in the callback below.
     */
    public void submitData(String data){
        ProgressDialog pdLoading = new ProgressDialog(BasicDetailsActivity.this);
        pdLoading.setMessage("Please Wait......");
        // Because the dialog is not cancelable, the spinner stays up until a callback branch
        // dismisses it. Every branch below calls dismiss, including the failure and
        // unparsable-reply branches.
        pdLoading.setCancelable(false);
        pdLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        pdLoading.getWindow().setGravity(Gravity.CENTER);
        pdLoading.show();
        // A fresh client with default settings is built for each submission.
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("text/plain");
        // Field names and order mirror the extras sent to DocumentActivity. The consumer number
        // and load texts are read from the EditTexts at the moment of the call.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appl_category", cat)
                .addFormDataPart("appl_load", load)
                .addFormDataPart("applicant_name", name)
                .addFormDataPart("applicant_fname", father)
                .addFormDataPart("applicant_add1", add1)
                .addFormDataPart("applicant_add2", add2)
                .addFormDataPart("mobile_no", mob)
                .addFormDataPart("email_id", email)
                .addFormDataPart("adhar_no", aadhar)
                .addFormDataPart("pin", pin)
                .addFormDataPart("pan_no", pan)
                .addFormDataPart("gstn", gstn)
                .addFormDataPart("no_of_days", temp)
                .addFormDataPart("applicant_type", type)
                .addFormDataPart("premise_owner",owner)
                .addFormDataPart("distance_pole_30",distance)
                .addFormDataPart("electricity_due",due)
                .addFormDataPart("existing_connection",existing)
                .addFormDataPart("existing_cons_no",consNoET.getText().toString())
                .addFormDataPart("existing_connected_load",consLoadET.getText().toString())
                .build();
        // sub is appended to the query string as it is, without URL encoding.
        Request request = new Request.Builder()
                .url("https://connections.example/cbs/RestAPI/registerNewConn?subDiv="+sub)
                .method("POST", body)
                .build();
        // enqueue delivers both callbacks on an OkHttp worker thread, so every toast, dialog and
        // dismiss is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This path means no reply arrived at all. The user gets a retry toast and stays
                // on this screen with the form intact.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), "Connection to portal failed! Please try again!", Toast.LENGTH_SHORT).show();
                        pdLoading.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body in one go, and the body can be consumed only this
                // once. That is why responseStr is kept for both logging and parsing.
                String responseStr = response.body().string();
                Log.d("check", responseStr);
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // "success" leads to DocumentActivity with the application number. "rejected"
                    // shows the number and returns to MainActivity. Any other value shows a
                    // generic rejection. getString throws JSONException when "message" is missing,
                    // which lands in the outer catch, like a reply that is not JSON at all.
                    if(jsonObject.getString("message").equals("success")) {
                        Log.d("Hi",responseStr);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Data submitted successfully!", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                                // We need to create a builder. Alert Builder Class For Creating an Alert Dialog Box
                                AlertDialog.Builder builder = new AlertDialog.Builder(BasicDetailsActivity.this);
                                // We need to setTitle for the setTitle of the Alert Dialog Box
                                builder.setTitle("Your Application is accepted!");
                                // We need to setMessage for the setting msg of the Dialog Box
                                try {
                                    // If "applNo" is missing, the toast appears and the dialog is
                                    // still shown, only without a message.
                                    builder.setMessage("Yor Application No is - " + jsonObject.getString("applNo") + ".");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Network error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                                // We need to create the Buttons First OK
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only sub, the application number and owner travel on.
                                        // This activity stays on the back stack beneath
                                        // DocumentActivity.
                                        Intent intent = new Intent(BasicDetailsActivity.this, DocumentActivity.class);
                                        intent.putExtra("sub", sub);
                                        try {
                                            // If "applNo" is missing, this extra is left unset, so
                                            // the next screen reads null for it.
                                            intent.putExtra("applicationNo",jsonObject.getString("applNo"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        intent.putExtra("owner",owner);
                                        startActivity(intent);
                                    }
                                });
                                builder.setIcon(android.R.drawable.ic_dialog_email);
                                // OK is the only button, so the move to DocumentActivity waits
                                // until the user taps it.
                                builder.show();
                            }
                        });
                    }
                    else if(jsonObject.getString("message").equals("rejected")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Data submitted successfully!", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                                // We need to create a builder. Alert Builder Class For Creating an Alert Dialog Box
                                AlertDialog.Builder builder = new AlertDialog.Builder(BasicDetailsActivity.this);
                                // We need to setTitle for the setTitle of the Alert Dialog Box
                                builder.setTitle("Your application is rejected!");
                                // We need to setMessage for the setting msg of the Dialog Box
                                try {
                                    builder.setMessage("Yor Application No is - " + jsonObject.getString("applNo") + ". Kindly visit your nearest sub-division with the application no. for further reference.");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getBaseContext(), "Network error! Please try again.", Toast.LENGTH_SHORT).show();
                                }
                                // We need to create the Buttons First OK
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A rejected application returns to MainActivity, and
                                        // finish removes this screen, so pressing back does not
                                        // lead to the submitted form.
                                        Intent intent = new Intent(BasicDetailsActivity.this,MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.setIcon(android.R.drawable.ic_dialog_email);
                                builder.show();
                            }
                        });

                    }
                    else{
                        // Any "message" other than "success" or "rejected" ends here, with no
                        // application number shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Unable to submit your document!", Toast.LENGTH_SHORT).show();
                                pdLoading.dismiss();
                                // We need to create a builder. Alert Builder Class For Creating an Alert Dialog Box
                                AlertDialog.Builder builder = new AlertDialog.Builder(BasicDetailsActivity.this);
                                // We need to setTitle for the setTitle of the Alert Dialog Box
                                builder.setTitle("Application is rejected!");
                                // We need to setMessage for the setting msg of the Dialog Box
                                builder.setMessage("Kindly visit your nearest sub-division for further reference.");
                                // We need to create the Buttons First OK
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(BasicDetailsActivity.this,MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                builder.setIcon(android.R.drawable.ic_dialog_email);
                                builder.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), "Connection to portal failed! Please try again!", Toast.LENGTH_SHORT).show();
                            pdLoading.dismiss();
                        }
                    });
                }
            }
        });
    }

    //method to handle click event of back button in tool bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; every other item falls through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish returns to the screen that started this one, without setting a result.
                this.finish(); // close this activity and return to previous activity
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
