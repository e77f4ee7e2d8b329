/*
 * Shows one application's details from intent extras and decides which of the bill, pay and
 * receipt actions to offer. onCreate copies each extra into a field, fills the text views, then
 * sets button visibility from two things: whether a bill link is present, and the status id
 * combined with the category code. The bill and receipt buttons pass their links to any app that
 * handles ACTION_VIEW, while the pay button opens PaymentViewActivity with the payment link and
 * closes this screen. All three buttons first require mobile data and a network connection,
 * checked through MainActivity's static methods.
 */
package com.calrodor.newserviceconnection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class ApplDetailsActivity extends AppCompatActivity {

    String applNo, consNo, consName, consAdd, mobNo, changeType, applStatusId, applStatus;
    String cLoad, catCode, billDoc, payment;
    TextView applNoTV, consNoTV, changeTypeTV, consNameTV, consAddTV, mobNoTV, cLoadTV, categoryCodeTV, applStatusTV,
                billTV, payTV;
    Button billBtn, payBtn, payRecptBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Each value is null if the caller did not put that key.
        applNo = getIntent().getStringExtra("applNo");
        consNo = getIntent().getStringExtra("consNo");
        consName = getIntent().getStringExtra("consName");
        consAdd = getIntent().getStringExtra("consAddress");
        mobNo = getIntent().getStringExtra("mobNo");
        changeType = getIntent().getStringExtra("changeType");
        cLoad = getIntent().getStringExtra("connected_load");
        catCode = getIntent().getStringExtra("category_code");
        billDoc = getIntent().getStringExtra("document");
        // The same link is used by both the pay button (in-app) and the receipt button (external).
        payment = getIntent().getStringExtra("paymentLink");
        applStatus = getIntent().getStringExtra("applStatus");
        applStatusId = getIntent().getStringExtra("applStatusId");
        setContentView(R.layout.activity_appl_details);

        applNoTV = findViewById(R.id.applNo_tv);
        applNoTV.setText(applNo);

        consNoTV = findViewById(R.id.consNoTV);
        consNoTV.setText(consNo);

        consNameTV = findViewById(R.id.consNameTV);
        consNameTV.setText(consName);

        consAddTV = findViewById(R.id.consAddTV);
        consAddTV.setText(consAdd);

        mobNoTV = findViewById(R.id.mobNoTV);
        mobNoTV.setText(mobNo);

        changeTypeTV = findViewById(R.id.changeTypeTV);
        changeTypeTV.setText(changeType);

        cLoadTV = findViewById(R.id.clTV);
        cLoadTV.setText(cLoad);

        categoryCodeTV = findViewById(R.id.catCodeTV);
        categoryCodeTV.setText(catCode);

        applStatusTV = findViewById(R.id.applStatusTV);
        applStatusTV.setText(applStatus);

        billTV = findViewById(R.id.billTV);
        payTV = findViewById(R.id.payTV);
        billBtn = findViewById(R.id.billBtn);
        payBtn = findViewById(R.id.payHereBtn);
        payRecptBtn = findViewById(R.id.payRecptBtn);

        // A null value, the literal text "null" in any letter case, or an empty string all count
        // as having no bill; in that case the bill text view is shown instead of the button.
        if(billDoc == null || billDoc.equalsIgnoreCase("null") || billDoc.equals("")){
            billBtn.setVisibility(View.GONE);
            billTV.setVisibility(View.VISIBLE);
        }
        else{
            Log.d("bill link : ", billDoc);
            billBtn.setVisibility(View.VISIBLE);
            billTV.setVisibility(View.GONE);
        }

        // Temporary connection categories get neither the pay button nor the receipt
        if(applStatusId.equals("14")){
            if(catCode.equals("54") || catCode.equals("55") || catCode.equals("69")){
                payBtn.setVisibility(View.GONE);
                payTV.setVisibility(View.VISIBLE);
                payRecptBtn.setVisibility(View.GONE);
            }
            else{
                // Status "14" with a non-temporary category is the only case that shows the pay
                // button.
                payBtn.setVisibility(View.VISIBLE);
                payTV.setVisibility(View.GONE);
                payRecptBtn.setVisibility(View.GONE);
            }
        }
        else if(applStatusId.equals("10") || applStatusId.equals("15")){
            if(catCode.equals("54") || catCode.equals("55") || catCode.equals("69")){
                payBtn.setVisibility(View.GONE);
                payTV.setVisibility(View.VISIBLE);
                payRecptBtn.setVisibility(View.GONE);
            }
            else{
                payBtn.setVisibility(View.GONE);
                payTV.setVisibility(View.GONE);
                payRecptBtn.setVisibility(View.VISIBLE);
            }

        }
        else{
            // Any other status, including values not listed above, shows only payTV; across all
            // branches payTV is visible exactly when neither button is.
            payBtn.setVisibility(View.GONE);
            payTV.setVisibility(View.VISIBLE);
            payRecptBtn.setVisibility(View.GONE);
        }

        // Opens the payment link outside the app; if no installed app can handle the URI,
        // startActivity throws ActivityNotFoundException.
        payRecptBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!MainActivity.checkMobileDataIsEnabled(ApplDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                }
                else if (!MainActivity.isNetworkStatusAvialable(ApplDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(payment));
                    startActivity(intent);
                }
            }
        });

        billBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!MainActivity.checkMobileDataIsEnabled(ApplDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                }
                else if (!MainActivity.isNetworkStatusAvialable(ApplDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Reachable only when billDoc passed the emptiness check in onCreate, because
                    // the button is hidden otherwise.
                    intent.setData(Uri.parse(billDoc));
                    startActivity(intent);
                }
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (!MainActivity.checkMobileDataIsEnabled(ApplDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                }
                else if (!MainActivity.isNetworkStatusAvialable(ApplDetailsActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(ApplDetailsActivity.this, PaymentViewActivity.class);
                    intent.putExtra("uri", payment);
                    startActivity(intent);
                    // Closing this screen means going back from the payment view skips these
                    // details.
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home or up item closes the screen; other items go to the default handling.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
