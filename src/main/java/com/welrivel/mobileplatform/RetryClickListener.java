/*
 * Handles the Retry button of BrowserActivity's failure dialog. It clears the static flag so a
 * later error can show the dialog again, then calls setupBrowser with the saved last URL, or
 * starts the activity again with its own intent when no URL is saved.
 */
package com.welrivel.mobileplatform;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class RetryClickListener implements DialogInterface.OnClickListener {

	final BrowserActivity browserActivity;
	
	RetryClickListener(BrowserActivity browserActivity) {
		this.browserActivity = browserActivity;
	}
			
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Log.v("MobilePlatform", "Retrying...");
		
		BrowserActivity.connectionFailed = false;
		// Passing null as the fallback means url is null only when no last URL has been saved.
		String url = browserActivity.getLastUrl(null);
		if (url != null) {
	    	browserActivity.setupBrowser(url);
	    } else {
	    	Intent intent = browserActivity.getIntent();
	    	browserActivity.startActivity(intent);
	    }
		
	}

}
