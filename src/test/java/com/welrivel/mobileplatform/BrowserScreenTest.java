/*
 * Robolectric tests of BrowserActivity, each built from a VIEW intent that carries a "url" extra.
 * The tests then call the WebViewClient and WebChromeClient that the activity set on
 * browserWebView, as the WebView itself would. Shadows check link routing, the spinner, the
 * load-error dialog and the order of back-button steps. The saved last URL outlives an activity,
 * so the @After hook clears it.
 */
package com.welrivel.mobileplatform;

import static com.welrivel.mobileplatform.MainScreenTest.BASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The browser screen: what it opens, where links go, the spinner, load errors and back. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {

    private BrowserActivity browser;

    private BrowserActivity open(String url) throws Exception {
        Launch.settle();
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("url", url);
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        return browser;
    }

    /**
     * Read through the shadow, so tests can feed the activity's own client URLs and errors
     * directly.
     */
    private WebViewClient client() {
        return shadowOf(browser.browserWebView).getWebViewClient();
    }

    @After
    public void forgetLastUrl() {
        // Without this, open() in a later test would load the leftover saved URL instead of its
        // url extra, as the first test shows.
        browser.saveLastUrl(null);
    }

    @Test
    public void opensTheUrlExtraWithZoomUnlessAUrlIsSaved() throws Exception {
        // The first launch has no saved URL, so the extra is loaded; after a deeper URL is saved,
        // the same extra loses to the saved one.
        open(BASE + "/used-cars/");
        assertEquals(BASE + "/used-cars/", shadowOf(browser.browserWebView).getLastLoadedUrl());
        assertTrue(browser.browserWebView.getSettings().getBuiltInZoomControls());

        browser.saveLastUrl(BASE + "/used-cars/ford/");
        open(BASE + "/used-cars/");
        assertEquals(BASE + "/used-cars/ford/", shadowOf(browser.browserWebView).getLastLoadedUrl());
    }

    @Test
    public void linksDialForeignAndLoadSiteWithSpinner() throws Exception {
        open(BASE + "/used-cars/");
        // tel: links are consumed (true) and become an ACTION_DIAL start; a foreign host returns
        // false, so the WebView loads it itself.
        assertTrue(client().shouldOverrideUrlLoading(browser.browserWebView, "tel:5551234"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(browser).getNextStartedActivity().getAction());
        assertFalse(client().shouldOverrideUrlLoading(browser.browserWebView, "https://other.example/"));

        // The spinner is hidden first so that VISIBLE afterwards proves the site link turned it
        // on; the link loads in place, becomes the last URL, and the screen stays open.
        browser.spinner.setVisibility(View.INVISIBLE);
        assertTrue(client().shouldOverrideUrlLoading(browser.browserWebView, BASE + "/new-cars/ford/"));
        assertEquals(BASE + "/new-cars/ford/", shadowOf(browser.browserWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.spinner.getVisibility());
        assertEquals(BASE + "/new-cars/ford/", browser.getLastUrl(null));
        assertFalse(browser.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletReturnsNewCarsIntentUrl() throws Exception {
        // On a tablet a new-cars intent URL finishes the browser with RESULT_OK and hands the URL
        // back in the url extra, which MainActivity's onActivityResult loads.
        open(BASE + "/");
        assertTrue(client().shouldOverrideUrlLoading(browser.browserWebView, BASE + "/cars/?intent=buy-new"));
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(BASE + "/cars/?intent=buy-new", shadowOf(browser).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void pageFinishedHidesSpinnerAndOneErrorDialogRetriesTheSavedUrl() throws Exception {
        open(BASE + "/used-cars/");
        // The spinner is hidden by work posted to the main looper, hence the settle before the
        // check.
        client().onPageFinished(browser.browserWebView, BASE + "/used-cars/");
        Launch.settle();
        assertEquals(View.INVISIBLE, browser.spinner.getVisibility());

        // A second error while the dialog is up reuses it instead of stacking another, and the
        // WebView stays hidden behind it.
        client().onReceivedError(browser.browserWebView, -2, "host lookup", BASE + "/used-cars/");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        client().onReceivedError(browser.browserWebView, -2, "host lookup", BASE + "/used-cars/");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Internet Connection Failed", shadowOf(dialog).getTitle());
        assertEquals(View.INVISIBLE, browser.browserWebView.getVisibility());

        // Retry loads the saved URL, not the failing one, and shows the WebView again; a later
        // error then builds a new dialog, so the one-dialog guard resets on retry.
        browser.saveLastUrl(BASE + "/used-cars/ford/");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertEquals(BASE + "/used-cars/ford/", shadowOf(browser.browserWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.browserWebView.getVisibility());
        client().onReceivedError(browser.browserWebView, -2, "host lookup", BASE + "/used-cars/ford/");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }

    @Test
    public void retryWithoutSavedUrlRelaunchesTheIntent() throws Exception {
        // With no saved URL, Retry restarts the activity with its own launching intent, the same
        // object.
        open(BASE + "/used-cars/");
        client().onReceivedError(browser.browserWebView, -2, "host lookup", BASE + "/used-cars/");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertSame(browser.getIntent(), shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void backWaitsForSpinnerThenChildThenHistoryThenFinishes() throws Exception {
        open(BASE + "/used-cars/");
        ShadowWebView page = shadowOf(browser.browserWebView);
        // The spinner is still showing right after open, so this back press is ignored.
        browser.onBackPressed();
        assertFalse(browser.isFinishing());

        browser.spinner.setVisibility(View.INVISIBLE);
        boolean[] videoHidden = {false};
        // Back first closes a custom (video) view through its hide callback.
        page.getWebChromeClient().onShowCustomView(new View(browser), () -> videoHidden[0] = true);
        browser.onBackPressed();
        assertTrue(videoHidden[0]);

        // Next it closes an open child window; destroy runs after a delay, which idling the looper
        // for two seconds covers.
        WebView child = MainScreenTest.openChild(browser.browserWebView, page.getWebChromeClient());
        browser.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(child).wasDestroyCalled());

        // With history, back goes one step and the screen stays; the spinner is hidden again
        // afterwards because back is ignored while it shows.
        page.pushEntryToHistory(BASE + "/used-cars/");
        page.pushEntryToHistory(BASE + "/used-cars/ford/");
        browser.onBackPressed();
        assertEquals(BASE + "/used-cars/", browser.browserWebView.getUrl());
        assertFalse(browser.isFinishing());

        browser.spinner.setVisibility(View.INVISIBLE);
        // With no history left, back finishes the activity and clears the saved URL, so getLastUrl
        // falls back to its default.
        browser.saveLastUrl(BASE + "/used-cars/ford/");
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals("x", browser.getLastUrl("x"));
    }
}
