/*
 * Keeps the activity last passed to setCurrentActive in one shared instance until dispose sets it
 * back to null.
 */
package com.solletor.cloud;

import android.app.Activity;

public class WebViewManager {
	private static WebViewManager instance = new WebViewManager();
	private Activity active = null;

	public static WebViewManager GetInstance() {
		return instance;
	}

	public void setCurrentActive(Activity active) {
		this.active = active;
	}

	public void dispose() {
		active = null;
	}
}
