/*
 * Exposed to page script as JSBridge; keeps its WebView, and onPageLoaded runs after each page
 * finish.
 */
package com.welrivel.mobileplatform;

import android.webkit.WebView;

public class JsBridge {
		WebView webView;
		
		public JsBridge(WebView webView) {
			this.webView = webView;
		}
		
        public void onPageLoaded() {
        	return;
        }

}
