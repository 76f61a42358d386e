/*
 * Hides a progress bar that is left showing. If the bar is visible, the background step waits five
 * seconds; on the UI thread the bar is hidden only if it is still visible then. A null bar does
 * nothing.
 */
package com.welrivel.mobileplatform;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

class HideProgressTask extends AsyncTask {
	final MobileApplication application;
	public ProgressBar progressBar;
	
	public HideProgressTask(MobileApplication application, ProgressBar progressBar) {
		this.application = application;
		this.progressBar = progressBar;
	}
	
	protected String waitForProgress(String... cookie) {
    	if(progressBar != null && progressBar.getVisibility() == View.VISIBLE)
    		SystemClock.sleep(5*1000);
		return "";
	}

	protected void hideProgressBar(String result) {
    	// Checked again because the bar may have been hidden during the wait.
    	if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
    		progressBar.setVisibility(View.INVISIBLE);
    	}
	}
	
	@Override
    protected Object doInBackground(Object... arg0) {
        // The parameters are ignored by waitForProgress.
        return waitForProgress((String[])arg0);
    }

    @Override
	protected void onPostExecute(Object result) {
		hideProgressBar((String)result);
	}

}
