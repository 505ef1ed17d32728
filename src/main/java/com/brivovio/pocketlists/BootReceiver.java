package com.brivovio.pocketlists;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Runs after the device boots and starts BootService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class BootReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(context, BootService.class));
	}
}
