/*
 * Harness that the other screen tests share. settle() and waitForTasks() drain the AsyncTask
 * serial executor and, for settle, the main looper. start() reruns MobileApplication.onCreate,
 * optionally with a GPS fix, before it builds MainActivity. The start test picks the device and
 * fix from system properties and prints the loaded URL, its headers, the splash state, cookies and
 * any showing dialog.
 */
package com.welrivel.mobileplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;

/**
 * The app's start on its host, Robolectric: MobileApplication, then MainActivity through create,
 * start and resume. Prints what the screen then shows. Left out of the plain test run; the README
 * shows how to start it (-Dtablet=true for a tablet, -Dlatitude and -Dlongitude for a location fix).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Waits until the app's AsyncTasks have run, then runs what they posted to the main looper. */
    static void settle() throws InterruptedException {
        waitForTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queues a latch countdown on the serial executor, which runs tasks one at a time in order, so
     * await returns only after every task queued earlier has run; unlike settle, main-looper posts
     * stay pending.
     */
    static void waitForTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /**
     * Starts the application again, as a fresh process with the given fix would (none when null),
     * lets its tasks finish and opens MainActivity, which then gets their results.
     */
    static ActivityController<MainActivity> start(Location fix) throws InterruptedException {
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Drains tasks from any earlier start so they cannot finish during this one.
        settle();
        if (fix != null) {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The fix becomes the GPS provider's last known location before onCreate runs, as a
            // fresh process would see it.
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        app.onCreate();
        // Only the tasks are awaited here; their main-looper posts run in the settle after setup,
        // so MainActivity exists before it gets their results.
        waitForTasks();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return main;
    }

    @Test
    public void start() throws InterruptedException {
        // Boolean.getBoolean reads the tablet system property; "+sw600dp" adds the tablet
        // qualifier to the current configuration.
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers("+sw600dp");
        }
        Location fix = null;
        // Longitude is parsed unconditionally once latitude is present, so both properties must be
        // given together.
        if (System.getProperty("latitude") != null) {
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(System.getProperty("latitude")));
            fix.setLongitude(Double.parseDouble(System.getProperty("longitude")));
        }
        MainActivity main = start(fix).get();
        ShadowWebView page = shadowOf(main.webView);
        System.out.println("Page:    " + page.getLastLoadedUrl());
        System.out.println("Headers: " + page.getLastAdditionalHttpHeaders());
        System.out.println("Splash:  " + (main.isSplashVisible() ? "shown" : "hidden"));
        System.out.println("Cookies: " + CookieManager.getInstance().getCookie("autosite.example"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // getVisibility() == 0 is View.VISIBLE, so the negative button is listed only when the
            // dialog shows it.
            System.out.println("Dialog:  " + shadowOf(dialog).getTitle() + " ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + (dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == 0
                            ? ", " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() : "")
                    + "]");
        }
    }
}
