/*
 * Holds the activity it was built with, as the game's ISystemUtilListener.
 */
package com.solletor.cloud.xianyuan;

import android.app.Activity;

import com.solletor.cloud.ISystemUtilListener;

public class SystemUtil implements ISystemUtilListener {
	private Activity activity;

	public SystemUtil(Activity activity) {
		this.activity = activity;
	}
}
