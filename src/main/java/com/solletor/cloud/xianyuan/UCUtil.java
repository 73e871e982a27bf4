/*
 * Keeps the activity it was built with; the finish flag starts false and changes only through
 * setFinish.
 */
package com.solletor.cloud.xianyuan;

import android.app.Activity;

import com.solletor.cloud.ISdkListener;

/**
 * The game's glue to the UC SDK. It keeps whether the SDK finished initialising.
 */
public class UCUtil implements ISdkListener {
	private Activity activity;
	private boolean finish = false;

	public UCUtil(Activity activity) {
		this.activity = activity;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
