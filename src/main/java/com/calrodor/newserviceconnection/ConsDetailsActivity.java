/*
 * Collects the applicant's name, father's name, consumer type and an optional GSTIN, checks them,
 * and starts AddressActivity. dist, sub, cat and load are passed through unchanged from the
 * launching Intent. The continue button runs its checks in order and stops at the first failure,
 * marking only that one field.
 */
package com.calrodor.newserviceconnection;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

public class ConsDetailsActivity extends AppCompatActivity {
    EditText nameET, fatherET, gstnET;
    Button continueBtn;
    Spinner typeSpn;
    /**
     * Received in onCreate and forwarded as they are; this screen never reads or changes them.
     */
    String dist, sub, cat, load;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cons_details);

        Toolbar toolbarCons = findViewById(R.id.toolbarCons);
        setSupportActionBar(toolbarCons);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Modes are NIGHT_NO or NIGHT_YES for light and dark mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Enabled after setSupportActionBar so that the bar exists. A tap on the arrow arrives as
        // android.R.id.home below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameET = findViewById(R.id.name_ET);
        fatherET = findViewById(R.id.father_ET);
        gstnET = findViewById(R.id.gstn_ET);
        typeSpn = findViewById(R.id.type_Spn);
        continueBtn = findViewById(R.id.cont_btn);
        dist = getIntent().getStringExtra("dist");
        sub = getIntent().getStringExtra("sub");
        cat = getIntent().getStringExtra("cat");
        load = getIntent().getStringExtra("load");
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection checks come before the field checks, so without a connection no
                // field is validated.
                if(!MainActivity.checkMobileDataIsEnabled(ConsDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                }
                else if(!MainActivity.isNetworkStatusAvialable(ConsDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                }
                else if(nameET.getText().toString().equals("")){
                    nameET.setError("Please Enter the Applicant Name!");
                }
                else if(fatherET.getText().toString().equals("")){
                    fatherET.setError("Please Enter the Father's Name!");
                }
                else if((gstnET.getText().toString().length() > 0) && (gstnET.getText().toString().length() < 15)){
                    gstnET.setError("Invalid GSTIN");
                }
                else {
                    Intent intent = new Intent(ConsDetailsActivity.this, AddressActivity.class);
                    intent.putExtra("dist", dist);
                    intent.putExtra("sub", sub);
                    intent.putExtra("cat", cat);
                    intent.putExtra("load", load);
                    intent.putExtra("name", nameET.getText().toString());
                    intent.putExtra("father", fatherET.getText().toString());
                    // Only the exact label "Pre-Paid Consumer" yields "prePaidConsumer"; every
                    // other selection is sent as "postPaidConsumer".
                    if (typeSpn.getSelectedItem().toString().equals("Pre-Paid Consumer")) {
                        intent.putExtra("type", "prePaidConsumer");
                    } else {
                        intent.putExtra("type", "postPaidConsumer");
                    }
                    // A blank GSTIN is forwarded as the empty string.
                    intent.putExtra("gstn",gstnET.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    //method to handle click event of back button in tool bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; it closes this screen and returns to the one below it.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish(); // close this activity and return to previous activity
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
