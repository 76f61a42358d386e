/*
 * Shows one site URL in a second WebView screen with zoom enabled, and remembers the last site URL
 * in a static field that outlives each instance. onCreate binds the views with initViews before
 * setupBrowser, because setupBrowser hands those views to ChildChromeClient and attaches
 * BrowserWebViewClient. That client reports back through saveLastUrl, the spinner and
 * showConnectionFailed, and RetryClickListener reads getLastUrl and calls setupBrowser again. The
 * back key first closes a custom view, then a child window, then steps through history, and only
 * then finishes the screen.
 */
package com.welrivel.mobileplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BrowserActivity extends Activity implements View.OnClickListener {

	WebView browserWebView;
	private ImageView closeButton;
    private RelativeLayout mainBrowserLayout, adChildLayout;
    MobileApplication app;
    private TextView titleText;
    private ChildChromeClient chromeClient;
    Activity activity;
    ProgressBar spinner;
    /**
     * Static, so it is shared by every instance. It is set when the failure dialog opens and
     * cleared by onCreate and RetryClickListener, so further load errors while the dialog is up
     * show no second dialog.
     */
    static boolean connectionFailed = false;
	/**
	 * Static, so a URL saved by one instance is the one the next onCreate loads; null means
	 * nothing is saved and the intent's URL is used.
	 */
	private static String lastUrl = null;
    JsBridge jsBridge;
    
	/**
	 * A visible spinner marks a load in progress, and onBackPressed ignores the back key while it
	 * shows.
	 */
	private boolean isSpinnerVisible() {
		return this.spinner.getVisibility() == View.VISIBLE;
	}
	
    /**
     * Must run after setContentView and before setupBrowser, which passes these views to the
     * chrome client; the close button is routed to onClick.
     */
    private void initViews() {
        this.mainBrowserLayout = (RelativeLayout)findViewById(R.id.mainBrowserLayout);
        this.adChildLayout = (RelativeLayout)findViewById(R.id.adChildLayout);
        this.titleText = (TextView) findViewById(R.id.titleText);
        this.closeButton = (ImageView) findViewById(R.id.closeButton);
        this.closeButton.setOnClickListener(this);
        this.spinner = (ProgressBar) findViewById(R.id.spinner);
    }
    
	/**
	 * Package-visible so RetryClickListener can call it again; each call creates a new JsBridge
	 * and new clients and starts loading url.
	 */
	final void setupBrowser(String url) {
		
		browserWebView = (WebView) findViewById(R.id.browserWebView);
  		
		WebSettings browserWebSettings = browserWebView.getSettings();
		browserWebSettings.setJavaScriptEnabled(true);
		// Scripts cannot open windows unprompted; with multiple windows supported below, window
		// requests go to the chrome client set later.
		browserWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		
		jsBridge = new JsBridge(browserWebView);
		// Page script reaches the bridge object under the name JSBridge.
		browserWebView.addJavascriptInterface(jsBridge, "JSBridge"); 

		browserWebSettings.setUseWideViewPort(true); // auto load content size (horizontally too)
		browserWebSettings.setLoadWithOverviewMode(true);
		browserWebSettings.setSupportZoom(true);
		browserWebSettings.setBuiltInZoomControls(true);
		browserWebSettings.setSupportMultipleWindows(true);
		// Pages are always fetched from the network, bypassing the HTTP cache.
		browserWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		browserWebSettings.setDomStorageEnabled(true);

		// The chrome client gets the child layout, main layout, title view and spinner that
		// initViews bound.
		chromeClient = new ChildChromeClient(this, adChildLayout, mainBrowserLayout, titleText, spinner);
		browserWebView.setWebChromeClient(chromeClient);
		browserWebView.setWebViewClient(new BrowserWebViewClient(this));
		 
		browserWebView.loadUrl(url);
		browserWebView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Shows a Retry dialog that cannot be cancelled, at most once until the static flag is
	 * cleared; while the flag is set, further calls do nothing.
	 */
	public void showConnectionFailed() {
		
		if (connectionFailed == false) {
			Log.v("MobilePlatform", "BV Internet Connection Failed");
			
			connectionFailed = true;
			
			// Relies on the activity field, which onCreate assigns.
			AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
			alertDialog.setCancelable(false);
			alertDialog.setTitle("Internet Connection Failed");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new RetryClickListener(this));
			alertDialog.show();
		}
		
	}
	
	public void loadUrl(String url) {
		browserWebView.loadUrl(url);
	}
	
	public void saveLastUrl(String url) {
		Log.v("MobilePlatform", "Saving url: " + url);
		lastUrl = url;
	}
	
	/**
	 * Returns the saved URL when there is one and otherwise the argument; with nothing saved,
	 * getLastUrl(null) returns null, which is the case RetryClickListener tests for.
	 */
	public String getLastUrl(String url) {
		
		if (lastUrl != null) {
			Log.v("MobilePlatform", "Retrieving last url");
			url = lastUrl;
		}
		
		return url;
	}
	
    /**
     * Checks are ordered: full-screen custom view, then child window, then history, then leaving.
     * A history step turns the spinner on, which blocks further back presses until it is hidden
     * again.
     */
    public void onBackPressed() {
        boolean canGoBack = browserWebView.canGoBack();
        Log.v("MobilePlatform", "Can Go Back? " + ((canGoBack) ? "YES" : "NO"));
        
        if (!isSpinnerVisible()) {
        	if (chromeClient.isCustomViewShowing()) {
        		chromeClient.hideCustomView();
        	} else if (chromeClient.isChildVisible()) {
                chromeClient.goBack();
        	} else if (canGoBack) {
            	browserWebView.goBack();
            	spinner.setVisibility(View.VISIBLE);
        	} else {
        		Log.v("MobilePlatform", "Back to main myActivity");
        		// Clearing the saved URL makes the next BrowserActivity start from its intent URL
        		// instead of this page.
        		saveLastUrl(null);
        		this.finish();
        		overridePendingTransition(R.anim.nothing, R.anim.nothing);
        	}
        } else {
        	Log.v("MobilePlatform", "Tried to go back while spinner on");
        }
    }

    public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeButton:
		        chromeClient.closeChildWindow();
		        break;
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Resets the static failure flag because a dialog from an earlier instance no longer exists. A
	 * saved last URL takes precedence over the intent's "url" extra; if neither is set,
	 * setupBrowser receives the empty string.
	 */
	public void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		
		connectionFailed = false;
		this.activity = this;
        app = (MobileApplication) activity.getApplication();
        
        setContentView(R.layout.browser);
        
        initViews();
        
        String url = "";
        Bundle extras = this.getIntent().getExtras();
        String incomingUrl = "";
        if (extras != null 
        		&& extras.getString("url") != null) {
        	incomingUrl = extras.getString("url");
        }
        
        url = getLastUrl(incomingUrl);
    	this.setupBrowser(url);

	}
	
	public void onPause() {
		super.onPause();
		// Writes the cookie store to persistent storage before the screen leaves the foreground.
		CookieSyncManager.getInstance().sync();
		Log.v("MobilePlatform", "BA Pausing");
	}
	
	/**
	 * The "child" value written by onSaveInstanceState is empty when no child window was open, so
	 * only a non-empty value is logged.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String url = savedInstanceState.getString("url");
		Log.v("MobilePlatform", "BA RestoreInstanceState Source: " + savedInstanceState.getString("source") + ", URL: " + url);
        if (url != null)
			browserWebView.loadUrl(url);
        String childUrl = savedInstanceState.getString("child");
        if (childUrl != null && !childUrl.isEmpty()) {
        	Log.v("MobilePlatform", "Need to open the child window again: " + childUrl);
        }
	}
	
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().stopSync();
		Log.v("MobilePlatform", "BA Resuming");
	}
	
	/**
	 * The "child" key is always written, as "" when no child window is visible, so restore can
	 * test it with isEmpty; super runs after the keys are added.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		String url = browserWebView.getUrl();
		savedInstanceState.putString("url", url);
		savedInstanceState.putBoolean("browser", true);
		savedInstanceState.putString("source", "browser");
		if (chromeClient != null && chromeClient.isChildVisible()) {
			String childUrl = chromeClient.getChildUrl();
			Log.v("MobilePlatform", "Child window is open: " + childUrl);
			savedInstanceState.putString("child", childUrl);
		} else {
			savedInstanceState.putString("child", "");
		}
		
		super.onSaveInstanceState(savedInstanceState);
		Log.v("MobilePlatform", "BA Save Instance: " + url);
	}

}
