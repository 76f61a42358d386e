/*
 * Robolectric tests of MainActivity, built fresh before each test after start-up tasks are
 * drained. The shadow of its webView gives the WebViewClient and WebChromeClient that the tests
 * call as the WebView would. BASE and two static helpers are shared with BrowserScreenTest:
 * openChild simulates window.open, and assertRetryRestarts checks the load-error dialog. The
 * @After hook clears the saved last URL so it cannot leak into later tests.
 */
package com.welrivel.mobileplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The main screen: links, splash, load errors, back, child windows, the browser's result. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Site root without a trailing slash; tests append paths, and the bare form is neither the
     * home URL nor a browser link on a phone.
     */
    static final String BASE = "https://www.autosite.example";
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ShadowWebView page;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void open() throws Exception {
        // Drains tasks left by the application first so their results cannot reach the new screen
        // mid-test.
        Launch.settle();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        page = shadowOf(main.webView);
        client = page.getWebViewClient();
        chrome = page.getWebChromeClient();
    }

    @After
    public void forgetLastUrl() {
        main.saveLastUrl(null);
    }

    /** window.open from the page: the chrome client gets a Message that carries a transport. */
    static WebView openChild(WebView parent, WebChromeClient chrome) {
        // WebViewTransport is an inner class of WebView, so it is created on the parent;
        // onCreateWindow must return true and place the child in the transport, from which it is
        // read back.
        WebView.WebViewTransport transport = parent.new WebViewTransport();
        // The message gets a main-looper target handler so the chrome client can send it to hand
        // the child over.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        assertTrue(chrome.onCreateWindow(parent, false, true, message));
        return transport.getWebView();
    }

    /** Asserts that the last dialog is "Internet Connection Failed" and that Retry restarts the screen. */
    static void assertRetryRestarts(Activity activity) throws Exception {
        // Non-cancelable, so back or outside taps cannot dismiss it; Retry must finish the
        // activity and start its own intent, the very same object.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Connection Failed", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertTrue(activity.isFinishing());
        assertSame(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linksDialForeignAndBrowserOnce() {
        // The tel: URL is dialed as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, "tel:5551234"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(main.webView, "https://other.example/cars"));

        // The first listing link starts BrowserActivity with the URL in its url extra and blanks
        // the main page to about:blank; a second listing link is still consumed but starts nothing
        // further.
        assertTrue(client.shouldOverrideUrlLoading(main.webView, BASE + "/used-cars/"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(BASE + "/used-cars/", browser.getStringExtra("url"));
        assertEquals("about:blank", page.getLastLoadedUrl());

        assertTrue(client.shouldOverrideUrlLoading(main.webView, BASE + "/used-cars/ford/"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void siteLinkLoadsInPlaceWithTheHeaderAndSpinner() {
        // The splash is hidden first; a site page that isn't a browser link loads in place with
        // the phone NativeApp header, shows the spinner and becomes the last URL.
        main.hideSplash();
        assertTrue(client.shouldOverrideUrlLoading(main.webView, BASE + "/research/"));
        assertEquals(BASE + "/research/", page.getLastLoadedUrl());
        assertEquals("app|android|phone|1.0.0", page.getLastAdditionalHttpHeaders().get("NativeApp"));
        assertEquals(View.VISIBLE, main.spinner.getVisibility());
        assertEquals(BASE + "/research/", main.getLastUrl(null));
    }

    @Test
    public void pageFinishedHidesSpinnerThenSplash() throws Exception {
        // The spinner and then the splash are hidden by posted work, so settle must run before the
        // checks.
        main.spinner.setVisibility(View.VISIBLE);
        client.onPageFinished(main.webView, BASE);
        Launch.settle();
        assertEquals(View.INVISIBLE, main.spinner.getVisibility());
        assertFalse(main.isSplashVisible());
    }

    @Test
    public void loadErrorOffersRetry() throws Exception {
        // Any load error of the main page brings up the retry dialog.
        client.onReceivedError(main.webView, -2, "host lookup", BASE);
        assertRetryRestarts(main);
    }

    @Test
    public void backWaitsForSpinnerThenClosesVideoThenGoesBackOverBlank() throws Exception {
        // History is site root, about:blank, research; with the spinner showing, back makes no
        // goBack call.
        page.pushEntryToHistory(BASE + "/");
        page.pushEntryToHistory("about:blank");
        page.pushEntryToHistory(BASE + "/research/");
        main.spinner.setVisibility(View.VISIBLE);
        main.onBackPressed();
        assertEquals(0, page.getGoBackInvocations());

        main.spinner.setVisibility(View.INVISIBLE);
        View video = new View(main);
        boolean[] hidden = {false};
        // onShowCustomView hides contentView and puts the video into targetView; back then calls
        // the hide callback and restores both views without moving in history.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.GONE, main.findViewById(R.id.contentView).getVisibility());
        assertSame(video, ((android.view.ViewGroup) main.findViewById(R.id.targetView)).getChildAt(0));
        main.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.contentView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.targetView).getVisibility());
        assertEquals(0, page.getGoBackInvocations());

        // The next back skips the about:blank entry and lands on the site root, and the spinner
        // shows for that load.
        main.onBackPressed();
        assertEquals(BASE + "/", main.webView.getUrl());
        assertEquals(View.VISIBLE, main.spinner.getVisibility());
    }

    @Test
    public void childWindowOpensLoadsTitlesAndCloses() throws Exception {
        View panel = main.findViewById(R.id.mainAdChildLayout);
        // window.open shows the mainAdChildLayout panel and puts the child WebView first in
        // mainBrowserLayout.
        WebView child = openChild(main.webView, chrome);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertSame(child, ((RelativeLayout) main.findViewById(R.id.mainBrowserLayout)).getChildAt(0));

        WebViewClient childClient = shadowOf(child).getWebViewClient();
        // Links in the child load in the child and show the spinner; when its page finishes, the
        // child's title goes into mainTitleText.
        assertTrue(childClient.shouldOverrideUrlLoading(child, BASE + "/ad/"));
        assertEquals(BASE + "/ad/", shadowOf(child).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.spinner.getVisibility());
        childClient.onPageFinished(child, BASE + "/ad/");
        assertEquals(child.getTitle(), ((TextView) main.findViewById(R.id.mainTitleText)).getText().toString());

        // Close hides the panel and destroys the child after a delay, which idling for two seconds
        // covers.
        main.findViewById(R.id.mainCloseButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertTrue(shadowOf(child).wasDestroyCalled());
    }

    @Test
    public void homeUrlInChildLoadsInTheScreenAndClosesIt() throws Exception {
        WebView child = openChild(main.webView, chrome);
        // When the child starts loading the site root, the main WebView loads it instead and the
        // child panel closes after a delay.
        shadowOf(child).getWebViewClient().onPageStarted(child, BASE + "/", null);
        assertEquals(BASE + "/", page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainAdChildLayout).getVisibility());
    }

    @Test
    public void childLoadErrorBlanksItAndOffersRetry() throws Exception {
        WebView child = openChild(main.webView, chrome);
        // A child error blanks the child to about:blank and then shows the same retry dialog as
        // the main page.
        shadowOf(child).getWebViewClient().onReceivedError(child, -2, "host lookup", BASE + "/ad/");
        assertEquals("about:blank", shadowOf(child).getLastLoadedUrl());
        assertRetryRestarts(main);
    }

    @Test
    public void browserResultLoadsItsUrlWithTheHeader() {
        // Request code 10 with RESULT_OK loads the returned url in the main WebView with the
        // NativeApp header, the path a tablet's new-cars intent URL takes back from the browser.
        main.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("url", BASE + "/new-cars/ford/"));
        assertEquals(BASE + "/new-cars/ford/", page.getLastLoadedUrl());
        assertEquals("app|android|phone|1.0.0", page.getLastAdditionalHttpHeaders().get("NativeApp"));
    }

    @Test
    public void browserClosedOnPhoneSwitchesHome() {
        // With the page at BASE + "/", a cancelled browser result on a phone loads this switchview
        // URL; the exact string, doubled slashes and returnurl included, pins its format.
        main.webView.loadUrl(BASE + "/");
        main.onActivityResult(10, Activity.RESULT_CANCELED, null);
        assertEquals(BASE + "//global/switchview//?mobile=true&returnurl=/", page.getLastLoadedUrl());
    }

    @Test
    public void savedUrlIsLoadedAgain() {
        // The current URL travels in the saved instance state; an activity built from that Bundle
        // loads it instead of the start page.
        main.webView.loadUrl(BASE + "/research/");
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals(BASE + "/research/", shadowOf(again.webView).getLastLoadedUrl());
    }
}
