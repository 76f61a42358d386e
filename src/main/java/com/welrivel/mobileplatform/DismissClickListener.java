/*
 * A button handler with no action of its own; clicking the button only closes the dialog in the
 * normal AlertDialog way.
 */
package com.welrivel.mobileplatform;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DismissClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override  
	public void onClick(DialogInterface dialog, int which) {
    }
}
