/*
 * Opens the store URL from the activity's update info in a view intent. activity.updateInfo and
 * its version info must not be null when the button is clicked.
 */
package com.welrivel.mobileplatform;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

class UpdateClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	UpdateClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override  
    public void onClick(DialogInterface dialog, int which) {
		Log.v("MobilePlatform", "Updating...");
		String storeUrl = activity.updateInfo.getVersionInfo().getStoreUrl();
		Intent proceedIntent = new Intent(Intent.ACTION_VIEW);
		proceedIntent.setData(Uri.parse(storeUrl));
		activity.startActivity(proceedIntent);
    }
}
