/*
 * Restarts the main activity with its original intent so a failed load is retried with fresh
 * state.
 */
package com.welrivel.mobileplatform;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class RetryMainClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	RetryMainClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override  
    public void onClick(DialogInterface dialog, int which) {
		Log.v("MobilePlatform", "Retrying...");
		Intent intent = activity.getIntent();
		activity.finish();
		activity.startActivity(intent);
    }
}
