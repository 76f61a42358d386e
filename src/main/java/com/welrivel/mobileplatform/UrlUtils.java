/*
 * Classifies URLs against the configured site domain and parses dotted version strings. A host
 * matches when it equals the domain or ends in a dot plus the domain, so a host that only ends in
 * the domain text without the dot does not match. Malformed URLs print a stack trace and are
 * treated as not matching, so every check then returns false.
 */
package com.welrivel.mobileplatform;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

	static String getBaseUrl() {
		// The two parts are joined exactly as given, with no separator added between subDomain and
		// domain.
		return "https://" + SiteConfig.subDomain + SiteConfig.domain;
	}
	
	static boolean isSiteUrl(String url) {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// The legal pages count as off-site even on the site domain, so the main client lets
		// WebView load them directly.
		boolean companyPage = url.endsWith("company/terms-of-service/") 
				|| url.endsWith("company/privacy-policy/") 
				|| url.endsWith("company/copyrights-and-trademarks/");
		
		return u != null && u.getHost() != null && (u.getHost().equals(SiteConfig.domain) || u.getHost().endsWith("." + SiteConfig.domain)) && !companyPage;
	}
	
	static boolean shouldOpenInBrowser(String url, boolean isTablet) {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		if (u != null) {
			// A URL with no path, such as a bare host, gives an empty path and blankPath true.
			String path = (u.getPath() != null) ? u.getPath() : "";
			boolean blankPath = path == null || path.isEmpty();
			
			boolean pathFound = u.getPath() != null && u.getPath().contains("/new-cars/");
			boolean pathFoundRoot = u.getPath() != null && u.getPath().equalsIgnoreCase("/new-cars/");
			boolean pathFoundSwitch = u.getPath() != null && u.getPath().contains("/global/switchview/");
			boolean domainFound = u.getHost() != null && (u.getHost().equals(SiteConfig.domain) || u.getHost().endsWith("." + SiteConfig.domain));
			boolean usedFound = path.contains("/used-cars") || path.contains("/usedcars");
			boolean lookupFound = path.contains("/whats-my-car-worth");
			boolean sellFound = path.contains("/cars-for-sale");
			
			
			boolean rootFound = path.equals("/") && domainFound;		

			
			// Off-domain URLs always go to the browser. For example "/new-cars/suv/" matches the
			// new-cars clause, while exactly "/new-cars/" does not; any "/used-cars" or
			// "/usedcars" path matches even off-domain; on phones a switchview path matches; on
			// tablets the site root "/" or an empty path matches; and on the site domain the
			// car-worth and cars-for-sale paths match.
			return (isTablet && rootFound) 
					|| !domainFound 
					|| (pathFound && !pathFoundRoot) 
					|| usedFound
					|| (!isTablet && pathFoundSwitch)
					|| (isTablet && domainFound && blankPath)
					|| (domainFound && (lookupFound || sellFound));

		}
		else
			return false;
	}
	
	static boolean isHomeUrl(String url) {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		boolean home = false;
		if (u != null) {
			String path = (u.getPath() != null) ? u.getPath() : "";
			boolean domainFound = u.getHost() != null && (u.getHost().equals(SiteConfig.domain) || u.getHost().endsWith("." + SiteConfig.domain));
			
			// Only the exact path "/" on the site domain counts as home, so a bare host with an
			// empty path does not.
			home = path.equals("/") && domainFound;		
		}
		
		return home;
	}
	
	static boolean isNewCarsIntentUrl(String url, boolean isTablet) {
		URL u = null;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		// Always false on phones.
		if (u != null && isTablet) {
			boolean domainFound = u.getHost() != null && (u.getHost().equals(SiteConfig.domain) || u.getHost().endsWith("." + SiteConfig.domain));
			boolean pathFound = u.getPath() != null && u.getPath().contains("/new-cars/");
			boolean pathFoundRoot = u.getPath() != null && u.getPath().equalsIgnoreCase("/new-cars/");
			boolean queryFound = u.getQuery() != null && u.getQuery().contains("intent=buy-new");
			boolean pathFoundTablet = u.getQuery() != null && u.getPath().contains("/tablet");
			// Since pathFoundRoot implies pathFound, the first clause is true only for exactly
			// "/new-cars/"; a query containing intent=buy-new, or a path containing "/tablet" when
			// any query is present, also qualifies.
			return domainFound && ((pathFound && pathFoundRoot) || queryFound || pathFoundTablet);
		}
		else
			return false;
	}
	
	static boolean isTelUrl(String url) {
		// A case-sensitive prefix check, with no colon required after "tel".
		return url != null && url.startsWith("tel");
	}
	
	public static int parseVersion(String s)
	{
		if (s != null && s.isEmpty() == false)
		{
			// Example: "1.2.3" gives 1 * 1000000 + 2 * 1000 + 3 = 1002003; minor and patch values
			// below 1000 keep that order correct.
			final int[] multipliers = new int[] { 1000000, 1000, 1 };
			int result = 0;
			String[] tokens = s.split("\\.");
			// Anything other than three dot-separated parts, as well as null or empty input, gives
			// 0; a non-numeric part throws NumberFormatException.
			if (tokens.length == 3) {
				for (int i = 0; i < 3; i++) {
					result += Integer.parseInt(tokens[i]) * multipliers[i];
				}
				return result;
			}
		}
		return 0;
	}
}
