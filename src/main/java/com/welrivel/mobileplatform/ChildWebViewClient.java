/*
 * Handles page events for the child popup WebView through its parent ChildChromeClient. A page
 * that reaches the site home URL is loaded in the hosting activity instead and the popup is
 * closed. Load errors blank the child and show a retry dialog. Every link is loaded inside the
 * same child view, with the progress bar shown first.
 */
package com.welrivel.mobileplatform;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChildWebViewClient extends WebViewClient {
	final ChildChromeClient parent;
	
	ChildWebViewClient(ChildChromeClient parent) {
		this.parent = parent;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
	    Log.v("MobilePlatform", "CHILD FINISHED: " + url);
	    MobileApplication app = (MobileApplication)parent.activity.getApplication();
		app.loadBrowserOverride(parent.progressBar);
	    parent.titleText.setText(view.getTitle());
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		 Log.v("MobilePlatform", "CHILD Started: " + url);
		 if (UrlUtils.isHomeUrl(url)) {
			 // The hosting activity is picked by class-name suffix, so it must be a MainActivity
			 // or a BrowserActivity for the cast to succeed.
			 if (parent.activity.getClass().getName().endsWith("MainActivity"))
				 ((MainActivity)parent.activity).loadUrl(url);
			 else
				 ((BrowserActivity)parent.activity).loadUrl(url);
			 parent.chromeClient.closeChildWindow();
		 }
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
	    Log.v("MobilePlatform", "CHILD ERROR: " + failingUrl);
	    // The failed page is replaced with a blank page before the retry dialog appears.
	    parent.childWebView.loadUrl("about:blank");
	    parent.showConnectionError();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    Log.v("MobilePlatform", "CHILD: " + url);
	    parent.progressBar.setVisibility(View.VISIBLE);
        // Loading the URL here and returning true keeps every navigation inside the child window.
        view.loadUrl(url);
	    return true;
	 }
}
