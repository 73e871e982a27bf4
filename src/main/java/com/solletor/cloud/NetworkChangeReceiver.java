/*
 * Updates two static fields on every connectivity broadcast, and static getters expose them, so
 * any code can read the last network seen without holding the receiver. The values are those of
 * the last broadcast, not a live query.
 */
package com.solletor.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the active network's type and subtype, -1 when there is none, for the engine.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * Starts at -1, the value used for no network, so reads before the first broadcast look
	 * offline.
	 */
	private static int type = -1;
	private static int sub_type = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, and both fields then go back to -1.
		if (networkInfo != null) {
			set_type(networkInfo.getType());
			set_sub_type(networkInfo.getSubtype());
		} else {
			set_type(-1);
			set_sub_type(-1);
		}
	}

	public static void set_type(int value) {
		type = value;
	}

	public static void set_sub_type(int value) {
		sub_type = value;
	}

	public static int get_type() {
		return type;
	}

	public static int get_sub_type() {
		return sub_type;
	}
}
