/*
 * Runs the main WebView screen: it shows a splash image while the application is not ready, loads
 * the start URL with the application's request headers, and handles the back key through custom
 * views, child windows and history. It registers as an observer of the application's task queue,
 * and each update saves the profile zip code as cookies and compares version numbers to offer or
 * require an update. Views must be bound by initViews before setupBrowser, which passes them to
 * ChildChromeClient. The last URL is kept in a static field, so it takes precedence over the start
 * URL on later setups.
 */
package com.welrivel.mobileplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrivel.mobileplatform.location.UserProfile;
import com.welrivel.mobileplatform.location.VersionResponse;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends Activity implements View.OnClickListener, Observer {

	/**
	 * Cancelled by showConnectionFailed and onPause; null means there is nothing to cancel.
	 */
	public SplashTimerTask loadTask = null;
	public boolean pageLoaded = false;
	/**
	 * Set by hideSplash; once true, onResume keeps the splash hidden.
	 */
	public boolean splashDismissed = false;
	/**
	 * When browserActive is true, onSaveInstanceState stores this value instead of the WebView's
	 * current URL.
	 */
	String savedUrl = "";
	boolean browserActive = false;
	/**
	 * Becomes false only when the screen_type resource equals "phone", compared ignoring case, in
	 * configureScreenType.
	 */
	boolean isTablet = true;
	private String screenType;
    private int sdkVersion;
    ProgressBar spinner;
	WebView webView;
	/**
	 * Static, so a URL saved here survives into a new instance and overrides the start URL in
	 * setupBrowser.
	 */
	private static String lastUrl = null;
    private ChildChromeClient chromeClient;
    Activity activity;
    ImageView splashImage;
    private RelativeLayout mainBrowserLayout, adChildLayout;
    private ImageView mainCloseButton;
    private TextView mainTitleText;
    MobileApplication app;
    JsBridge jsBridge;
    /**
     * Both stay 0 until the first update, so onResume shows no update prompt before a version
     * response arrives.
     */
    private int remoteVersion = 0;
    private int localVersion = 0;
    /**
     * The latest version response from the application; null until an update supplies one.
     */
    VersionResponse updateInfo = null;
    
    /**
     * Cleared only in onCreate here; while it is true, onPause leaves the splash and the load task
     * alone.
     */
    boolean connectionFailed = false;
		    
    /**
     * Needs app assigned and must precede setupBrowser, because setTablet rebuilds the NativeApp
     * header that every main load sends.
     */
    private void configureScreenType() {
		
		this.screenType = this.getResources().getString(R.string.screen_type);
		isTablet = !(this.screenType.equalsIgnoreCase("phone"));
		
		Log.v("MobilePlatform", "******** " + screenType);
		
		app.setTablet(this.isTablet);
		
    }
    
    /**
     * A saved last URL replaces the argument. Unlike BrowserActivity, scripts may open windows on
     * their own here and zoom is off.
     */
    private void setupBrowser(String url) {
    	
    	url = getLastUrl(url);
    	Log.v("MobilePlatform", "setupBrowser:  " + url);
    	
        webView = (WebView) findViewById(R.id.webview);

		WebSettings browserWebSettings = webView.getSettings();
		browserWebSettings.setJavaScriptEnabled(true);
		browserWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		jsBridge = new JsBridge(webView);
		webView.addJavascriptInterface(jsBridge, "JSBridge"); 

		// Location Settings
		browserWebSettings.setGeolocationEnabled(false);

		// Window Settings
		browserWebSettings.setSupportMultipleWindows(true);

		// Zooming Settings
		browserWebSettings.setUseWideViewPort(true); // auto load content size (horizontally too)
		browserWebSettings.setLoadWithOverviewMode(true);
		
		browserWebSettings.setSupportMultipleWindows(true);
		browserWebSettings.setSupportZoom(false);
		browserWebSettings.setBuiltInZoomControls(false);

		// Local Cache Settings
		browserWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		browserWebSettings.setDomStorageEnabled(true);
		
		// Page debugging is for debuggable builds only. setWebContentsDebuggingEnabled exists only from API 19 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		
		chromeClient = new ChildChromeClient(this, adChildLayout, mainBrowserLayout, mainTitleText, spinner);
		webView.setWebChromeClient(chromeClient);
			
		webView.setWebViewClient(new MainWebViewClient(this));

		// Every main load sends the application's header map, which carries the NativeApp value
		// built by setTablet; cookies are then turned on.
		webView.loadUrl(url, app.getHeaders(this.isTablet));
		app.acceptCookies();

    }
    
    
	/**
	 * Records the dismissal so onResume keeps the splash hidden after later resumes.
	 */
	final void hideSplash() {
		Log.v("MobilePlatform", "Turning Off Splash");
		splashImage.setVisibility(View.INVISIBLE);
		splashDismissed = true;
	}
	private void showSplash() {
		Log.v("MobilePlatform", "Turning On Splash");
		splashImage.setVisibility(View.VISIBLE);
	}
	
	final boolean isSplashVisible() {
		return splashImage.getVisibility() == View.VISIBLE;
	}
	private boolean isSpinnerVisible() {
		return spinner.getVisibility() == View.VISIBLE;
	}
	
	private void initViews() {
        mainBrowserLayout = (RelativeLayout) findViewById(R.id.mainBrowserLayout);
        adChildLayout = (RelativeLayout) findViewById(R.id.mainAdChildLayout);
        mainTitleText = (TextView) findViewById(R.id.mainTitleText);
        mainCloseButton = (ImageView) findViewById(R.id.mainCloseButton);
        mainCloseButton.setOnClickListener(this);
        spinner = (ProgressBar) findViewById(R.id.spinner);

        splashImage = (ImageView) findViewById(R.id.splashImage);
	}
	
	/**
	 * Cancellable, unlike the required-update dialog: the negative button goes to
	 * DismissClickListener and the positive one to UpdateClickListener.
	 */
	public void showUpdateAvailable() {
		
		AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		alertDialog.setTitle("App Update Available");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No, Thanks", new DismissClickListener(this));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new UpdateClickListener(this));
		alertDialog.show();
	}
		
	/**
	 * Only an about:blank URL, in any letter case, makes the given WebView step back one entry;
	 * any other URL does nothing.
	 */
	public void handleAboutBlank(WebView wView, String url) {
		
	       if (url.equalsIgnoreCase("about:blank")) {
	           Log.v("MobilePlatform", "#### FOUND A MATCH");
			   wView.goBack();
		}
	}
	
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
	
	/**
	 * Cannot be cancelled and has only the Update button, so the user must go through
	 * UpdateDialogClickListener.
	 */
	public void showUpdateRequired() {
		AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		alertDialog.setCancelable(false);
		alertDialog.setTitle("App Update Required");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new UpdateDialogClickListener(this));
		alertDialog.show();
	}

	public void saveLastUrl(String url) {
		Log.v("MobilePlatform", "Saving url: " + url);
		lastUrl = url;
	}
	
	public String getLastUrl(String url) {
		
		if (lastUrl != null) {
			Log.v("MobilePlatform", "Retrieving last url");
			url = lastUrl;
		}
		
		return url;
	}
	
	
	/**
	 * Puts the splash back over the page and cancels any running load task before showing a Retry
	 * dialog that cannot be cancelled.
	 */
	public void showConnectionFailed() {
		splashImage.setVisibility(View.VISIBLE);
		
		Log.v("MobilePlatform", "Internet Connection Failed");
		
		if (loadTask != null) 
			loadTask.cancel(true);
		
		AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		alertDialog.setCancelable(false);
		alertDialog.setTitle("Internet Connection Failed");
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new RetryMainClickListener(this));
		alertDialog.show();
		
	}
	
	/**
	 * Runs when a started activity returns. BrowserWebViewClient returns RESULT_OK with a "url"
	 * extra for a new-cars link, and that URL is loaded here with headers. Otherwise, on phones
	 * the cookie task runs and a home URL H is reloaded as H + "/global/switchview/" +
	 * "/?mobile=true&returnurl=/", giving "H/global/switchview//?mobile=true&returnurl=/".
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		String url = this.webView.getUrl();
		
		Log.v("MobilePlatform", "IN MainActivity - onActivityResult(): " + url);
	 	// The current URL is checked first, so a blank page left behind steps back before the
	 	// result is handled.
	 	handleAboutBlank(webView, url);
		browserActive = false;

 		if (resultCode == RESULT_OK && data != null && data.hasExtra("url")) {
 			Bundle extras = data.getExtras();
 			url = extras.getString("url");
 			Log.v("MobilePlatform", "Back from the browser: " + url);
			this.webView.loadUrl(url, app.getHeaders(this.isTablet));
 		} else if (!this.isTablet) {
 			app.runBrowserOverride();
 			if (UrlUtils.isHomeUrl(url)) {
 				this.webView.loadUrl(url + "/global/switchview/" + "/?mobile=true&returnurl=/");
 			}
 		}
 		
	}
	
	/**
	 * Same order as BrowserActivity: custom view, child window, then history. At the first history
	 * entry nothing happens, because this screen never finishes on back.
	 */
	public void onBackPressed() {
		
		if (!isSpinnerVisible()) {	
			
			if (chromeClient.isCustomViewShowing()) {
				chromeClient.hideCustomView();
			} else if (chromeClient.isChildVisible()) {
                chromeClient.goBack();
	        } else if (webView.canGoBack()) { 
				// The previous entry is read before goBack. If it is about:blank, handleAboutBlank
				// issues a second goBack so the blank entry is passed over.
				WebBackForwardList history = webView.copyBackForwardList();
				String prevUrl = "";
				// At index 0 there is no earlier entry, so prevUrl stays "" and never matches
				// about:blank.
				if (history.getCurrentIndex() > 0) {
					prevUrl = history.getItemAtIndex(history.getCurrentIndex()-1).getUrl();
				}
				webView.goBack();
				handleAboutBlank(webView, prevUrl);
				spinner.setVisibility(View.VISIBLE);
			}
		} else {
			Log.v("MobilePlatform", "Tried to go back while spinner on");
		}
	}
	
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.mainCloseButton:
		        chromeClient.closeChildWindow();
		        break;
		}
        
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.v("MobilePlatform", String.format("Orientation = %s",
				(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait"));
	}
	
	/**
	 * Order matters: app must be set before configureScreenType calls setTablet, and initViews
	 * must run before showSplash and setupBrowser use the views.
	 */
	public void onCreate(Bundle savedInstanceState) {
	        
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);
		connectionFailed = false;
		
		this.activity = this;

        app = (MobileApplication) activity.getApplication();
        // Registering makes update run whenever the application's task queue notifies its
        // observers.
        app.getRequestQueue().addObserver(this);

        this.sdkVersion = Build.VERSION.SDK_INT;
        
        configureScreenType();
        initViews();
        showSplash();
        
        this.pageLoaded = false;
        
        // Phones start at the base URL. Other devices use the base URL plus "/new-cars/", with the
        // test here being case-sensitive.
        String url = UrlUtils.getBaseUrl() + ((screenType.equals("phone")) ? "" : "/new-cars/" );
        // When the application is ready, the splash is hidden at once and the browser is built;
        // otherwise the splash stays up.
        if (app.isReady()) {
        	splashImage.setVisibility(View.INVISIBLE);
        	setupBrowser(url);
        } else {
        	splashImage.setVisibility(View.VISIBLE);
        }
        
    	// Without a known location the browser is also built, so the page loads even when the
    	// application is not ready.
    	if (!app.getLocationStatus().hasLocation()) {
            Log.v("MobilePlatform", "NO LOCATION");
    		setupBrowser(url);
    	}
		
		Log.v("MobilePlatform", "MainActivity onCreate");
		
	}
	
	public void onDestroy() {
		super.onDestroy();		
		Log.v("MobilePlatform", "Destroy");
	}
	
	public void onPause() {
		super.onPause();
		// Writes cookies to persistent storage before pausing.
		CookieSyncManager.getInstance().sync();
		Log.v("MobilePlatform", "Pausing");
		// Unless a load has failed, each pause hides the splash and cancels any running load task.
		if (!connectionFailed) { 
			hideSplash();
			if (loadTask != null) {
				loadTask.cancel(true);
			}
		}
	}
	
	/**
	 * If the WebView was never created because setupBrowser was not reached, restoring builds it,
	 * and a saved last URL still takes precedence over the restored one.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		String url = savedInstanceState.getString("url");
        boolean browser = savedInstanceState.getBoolean("browser");
        String source = savedInstanceState.getString("source");
		
		Log.v("MobilePlatform", "RestoreInstanceState: " + Boolean.toString(browser) + ", Source: " + source + ", URL: " + url);
        if (url != null) {
        	if (webView != null) {
        		webView.loadUrl(url);
        	} else {
        		setupBrowser(url);
        	}
        }
	}

	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().stopSync();
		Log.v("MobilePlatform", "Resuming");
		// Once the splash was dismissed, each resume keeps it hidden even if something made it
		// visible again.
		if (splashDismissed) {
			Log.v("MobilePlatform", "isReady");
			splashImage.setVisibility(View.INVISIBLE);
		}
		
		// Only a mandatory upgrade is prompted again on every resume; an optional one is offered
		// only from update.
		if (remoteVersion > localVersion && updateInfo != null) {
			Log.v("MobilePlatform", "RESUME: Need to update.");
			if (updateInfo.getVersionInfo().getMandatoryUpgrade()) {
				this.showUpdateRequired();
			} 
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		// Nothing is saved before the WebView exists. The first branch calls super after adding
		// its keys; the second stores only savedUrl.
		if (this.webView != null) { 
			if (!browserActive) {
				String url = webView.getUrl();
				savedInstanceState.putString("url", url);
				savedInstanceState.putBoolean("browser", browserActive);
				savedInstanceState.putString("source", "my myActivity");
				super.onSaveInstanceState(savedInstanceState);
				Log.v("MobilePlatform", "Save Instance !!!!!: " + url);
			} else {
				savedInstanceState.putString("url", savedUrl);
				Log.v("MobilePlatform", "Save Instance: " + savedUrl);
			}
		}
	}
	
	/**
	 * Called on the observer thread of the task queue. The profile zip code goes to both zip
	 * cookies. Versions are compared as numbers from UrlUtils.parseVersion; a remote version
	 * greater than the local one shows the required dialog if the upgrade is mandatory, or the
	 * optional dialog otherwise.
	 */
	@Override
	public void update(Observable observable, Object data) {
		Log.v("MobilePlatform", "Processing update.");
		updateInfo = app.getUpdateInfo();
		UserProfile profile = app.getUserProfile();
		if (profile != null) {
            app.setZipCode(profile.getZipCode());
		}
		if (updateInfo != null) {
			
			// Reset on each update so a response without a version number gives 0 and prompts
			// nothing, instead of reusing an earlier remote value.
			remoteVersion = 0;
			localVersion = UrlUtils.parseVersion(app.getVersionName());

			if (updateInfo.getVersionInfo() != null && updateInfo.getVersionInfo().getVersionNumber() != null) { 
				remoteVersion = UrlUtils.parseVersion(updateInfo.getVersionInfo().getVersionNumber());
			}
						
			if (remoteVersion > localVersion) {
				Log.v("MobilePlatform", "Need to update.");
				// Reaching here needs remoteVersion above 0, which only happens when
				// getVersionInfo returned non-null above.
				if (updateInfo.getVersionInfo().getMandatoryUpgrade()) {
					this.showUpdateRequired();
				} else {
					this.showUpdateAvailable();
				}
			}
		} 
	}
	
}
