/*
 * Stand-in for the GCM client library's GCMRegistrar, which no public registry serves and whose
 * service is gone. Written from this project's calls: it keeps the registration id in the app's
 * preferences and answers a registration with a locally made id, delivered as the REGISTRATION
 * broadcast to this app, as the service did.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device can register with this stand-in. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is read by the host, which delivers the broadcasts to the declared receiver. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		// Keeps the id across app updates, whereas the GCM library gives "" after one.
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
