/*
 * Checks that the payment screen loads its uri extra in the WebView with the progress bar visible,
 * and that the bar is hidden once the page-finished callback runs.
 */
package com.calrodor.newserviceconnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentViewActivityTest {

    @Test
    public void loadsThePaymentPageAndHidesTheProgressBarWhenItFinishes() {
        String uri = "https://www.utility.example/pay/NSC000000001";
        PaymentViewActivity activity = Robolectric.buildActivity(PaymentViewActivity.class,
                new Intent().putExtra("uri", uri)).setup().get();
        WebView webView = activity.findViewById(R.id.webView16);
        assertEquals(uri, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar16).getVisibility());

        // The callback is called by hand on the client the screen installed, since Robolectric's
        // WebView does not load real pages.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, uri);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar16).getVisibility());
    }
}
