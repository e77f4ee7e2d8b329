package com.calrodor.newserviceconnection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. The user gives a district and a sub-division, then either applies for a new
 * connection or tracks an application; both screens get them as "dist" and "sub".
 */
public class MainActivity extends AppCompatActivity {
    EditText distET, subET;
    Button applyBtn, statusBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        distET = findViewById(R.id.dist_ET);
        subET = findViewById(R.id.sub_ET);
        applyBtn = findViewById(R.id.apply_btn);
        statusBtn = findViewById(R.id.status_btn);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn(ApplyLoadActivity.class);
            }
        });

        statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn(ApplicationStatusActivity.class);
            }
        });
    }

    private void goOn(Class<?> screen) {
        if (distET.getText().toString().equals("")) {
            distET.setError("Please enter your district!");
        } else if (subET.getText().toString().equals("")) {
            subET.setError("Please enter your sub-division!");
        } else {
            Intent intent = new Intent(MainActivity.this, screen);
            intent.putExtra("dist", distET.getText().toString());
            intent.putExtra("sub", subET.getText().toString());
            startActivity(intent);
        }
    }

    /**
     * True when the phone's mobile data is switched on, or when it isn't needed because the active
     * network is a connected Wi-Fi or other non-mobile one.
     */
    public static boolean checkMobileDataIsEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.isDataEnabled();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkStatusAvialable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
