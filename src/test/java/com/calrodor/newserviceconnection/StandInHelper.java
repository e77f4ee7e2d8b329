package com.calrodor.newserviceconnection;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared by the job tests: starts the stand-in server, switches the phone's mobile data on, has an
 * endpoint answer with an error page, and waits for the app's AsyncTask and OkHttp results to reach
 * the main looper.
 */
class StandInHelper {

    static void online() throws Exception {
        StandInServer.start();
        mobileData(true);
    }

    static void mobileData(boolean on) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(on);
    }

    /** Has the stand-in answer this path with a plain-text error page until it is stopped. */
    static void errorPage(String path) {
        StandInServer.server.removeContext(path);
        StandInServer.server.createContext(path, exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] page = "Internal Server Error".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result from the stand-in server in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
