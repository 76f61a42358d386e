/*
 * Start-up tests that run Launch.start against the default site or against a local HTTPS server
 * set up by serve(). The server answers the version check and the ZIP lookup and records every
 * request in asked. The version reply decides which update dialog MainActivity shows, and a
 * location fix decides whether a ZIP lookup runs and ZIP cookies get set. The last test drives
 * TaskRunner directly with Recording tasks, and @After stops the server so each test binds a fresh
 * port.
 */
package com.welrivel.mobileplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welrivel.mobileplatform.observers.TaskRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Start-up: launch, version check, ZIP from location, the start-up task queue. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The server returns this as storeUrl; the update button must open it as a VIEW intent.
     */
    private static final String STORE = "market://details?id=com.welrivel.mobileplatform";
    private HttpsServer site;
    /**
     * Path and query of each request the server got, in arrival order; tests check which calls the
     * app made.
     */
    private final List<String> asked = new ArrayList<>();

    /** Points the app at a site on this machine that answers version info with this version. */
    private void serve(String versionNumber, boolean mandatory) throws Exception {
        // Loads the key pair from stubs/localhost.p12 and serves TLS with it; no trust managers
        // are given because this side only presents its certificate.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream("stubs/localhost.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, read back below for the domain meta-data.
        site = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.setHttpsConfigurator(new HttpsConfigurator(tls));
        site.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            asked.add(uri);
            // Paths under /zipcode/ get a fixed reply with ZIP 98101; every other path gets
            // versionInfo with the given version, mandatory flag and STORE.
            String body = uri.startsWith("/zipcode/")
                    ? "{\"zipCode\":\"98101\",\"latitude\":\"47.6114\",\"longitude\":\"-122.3305\"}"
                    : "{\"versionInfo\":{\"versionNumber\":\"" + versionNumber + "\",\"mandatoryUpgrade\":"
                            + mandatory + ",\"storeUrl\":\"" + STORE + "\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, which the try-with-resources stream then
            // writes in full.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        site.start();
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // Rewriting domain and subDomain in the package manager's mutable metadata points the app
        // at localhost:port with an empty subdomain.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(name).applicationInfo.metaData;
        meta.putString("domain", "localhost:" + site.getAddress().getPort());
        meta.putString("subDomain", "");
    }

    @After
    public void stopSite() {
        if (site != null) {
            site.stop(0);
        }
    }

    /**
     * Latitude 47.6 and longitude -122.3 appear verbatim in the ZIP lookup query checked below.
     */
    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.6);
        fix.setLongitude(-122.3);
        return fix;
    }

    @Test
    public void phoneOpensTheSiteWithItsHeaderUnderTheSplash() throws Exception {
        // Without serve() the default site is used: a phone loads the bare site root with the
        // phone NativeApp header while the splash still shows.
        MainActivity main = Launch.start(null).get();
        ShadowWebView page = shadowOf(main.webView);
        assertEquals("https://www.autosite.example", page.getLastLoadedUrl());
        assertEquals("app|android|phone|1.0.0", page.getLastAdditionalHttpHeaders().get("NativeApp"));
        assertTrue(main.isSplashVisible());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletOpensNewCars() throws Exception {
        // A tablet starts on /new-cars/ and its header says tablet instead of phone.
        ShadowWebView page = shadowOf(Launch.start(null).get().webView);
        assertEquals("https://www.autosite.example/new-cars/", page.getLastLoadedUrl());
        assertEquals("app|android|tablet|1.0.0", page.getLastAdditionalHttpHeaders().get("NativeApp"));
    }

    @Test
    public void requiredUpdateOpensTheStoreAndComesBackOnResume() throws Exception {
        // 1.0.1 is newer than the app's 1.0.0, and mandatory gives an uncancelable "App Update
        // Required" dialog whose button opens STORE.
        serve("1.0.1", true);
        ActivityController<MainActivity> main = Launch.start(null);
        assertTrue(asked.contains("/api/mobile/configuration/versioninfo/?os=android&device=phone"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Update Required", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.settle();
        Intent store = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());

        // After pause and resume a new required-update dialog shows again, so the update can't be
        // skipped by returning.
        main.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        assertEquals("App Update Required", shadowOf(again).getTitle());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void optionalUpdateIsOfferedOnceAndNoThanksCloses() throws Exception {
        // Tablet start sends device=tablet; the optional 1.1.0 prompt is dismissed by the negative
        // button and does not come back on resume.
        serve("1.1.0", false);
        ActivityController<MainActivity> main = Launch.start(null);
        assertTrue(asked.contains("/api/mobile/configuration/versioninfo/?os=android&device=tablet"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Update Available", shadowOf(dialog).getTitle());
        assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Launch.settle();
        assertFalse(dialog.isShowing());
        main.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void noPromptWhenTheSiteIsNotNewer() throws Exception {
        // An equal version shows no dialog at all, and a single request also shows that no ZIP
        // lookup runs without a fix.
        serve("1.0.0", true);
        Launch.start(null);
        assertEquals(1, asked.size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void locationFixSetsTheZipCookies() throws Exception {
        serve("1.0.0", false);
        Launch.start(fix());
        // The fix's coordinates are sent as query parameters; the reply's ZIP becomes both the
        // ZipCode and PersistentZipCode cookies, and the app reports ready with a location.
        assertTrue(asked.contains("/zipcode/getzipinfobylatlong/?latitude=47.6&longitude=-122.3"));
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isReady());
        assertTrue(app.getLocationStatus().hasLocation());
        assertEquals("ZipCode=98101; PersistentZipCode=98101", CookieManager.getInstance().getCookie("autosite.example"));
    }

    @Test
    public void noFixPublishesAnEmptyLocationAndLooksNothingUp() throws Exception {
        serve("1.0.0", false);
        Launch.start(null);
        MobileApplication app = (MobileApplication) RuntimeEnvironment.getApplication();
        // Without a fix only the version check is made, the app is not ready, its location status
        // is empty, and no cookie is set.
        assertEquals(Arrays.asList("/api/mobile/configuration/versioninfo/?os=android&device=phone"), asked);
        assertFalse(app.isReady());
        assertFalse(app.getLocationStatus().hasLocation());
        assertNull(CookieManager.getInstance().getCookie("autosite.example"));
    }

    /** A task that records its arguments and reports completion, as the app's tasks do. */
    static class Recording extends AsyncTask<String, Void, Void> {
        final TaskRunner runner;
        String[] received;
        boolean completed;

        Recording(TaskRunner runner) {
            this.runner = runner;
        }

        @Override
        protected Void doInBackground(String... args) {
            received = args;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            completed = true;
            runner.onTaskComplete();
        }
    }

    @Test
    public void taskRunnerHandsEachTaskItsArgumentsAndNotifiesOnceAfterTheLast() throws Exception {
        TaskRunner runner = new TaskRunner();
        Recording first = new Recording(runner);
        Recording second = new Recording(runner);
        // Each task gets its own list as its varargs; the observer records whether both tasks had
        // completed when notified, so a single true entry means exactly one notification, after
        // the last task.
        runner.addTask(first, new ArrayList<>(Arrays.asList("47.6", "-122.3")));
        runner.addTask(second, new ArrayList<>(Arrays.asList(".ASPXBrowserOverride")));
        List<Boolean> notified = new ArrayList<>();
        runner.addObserver((observable, data) -> notified.add(first.completed && second.completed));
        runner.executeAll();
        Launch.settle();
        assertEquals("47.6", first.received[0]);
        assertEquals(".ASPXBrowserOverride", second.received[0]);
        assertEquals(Arrays.asList(true), notified);
    }
}
