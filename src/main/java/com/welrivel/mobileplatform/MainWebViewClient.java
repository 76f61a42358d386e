/*
 * Routes navigation in the main WebView. Telephone links open the dialer, off-site URLs are left
 * to WebView, certain site URLs are handed to BrowserActivity, and the rest are saved and loaded
 * with the app's request headers. When a page finishes, the override and bridge hooks run, and on
 * the first new in-app page the splash timer starts unless a connection error has been seen.
 * Errors set connectionFailed and show the failure dialog.
 */
package com.welrivel.mobileplatform;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MainWebViewClient extends WebViewClient {
	final MainActivity activity;
	
	MainWebViewClient(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.v("MobilePlatform", "MAIN URL: " + url);
		
		// Any URL starting with "tel" opens the dialer rather than loading.
		if (UrlUtils.isTelUrl(url)) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			activity.startActivity(callIntent);
			return true;
		}
		else if (UrlUtils.isSiteUrl(url) == false) {
			Log.v("MobilePlatform", "Foreign URL: " + url);
			// Returning false lets WebView load the foreign URL itself, without the app headers.
			return false;
		}
		else if (UrlUtils.shouldOpenInBrowser(url, activity.isTablet) == true && activity.browserActive == false && UrlUtils.isSiteUrl(url) == true) {
			activity.browserActive = true;
			activity.webView.loadUrl("about:blank"); // Kill previous pending load
			Log.v("MobilePlatform", "Going to BrowserActivity");
			Intent i = new Intent(activity.activity, BrowserActivity.class);
		    i.putExtra("url", url);
		    i.putExtra("tablet", activity.isTablet);
			// The browser is started for a result with request code 10, passing the URL and the
			// tablet flag.
			activity.startActivityForResult(i, 10);
			activity.overridePendingTransition(R.anim.nothing, R.anim.nothing);
			return true;
		}
        else {
        	if (!activity.isSplashVisible())
        		activity.spinner.setVisibility(View.VISIBLE);
        	
        	// The URL is saved before loading, and the load carries the headers the application
        	// builds for the tablet flag.
        	activity.saveLastUrl(url);
		    view.loadUrl(url, activity.app.getHeaders(activity.isTablet)); 
		    return true;
		}		
	 }
	 
	@Override
	public void onPageFinished(WebView view, String url) {
		MobileApplication app = (MobileApplication)activity.activity.getApplication();
		app.loadBrowserOverride(activity.spinner);
		activity.jsBridge.onPageLoaded();
		
		// Repeat finishes of the saved URL and URLs meant for the browser stop here, so savedUrl
		// only tracks in-app pages; savedUrl must not be null.
		if (activity.savedUrl.equals(url) 
		  || UrlUtils.shouldOpenInBrowser(url, activity.isTablet))
			return;
		
		activity.savedUrl = url;
		
		// The splash timer starts only on the first page load, after three seconds, and never once
		// a connection error has set connectionFailed.
		if (activity.pageLoaded == false) {
			activity.pageLoaded = true;
			
			if (activity.connectionFailed == false) {
				activity.loadTask = new SplashTimerTask(activity);
				activity.loadTask.execute(new Integer[] { 3*1000 });
			}
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
	    MobileApplication app = (MobileApplication)activity.activity.getApplication();
		app.loadBrowserOverride(activity.spinner);
	    // Setting this before the dialog keeps a later onPageFinished from starting the splash
	    // timer.
	    activity.connectionFailed = true;
	    activity.showConnectionFailed();
	}
	 
}
