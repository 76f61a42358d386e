/*
 * Expires one named cookie after a delay. The background step builds a cookie string with an empty
 * value and an expiry in the past for the name in the first parameter, then sleeps five seconds.
 * On the UI thread the string is written for a fixed host, cookies are synced, and the
 * application's request queue is told the task is done.
 */
package com.welrivel.mobileplatform;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

class ClearCookieTask extends AsyncTask {
	final MobileApplication application;
	
	ClearCookieTask(MobileApplication application) {
		this.application = application;
	}
	
	protected String clearDomainCookie(String... cookie) {
		// The caller must pass the cookie name as the first parameter; the past expiry makes the
		// cookie store drop it.
		String result = cookie[0] + "=; Expires=Thu, 01-Jan-1970 00:00:01 GMT;  Path=/; Domain=;";
		Log.v("MobilePlatform", "Clear domain cookie: " + cookie[0]);
    	Log.v("MobilePlatform", "Starting Cookie timer...");
		// The five-second wait runs on the background thread, so the UI thread is not blocked.
		SystemClock.sleep(5*1000);
		return result;
	}

	protected void onCookieCleared(String result) {
		CookieSyncManager.getInstance().sync();
		CookieManager.getInstance().setCookie("www.autosite.example", result);
		CookieSyncManager.getInstance().sync();
		Log.v("MobilePlatform", "Stopping Cookie timer.");
		// When no request queue exists, nothing is notified.
		if (application.requestQueue != null)
			application.requestQueue.onTaskComplete();
	}
	
	@Override
    protected Object doInBackground(Object... arg0) {
        return clearDomainCookie((String[])arg0);
    }

    @Override
	protected void onPostExecute(Object result) {
		onCookieCleared((String)result);
	}

}
