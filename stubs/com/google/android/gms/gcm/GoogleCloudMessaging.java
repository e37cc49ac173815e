package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for Google Play services GCM: GoogleCloudMessaging. register() gives an id made from the package,
 * the sender ids and the install time, so it stays the same for one install; nothing is delivered by it.
 * The message type of a received intent is its "message_type" extra, a plain message when there is none.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String packageName = mContext.getPackageName();
		try {
			long installed = mContext.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
			return UUID.nameUUIDFromBytes((packageName + Arrays.toString(senderIds) + installed).getBytes("UTF-8")).toString();
		} catch (PackageManager.NameNotFoundException e) {
			throw new IOException(e);
		}
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
