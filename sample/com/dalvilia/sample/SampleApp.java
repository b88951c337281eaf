/*
 * Drives SampleActivity under Robolectric against an AdminServerStandIn loaded with a policy file,
 * then prints the init result, protection codes and watermark state. It then pushes an encrypted
 * remote-lock command through the push broadcast, runs the push service by hand and waits for the
 * server to see /notifyState. Finally it tears the activity down and prints what the server
 * received. The watermark service and the active device admin are set up before the activity is
 * built.
 */
package com.dalvilia.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalvilia.adminserver.AdminServerStandIn;
import com.dalvilia.mdm.deviceadmin.TMASAdminDeviceManager;
import com.dalvilia.mdm.push.GCMIntentService;
import com.dalvilia.tmas.common.TMASAESCipher;
import com.dalvilia.tmw.TMWService;
import com.dalvilia.tmw.TMWServiceHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the sample host app under Robolectric against the admin server stand-in and prints what
 * the SDK reported. Started by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleApp {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The policy path can be overridden with the sample.policy system property.
		AdminServerStandIn server = new AdminServerStandIn(System.getProperty("sample.policy", "stubs/test/resources/policy.json"));
		TMWService watermark = TMWServiceHost.install(app);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, TMASAdminDeviceManager.class));

		Intent start = new Intent(app, SampleActivity.class).putExtra(SampleActivity.EXTRA_SERVER_URL, server.getURL());
		ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class, start).setup();
		SampleActivity activity = controller.get();
		// Runs the main-looper tasks posted during setup so the receiver and watermark state are
		// current before printing.
		shadowOf(Looper.getMainLooper()).idle();
		// Reads the private root view of the watermark service to check that it is attached and
		// visible.
		View overlay = ReflectionHelpers.getField(watermark, "root");
		print("init result", activity.initResult);
		print("protection codes", activity.protectionCodes);
		print("watermark window up", overlay.isAttachedToWindow() && overlay.getVisibility() == View.VISIBLE);
		print("watermark text", watermark.getText().replace("\n", " | "));

		// The push service delivers a remote-lock command.
		String message = new JSONObject().put("commandNumber", 1).put("commandCode", "LC").put("extra", "")
				.put("serverTime", System.currentTimeMillis() / 1000).toString();
		// The JSON is encrypted with TMASAESCipher before it goes in the push extra.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.dalvilia.mdm.push.message", new TMASAESCipher().encrtptWithKey(message.getBytes()));
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// Skips any other services started so far until the push service's start intent is found;
		// Robolectric records started services but does not run them.
		while (!GCMIntentService.class.getName().equals(service.getComponent().getClassName())) {
			service = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		// Polls up to 50 times at 100 ms, about five seconds, for the command result to reach the
		// server.
		for (int i = 0; i < 50 && server.last("/notifyState") == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}

		controller.pause().stop().destroy();
		server.stop();
		print("server saw", server.paths());
		print("events", server.last("/tadminserver/putReportMobileEvent"));
		print("command result", server.last("/notifyState"));
	}

	private static void print(String what, Object value) {
		System.out.println("[sample] " + what + ": " + value);
	}
}
