/*
 * Keeps process-wide state for the activities: the task queue, location status, version response,
 * user profile, device type and the NativeApp request header. onCreate runs setup in a fixed
 * order: meta-data may replace SiteConfig's domain fields, cookies are reset, the version name is
 * read before setTablet builds the header from it, and fetchLocation runs last. fetchLocation
 * queues a zip lookup, or posts an empty ZipLocation when there is no location, then queues
 * device-info and cookie tasks and runs all of them. The cookie helpers write to a fixed domain
 * and sync the cookie store.
 */
package com.welrivel.mobileplatform;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ProgressBar;

import com.welrivel.mobileplatform.location.UserProfile;
import com.welrivel.mobileplatform.location.VersionResponse;
import com.welrivel.mobileplatform.location.ZipLocation;
import com.welrivel.mobileplatform.observers.LocationObservable;
import com.welrivel.mobileplatform.observers.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MobileApplication extends Application {
	
	LocationObservable locationStatus;
	private Location lastLocation;
	TaskRunner requestQueue;
	UserProfile userProfile;
	VersionResponse updateInfo = null;
	private PackageInfo packageInfo = null;
	/**
	 * Read through isReady by MainActivity to choose between the splash and building the browser
	 * at once.
	 */
	boolean ready = false;
	private boolean tablet = true;
	private String versionName = "";
	private String buildNumber = "";
	/**
	 * Untyped map whose only key set here is NativeApp, written by setTablet and sent with the
	 * main WebView's loads.
	 */
	private Map headers = new HashMap();
	
	public VersionResponse getUpdateInfo() {
		return this.updateInfo;
	}

	/**
	 * Looks up this application's own package; the returned info supplies the version name used in
	 * the NativeApp header.
	 */
	private PackageInfo loadPackageInfo() {

		PackageInfo pInfo = null;
		
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Log.v("MobilePlatform", String.format("Version Code: %d, Version Name: %s",
				pInfo.versionCode, 
				pInfo.versionName));
		
		return pInfo;
	}
		
	/**
	 * Tries the passive provider's last fix first, then GPS. A fix queues ZipLookupTask with
	 * latitude and longitude as strings, in that order. With no fix, an empty ZipLocation is
	 * posted so location observers still get an answer. The device-info and cookie tasks are
	 * queued in both cases, and executeAll runs the whole queue.
	 */
	private void fetchLocation() {
		
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		ArrayList parameters;
		lastLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (lastLocation == null) {
        	lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } 
        if (lastLocation != null) {
    		parameters = new ArrayList();
    		parameters.add(Double.toString(lastLocation.getLatitude()));
    		parameters.add(Double.toString(lastLocation.getLongitude()));
    		this.requestQueue.addTask(new ZipLookupTask(this), parameters);
        } else {
        	locationStatus.updateLocation(new ZipLocation());
        }
        
		this.requestQueue.addTask(new DeviceInfoTask(this), new ArrayList());
		this.requestQueue.addTask(new ClearCookieTask(this), new ArrayList());
		this.requestQueue.executeAll();
        
	}
	
	public TaskRunner getRequestQueue() {
		return this.requestQueue;
	}
	
	/**
	 * Returns the same shared map whatever is passed, so changes made by setTablet appear in later
	 * loads.
	 */
	public Map getHeaders(boolean tablet) {
		return this.headers;
	}
	
	/**
	 * createInstance must come before any CookieSyncManager.getInstance call. Each process start
	 * drops session and expired cookies and turns cookie acceptance on.
	 */
	private void initCookies() {
		
		CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.getInstance().sync();
        cookieManager.removeSessionCookie();
        cookieManager.removeExpiredCookie();
        cookieManager.setAcceptCookie(true);
		
        Log.v("MobilePlatform", "Clearing all cookies");
        
	}
	
	
	/**
	 * Keys missing from the meta-data keep SiteConfig's defaults. With no meta-data at all,
	 * aBundle is null and the resulting NullPointerException is caught and logged, leaving both
	 * defaults in place.
	 */
	private void loadMetaData() {
	    try {
	        ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle aBundle = ai.metaData;
	        SiteConfig.domain = aBundle.getString("domain", SiteConfig.domain);
	        SiteConfig.subDomain = aBundle.getString("subDomain", SiteConfig.subDomain);

	    } catch (PackageManager.NameNotFoundException e) {
	    	Log.e("MobilePlatform", "Failed to load meta-data, NameNotFound: " + e.getMessage());
	    } catch (NullPointerException e) {
	    	Log.e("MobilePlatform", "Failed to load meta-data, NullPointer: " + e.getMessage());
	    }
	   
	}
	
	/**
	 * Starts a HideProgressTask on the given spinner, passing the cookie name
	 * ".ASPXBrowserOverride" as its only argument.
	 */
	public void loadBrowserOverride(ProgressBar spinner) {
		new HideProgressTask(this, spinner).execute(new String[]{".ASPXBrowserOverride"});
	}
	
	/**
	 * Both cookies receive the same value.
	 */
	public void setZipCode(String zipCode) {
		setCookie("ZipCode", zipCode);
		setCookie("PersistentZipCode", zipCode);
	}
	
	/**
	 * For example, setCookie("ZipCode", "12345") stores "ZipCode=12345; Domain=" plus the fixed
	 * domain, then syncs so the WebView sees it.
	 */
	public void setCookie(String name, String value) {
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie =  name + "=" + value + "; Domain=" + "autosite.example";
		Log.v("MobilePlatform", cookie);
	    cookieManager.setCookie("autosite.example", cookie);
        CookieSyncManager.getInstance().sync();
	}
	
	public UserProfile getUserProfile() {
		return this.userProfile;
	}
	
	public void runBrowserOverride() {
		new ClearCookieTask(this).execute(new String[]{".ASPXBrowserOverride"});
	}
	
	public String getVersionName() {
		return this.versionName;
	}
	
	/**
	 * Must run before setTablet, since the header includes versionName; until then, versionName is
	 * "".
	 */
	public void loadVersionInfo() {
		this.packageInfo = this.loadPackageInfo();
		this.versionName = packageInfo.versionName;
		this.buildNumber = this.loadBuildNumber();
	}
	
	/**
	 * Returns "0" when the meta-data or its "build" key is missing, because getInt defaults to 0
	 * and the caught exceptions leave build at 0.
	 */
	public String loadBuildNumber() {
		
		int build = 0;
		
		try {
	        ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle aBundle = ai.metaData;
	        build = aBundle.getInt("build");
	    } catch (PackageManager.NameNotFoundException e) {
	    	Log.e("MobilePlatform", "Failed to load meta-data, NameNotFound: " + e.getMessage());
	    } catch (NullPointerException e) {
	    	Log.e("MobilePlatform", "Failed to load meta-data, NullPointer: " + e.getMessage());
	    }
		
	    return Integer.toString(build);
	}
	
	public void acceptCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
	}
	
	public LocationObservable getLocationStatus() {
		return locationStatus;
	}
	
	public boolean isReady() {
		return ready;
	}
	
	public boolean isTablet() {
		return tablet;
	}
	
	public String getDeviceType() {
		return (this.tablet) ? "tablet" : "phone";
	}
	
	/**
	 * Also rewrites the NativeApp header; for example, a tablet with versionName "2.1" gets
	 * "app|android|tablet|2.1".
	 */
	public void setTablet(boolean tablet) {
		this.tablet = tablet;
		headers.put("NativeApp", "app|android|" + getDeviceType() + "|" + versionName);
	}

	public void onCreate() {
		
		super.onCreate();
		
		this.requestQueue = new TaskRunner();
	    this.locationStatus = new LocationObservable();
	    this.loadMetaData();
	    this.initCookies();
	    this.loadVersionInfo();
	    // DeviceInfoTask asks for this device type before any activity has set it.
	    this.setTablet(!getResources().getString(R.string.screen_type).equalsIgnoreCase("phone"));
	    this.fetchLocation();
		
		Log.v("MobilePlatform", "Application onCreate");

	}

}
