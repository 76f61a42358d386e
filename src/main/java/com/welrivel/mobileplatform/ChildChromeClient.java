/*
 * Hosts page-opened popup windows and full-screen media for a WebView activity. onCreateWindow
 * builds a child WebView inside webViewContainer, slides childContainer up and hands the new view
 * back to the opening page through the WebViewTransport message. closeChildWindow slides the
 * container down, and CloseAnimationListener then removes and destroys that WebView.
 * ChildWebViewClient, CloseAnimationListener and RetryChildClickListener reach the package-visible
 * fields directly, so childWebView is shared state: goBack needs it set by an earlier
 * onCreateWindow. onShowCustomView and onHideCustomView swap contentFrame for targetFrame while a
 * custom view is up.
 */
package com.welrivel.mobileplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ChildChromeClient extends WebChromeClient {
	Activity activity;
	ProgressBar progressBar;
	ChildChromeClient chromeClient;
	RelativeLayout childContainer;
	RelativeLayout webViewContainer;
	TextView titleText;
	WebView childWebView;
	/**
	 * Each child window gets its own fresh client, so a popup opened from the child is handled by
	 * that instance, which reuses the same containers, title and progress bar.
	 */
	private ChildChromeClient childChromeClient;
	
	public ChildChromeClient(Activity act, RelativeLayout child_container, RelativeLayout webview_container, TextView title_text, ProgressBar progress_bar) {
		activity = act;
		childContainer = child_container;
		webViewContainer = webview_container;
		titleText = title_text;
		progressBar = progress_bar;
		// ChildWebViewClient calls closeChildWindow through this self-reference.
		chromeClient = this;
		
		// Both frames are looked up once, so the activity must already have its content view set
		// when this client is constructed.
		targetFrame = (FrameLayout) activity.findViewById(R.id.targetView);
		contentFrame = (FrameLayout) activity.findViewById(R.id.contentView);
	}
	
	public void goBack() {
		if (childWebView.canGoBack()) {
			Log.v("MobilePlatform", "Going Back");
			childWebView.goBack();
		}
		else {
			closeChildWindow();
		}		
	}
	
	public void closeChildWindow() {
		Log.v("MobilePlatform", "Closing Ad Window");
		Animation animationDown = AnimationUtils.loadAnimation(activity,R.anim.slide_down);
		childContainer.startAnimation(animationDown);
		// The container stays visible during the slide, and CloseAnimationListener.onAnimationEnd
		// does the teardown afterwards.
		animationDown.setAnimationListener(new CloseAnimationListener(this));
	}
	
	public boolean isChildVisible() {
		return childContainer.getVisibility() == View.VISIBLE;
	}
	
	public boolean isCustomViewShowing() {
		return customView != null;
	}
	
	public void hideCustomView() {
		onHideCustomView();
	}

	public String getChildUrl() {
		// Gives an empty string rather than a URL whenever the child container is not visible.
		return (isChildVisible()) ? childWebView.getUrl() : "";
	}
	
	public void showConnectionError() {
		Log.v("MobilePlatform", "CHILD Internet Connection Failed");
		AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
		
		// With cancelling disabled, Retry is the only way to dismiss the dialog.
		dialog.setCancelable(false);
		dialog.setTitle("Internet Connection Failed");
		
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new RetryChildClickListener(this));
		dialog.show();
	}

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
    	Log.v("MobilePlatform", "BV onCreateWindow");
    	// The container holds at most one child WebView, so any earlier one is removed before the
    	// new one is added.
    	webViewContainer.removeAllViews();
    	childContainer.setVisibility(View.VISIBLE);
    	childWebView = new WebView(activity);

		WebSettings settings = childWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Lets the child page open further windows, which go to childChromeClient.onCreateWindow.
		settings.setSupportMultipleWindows(true);
		
		childChromeClient = new ChildChromeClient(activity, childContainer, webViewContainer, titleText, progressBar);
		childWebView.setWebChromeClient(childChromeClient);
		// The web client's parent is this instance, so page events and closing act on this
		// client's childWebView.
		childWebView.setWebViewClient(new ChildWebViewClient(this));
		childWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		webViewContainer.addView(childWebView);
	    // Binds the page's requested window to childWebView and sends the message back, so WebView
	    // loads the new window's content there; returning true reports that a window was created.
	    WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
	    transport.setWebView(childWebView);
	    resultMsg.sendToTarget();
		Animation animationUp = AnimationUtils.loadAnimation(activity,R.anim.slide_up);
		childContainer.startAnimation(animationUp);
	    return true;
    }
	
	/**
	 * Non-null exactly while a custom view is shown, which isCustomViewShowing relies on.
	 */
	private View customView = null;
	private CustomViewCallback customViewCallback = null;
	private FrameLayout targetFrame;
	private FrameLayout contentFrame;
	@Override
	public void onHideCustomView() {
	    // A call with no custom view showing does nothing, so hideCustomView can be called at any
	    // time.
	    if (this.customView == null) {
	       return;
	    }
	    Log.v("MobilePlatform", "in onHideCustomView");

	    this.customView.setVisibility(View.GONE);
	    this.targetFrame.removeView(this.customView);
	    this.customView = null;
	    this.targetFrame.setVisibility(View.GONE);
	    // WebView must be told the view is gone before normal content is shown again.
	    this.customViewCallback.onCustomViewHidden();
	    this.contentFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public void onShowCustomView(final View view, final CustomViewCallback callback) {
	    Log.v("MobilePlatform", "in onShowCustomView");
		this.customViewCallback = callback;

		// Puts the custom view on top and hides the normal content; onHideCustomView reverses each
		// step.
		this.targetFrame.addView(view);
		this.customView = view;
		this.contentFrame.setVisibility(View.GONE);
		this.targetFrame.setVisibility(View.VISIBLE);
		this.targetFrame.bringToFront();
	}
}
