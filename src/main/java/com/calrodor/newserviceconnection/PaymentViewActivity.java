/*
 * Displays the page named by the "uri" extra in a WebView with JavaScript and geolocation turned
 * on. A progress bar covers the load and is hidden when a page finishes.
 */
package com.calrodor.newserviceconnection;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentViewActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_view);

        WebView myWebView = findViewById(R.id.webView16);
        WebSettings webSettings = myWebView.getSettings();
        String uri = getIntent().getStringExtra("uri");

        webSettings.setJavaScriptEnabled(true);

        webSettings.setGeolocationEnabled(true);

        // Off, so that a link or script asking for a new window loads the page in this view.
        webSettings.setSupportMultipleWindows(false);

        // Setting a WebViewClient keeps link navigation inside this view instead of handing it to
        // a browser app. onPageFinished fires for every load, and hiding the already-hidden bar
        // again is harmless.
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                ProgressBar pb = findViewById(R.id.progress_bar16);
                pb.setVisibility(View.GONE);
            }
        });
        myWebView.loadUrl(uri);

    }
}
