/*
 * Fetches version information for this device type from the site configuration endpoint on a
 * background thread. On the UI thread the JSON is parsed with Gson into application.updateInfo,
 * and the request queue is told the task is done. Empty or unparsable responses leave updateInfo
 * null, and the queue is notified either way.
 */
package com.welrivel.mobileplatform;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.welrivel.mobileplatform.location.VersionResponse;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DeviceInfoTask extends AsyncTask {
	final MobileApplication application;
	
	DeviceInfoTask(MobileApplication application) {
		this.application = application;
	}
	
	private VersionResponse parseVersionInfo(String data) {
		VersionResponse response = null;
		// Null, empty or malformed input all give null, never an exception.
		if (data != null && data.length() > 0) {
			try {
				response = new Gson().fromJson(data, VersionResponse.class);	
			}
			catch (Exception e) {
				response = null;
			}
		}
		return response;
	}
	
	/**
	 * Reads the whole response body into one string; any failure is swallowed and gives whatever
	 * was read so far, often an empty string.
	 */
	private String fetchContent(String url) {
		String response = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse httpres = null;
		try {
			httpres = httpclient.execute(httpget);
			InputStream instr = httpres.getEntity().getContent();
			    BufferedReader r = new BufferedReader(new InputStreamReader(instr));
			    String line = "";
			    while ((line = r.readLine()) != null) {  
			        // Lines are joined without separators, which leaves JSON content intact.
			        response += line; 
			    }
		} 
		catch (Exception e1) {
		}
		return response;
	}

	protected String fetchVersionInfo(String... url) {
		// With a device type of "phone" the URL becomes the base URL plus
		// "/api/mobile/configuration/versioninfo/?os=android&device=phone"; the task parameters
		// are not used.
		String URL = String.format("%s%s%s", UrlUtils.getBaseUrl(), "/api/mobile/configuration/versioninfo/?os=android&device=", application.getDeviceType());
		Log.v("MobilePlatform", "DEVICE URL: " + URL);
		
		String result = "";
		try {
			result = fetchContent(URL);
		}
		catch (Exception e) {
			application.updateInfo = null;
			application.requestQueue.onTaskComplete();
		}
		return result;
	}

	protected void onVersionInfoLoaded(String result) {
		Log.v("MobilePlatform", result);
		
		application.updateInfo = parseVersionInfo(result);
		// Unlike ClearCookieTask, this assumes the request queue is not null.
		application.requestQueue.onTaskComplete();
		return;
	}
	
	@Override
    protected Object doInBackground(Object... arg0) {
        return fetchVersionInfo((String[])arg0);
    }

    @Override
	protected void onPostExecute(Object result) {
		onVersionInfoLoaded((String)result);
	}

}
