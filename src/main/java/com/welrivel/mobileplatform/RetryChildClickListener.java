/*
 * Restarts the activity held by a ChildChromeClient when the dialog button is pressed: it reads
 * the activity's launching Intent, finishes the activity, then starts that same Intent again.
 */
package com.welrivel.mobileplatform;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class RetryChildClickListener implements DialogInterface.OnClickListener {
	final ChildChromeClient parent;
	
	RetryChildClickListener(ChildChromeClient parent) {
		this.parent = parent;
	}
	
	@Override  
    public void onClick(DialogInterface dialog, int which) {
		Log.v("MobilePlatform", "Retrying...");
		Intent intent = parent.activity.getIntent();
		parent.activity.finish();
		parent.activity.startActivity(intent);
    }
}
