package com.dalvilia.tmw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Does what Android does for the SDK's bindService: creates TMWService and calls onBind with the
 * intent the SDK bound with.
 */
public class TMWServiceHost {
	public static TMWService install(final Application app) {
		final TMWService service = Robolectric.setupService(TMWService.class);
		// Binding with this intent gets the binder below, as if the service had been connected.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TMWService.class),
				new ComponentName(app, TMWService.class), service.new LocalBinder() {
					@Override
					TMWService getService() {
						// Runs on every getService call; peek leaves the intent queued for other
						// reads.
						service.onBind(shadowOf(app).peekNextStartedService());
						return service;
					}
				});
		return service;
	}
}
