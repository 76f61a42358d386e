/*
 * Waits on a background thread for the milliseconds given as the first parameter, then hides the
 * main activity's splash on the UI thread. MainWebViewClient starts it with 3000, so the splash
 * goes away three seconds after the first page finishes.
 */
package com.welrivel.mobileplatform;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

class SplashTimerTask extends AsyncTask {
	final MainActivity activity;
	
	SplashTimerTask(MainActivity activity) {
		this.activity = activity;
	}
	
	protected Integer runSplashTimer(Integer... timeout) {
    	Log.v("MobilePlatform", "Starting Splash timer...");
		// The first parameter must be supplied as a millisecond count.
		SystemClock.sleep(timeout[0]);
		return 0;
	}

	protected void onSplashFinished(Integer result) {
		Log.v("MobilePlatform", "Stopping Splash timer.");
		
		activity.hideSplash();
	}
	
	@Override
    protected Object doInBackground(Object... arg0) {
        return runSplashTimer((Integer[])arg0);
    }

    @Override
	protected void onPostExecute(Object result) {
		onSplashFinished((Integer)result);
	}
}
