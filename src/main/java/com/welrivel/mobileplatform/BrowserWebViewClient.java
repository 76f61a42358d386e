package com.welrivel.mobileplatform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {
	
	final BrowserActivity browserActivity;
	
	BrowserWebViewClient(BrowserActivity browserActivity) {
		super();
		this.browserActivity = browserActivity;
	}

    /**
     * Return values: a tel: URL opens the dialer and returns true. A foreign URL returns false, so
     * the WebView loads it. A new-cars intent URL hands the URL back to the caller and finishes.
     * Any other site URL is loaded here, with the spinner on, and returns true.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Log.v("MobilePlatform", "BV - Overriding URL: " + url);
        
        if (UrlUtils.isTelUrl(url)) {
			Intent callNumberIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		    browserActivity.startActivity(callNumberIntent);
        } else if (!UrlUtils.isSiteUrl(url)) {
            Log.v("MobilePlatform", "Foreign URL: " + url);
            return false;
        } else {
            	if (UrlUtils.isNewCarsIntentUrl(url, browserActivity.app.isTablet())) {
                    Intent data = new Intent();
                	data.putExtra("url", url);
                	browserActivity.setResult(Activity.RESULT_OK, data);
                	// The saved URL is cleared so a later launch starts from its own intent URL.
                	browserActivity.saveLastUrl(null);
                	browserActivity.finish();
                	browserActivity.overridePendingTransition(R.anim.nothing, R.anim.nothing);
                } else {
                	browserActivity.spinner.setVisibility(View.VISIBLE);
        			Log.v("MobilePlatform", "BROWSER Starting Loading");
        			browserActivity.saveLastUrl(url);
            		view.loadUrl(url);
            		return true;
                }
        }
        return true;
    }

    /**
     * Passes the spinner to HideProgressTask for the override cookie, then notifies the bridge.
     */
    public void onPageFinished(WebView view, String url) {
		MobileApplication app = (MobileApplication) browserActivity.activity.getApplication();
		app.loadBrowserOverride(browserActivity.spinner);
		browserActivity.jsBridge.onPageLoaded();
		
	}

    /**
     * Hides the failed page. showConnectionFailed shows at most one dialog until Retry is pressed.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		MobileApplication app = (MobileApplication) browserActivity.activity.getApplication();
		app.loadBrowserOverride(browserActivity.spinner);
		Log.v("MobilePlatform", "BROWSER Error: " + failingUrl);
        browserActivity.browserWebView.setVisibility(View.INVISIBLE);
        browserActivity.showConnectionFailed();
    }
}
