/*
 * Runs on an IntentService worker thread and turns each incoming GCM data message into a system
 * notification that opens OneInboxActivityV2. onHandleIntent ignores send-error and deleted
 * notices. It passes the message text, type and parsed id to sendNotification, which packs them as
 * extras for the activity. The wakeful intent is completed after every intent.
 */
package com.prilaro.kazakhstan.egov.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.prilaro.kazakhstan.egov.R;
import com.prilaro.kazakhstan.egov.activity.OneInboxActivityV2;
import com.prilaro.kazakhstan.egov.utils.ExtrasUtils;

import java.util.Calendar;
import java.util.Random;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An intent with no extras skips all handling but still reaches the completion call below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				int notificationId = 0;

				// A missing or non-numeric notificationId, null included, makes parseInt throw
				// NumberFormatException, so the id stays 0. It is passed only as an extra and is
				// not the id the notification is posted under.
				try {
					notificationId = Integer.parseInt(extras.getString("notificationId"));
				} catch (NumberFormatException e) {
					// nothing
				}

				sendNotification(extras.getString("message"), extras.getString("notificationType"), notificationId);
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private NotificationManager mNotificationManager;

	private void sendNotification(String message, String notificationType, int notificationId) {

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// A null type becomes an empty string, so the activity receives a non-null type extra.
		if (notificationType == null) {
			notificationType = "";
		}
		Intent contenIntent = new Intent(this, OneInboxActivityV2.class);
		contenIntent.putExtra(ExtrasUtils.EXTRA_GCM_MESSAGE, message);
		contenIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_TYPE, notificationType);
		contenIntent.putExtra(ExtrasUtils.EXTRA_GCM_NOTIFICATION_ID, notificationId);

		// With flags 0, getActivity returns an existing PendingIntent when the request code and
		// intent match, and that PendingIntent keeps its old extras. A random request code makes
		// it very likely that each notification carries its own message.
		Random randomGenerator = new Random();
		int x = randomGenerator.nextInt(999999999);

		PendingIntent contentIntent = PendingIntent.getActivity(this, x, contenIntent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.egov_launcher)
				.setContentTitle(getString(R.string.application_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message)
				.setAutoCancel(true);

		mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		mBuilder.setContentIntent(contentIntent);
		// The current time in milliseconds, truncated to int, is used as the notification id, so
		// each message posts a separate notification instead of replacing the previous one.
		int id = (int) Calendar.getInstance().getTimeInMillis();
		mNotificationManager.notify(id, mBuilder.build());
	}
}
