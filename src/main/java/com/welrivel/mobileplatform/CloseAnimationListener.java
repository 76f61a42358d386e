/*
 * Finishes closing a child popup when its slide-down animation ends: the title is cleared, the
 * container hidden, and the child WebView removed from its container and destroyed. After this,
 * childWebView must not be used until onCreateWindow creates a new one.
 */
package com.welrivel.mobileplatform;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

class CloseAnimationListener implements Animation.AnimationListener {	
	final ChildChromeClient parent;
	
	CloseAnimationListener(ChildChromeClient parent) {
		this.parent = parent;
	}
	
	@Override
	public void onAnimationEnd(Animation arg0) {
		parent.titleText.setText("");
		parent.childContainer.setVisibility(View.INVISIBLE);
		parent.webViewContainer.removeView(parent.childWebView);
		parent.childWebView.destroy();
		Log.v("MobilePlatform", "CHILD newView destroyed");
	}
	
	@Override
	public void onAnimationRepeat(Animation arg0) {
	}
	@Override
	public void onAnimationStart(Animation arg0) {
	}
}
