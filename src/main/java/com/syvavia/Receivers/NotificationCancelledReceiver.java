package com.syvavia.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The notification's delete intent: once the user dismisses it, the next one starts afresh.
 */
public class NotificationCancelledReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationReceiver.clearThreads();
	}
}
