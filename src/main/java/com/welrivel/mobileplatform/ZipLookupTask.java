/*
 * Looks up the user's zip code from a latitude and longitude passed as the first two parameters.
 * The background step requests the site's zip lookup endpoint; on the UI thread the JSON is parsed
 * with Gson into application.userProfile, and when that succeeds a ZipLocation is built and passed
 * to locationStatus. The application is then marked ready and the request queue notified, whether
 * or not the lookup worked.
 */
package com.welrivel.mobileplatform;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.welrivel.mobileplatform.location.UserProfile;
import com.welrivel.mobileplatform.location.ZipLocation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class ZipLookupTask extends AsyncTask {
	final MobileApplication application;
	
	ZipLookupTask(MobileApplication application) {
		this.application = application;
	}
	
	private UserProfile parseZipInfo(String data) {
		UserProfile profile = null;
		// Null, empty or malformed input all give null.
		if (data != null && data.length() > 0) {
			try {
				profile = new Gson().fromJson(data, UserProfile.class);	
			}
			catch (Exception e) {
				profile = null;
			}
		}
		return profile;
	}
	
	private String fetchContent(String url) {
		String data = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse httpres = null;
		try {
			httpres = httpclient.execute(httpget);
			InputStream instr = httpres.getEntity().getContent();
			    BufferedReader r = new BufferedReader(new InputStreamReader(instr));
			    String line = "";
			    while ((line = r.readLine()) != null) {  
			        data += line; 
			    }
		} 
		catch (Exception e1) {
			// On failure the trace is printed and any partial or empty data is returned, which
			// parses to a null profile.
			e1.printStackTrace();
		}
		return data;
	}

	protected String fetchZipInfo(String... coords) {
		// For coordinates "40.1" and "-75.2" this builds the base URL plus
		// "/zipcode/getzipinfobylatlong/?latitude=40.1&longitude=-75.2"; both values are inserted
		// as given, without encoding.
		String url = String.format("%s%s%s&longitude=%s", UrlUtils.getBaseUrl(), "/zipcode/getzipinfobylatlong/?latitude=", coords[0], coords[1]);
		Log.v("MobilePlatform", "ZIP URL: " + url);
		return fetchContent(url);
	}

	protected void onZipInfoLoaded(String result) {
		Log.v("MobilePlatform", result);
		
		// userProfile is replaced even when parsing gives null.
		application.userProfile = parseZipInfo(result);
		if (application.userProfile != null) {
			ZipLocation zipLocation = new ZipLocation();
			zipLocation.setZipCode(application.userProfile.getZipCode());
			// The profile's latitude and longitude strings must be present and numeric, or
			// parseDouble throws.
			zipLocation.setLatitude(Double.parseDouble(application.userProfile.getLatitude()));
			zipLocation.setLongitude(Double.parseDouble(application.userProfile.getLongitude()));
			application.locationStatus.updateLocation(zipLocation);
		}
		// ready is set whether or not a location was found.
		application.ready = true;
		application.requestQueue.onTaskComplete();
		return;
	}
	
	@Override
    protected Object doInBackground(Object... arg0) {
        return fetchZipInfo((String[])arg0);
    }

    @Override
	protected void onPostExecute(Object result) {
		onZipInfoLoaded((String)result);
	}

}
