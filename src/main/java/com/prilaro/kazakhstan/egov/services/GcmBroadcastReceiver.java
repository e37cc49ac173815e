package com.prilaro.kazakhstan.egov.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GcmIntentService under a wake lock, which the service
 * releases with completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}
