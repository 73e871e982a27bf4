/*
 * Keeps no state; each broadcast goes to the shared NotifyManager with this receiver's context and
 * intent.
 */
package com.solletor.cloud.xianyuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that NotifyManager.SendNotify sets and hands it to NotifyManager.
 */
public class alarmreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotifyManager.GetInstance().onReceive(context, intent);
	}
}
