/*
 * Robolectric tests of the TMAS entry point against an AdminServerStandIn server. They cover init
 * in its v7 form (user, company, URL) and its v6 form (URL, sender id), policy application, app
 * registration and the app check, event reports, and push commands run through GCMIntentService.
 * setUp clears the static TMASData domain and push fields, installs a TMWService through
 * TMWServiceHost and collects TMCM codes from the com.dalvilia.mcm.receiver broadcast. Background
 * work is observed by idling the main looper and polling with await, and tearDown finishes TMAS
 * and stops the server.
 */
package com.dalvilia.tmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.android.tmamcontrol.common.TMAMAESCipher;
import com.android.tmamcontrol.common.TMAMData;
import com.dalvilia.adminserver.AdminServerStandIn;
import com.dalvilia.mcm.TMCM;
import com.dalvilia.mdm.deviceadmin.TMASAdminDeviceManager;
import com.dalvilia.mdm.push.GCMIntentService;
import com.dalvilia.tmas.common.TMASAESCipher;
import com.dalvilia.tmas.common.TMASData;
import com.dalvilia.tmas.common.TMASDeviceUtil;
import com.dalvilia.tmw.TMWService;
import com.dalvilia.tmw.TMWServiceHost;

import org.json.JSONObject;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TMASTest {
	private Application app;
	private Activity activity;
	private AdminServerStandIn server;
	private TMWService watermark;
	private final List<Integer> codes = new ArrayList<Integer>();
	private final TMAS tmas = new TMAS();

	@Before
	public void setUp() throws Exception {
		// These fields are static and outlive a test, and getDomain prefers mStrDomainURL to the
		// saved one, so each test clears what an earlier test set.
		TMASData.mStrDomainURL = null;
		TMASData.mStrSenderID = null;
		TMASData.mStrGCMID = null;
		TMAMData.PRODUCT_TYPE = 1;
		app = RuntimeEnvironment.getApplication();
		// The installed APK that the app check hashes.
		app.getApplicationInfo().publicSourceDir = "target/resources.ap_";
		activity = Robolectric.setupActivity(Activity.class);
		// The installed service is kept, so tests can read its text and its overlay root.
		watermark = TMWServiceHost.install(app);
		server = new AdminServerStandIn("stubs/test/resources/policy.json");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getIntExtra("dalvilia.mcm.message", 0));
			}
		}, new IntentFilter("com.dalvilia.mcm.receiver"));
	}

	@After
	public void tearDown() {
		tmas.finish();
		server.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for at most five seconds. */
	private void await(BooleanSupplier condition) throws InterruptedException {
		// 50 rounds of idle plus a 100 ms sleep bound the wait to about five seconds. The final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private int initV7() {
		return tmas.init(activity, "user1", "company1", server.getURL());
	}

	/** Runs the GCM service on the next intent Android would have started it with. */
	private void runPushService() {
		// Started services queue in order. Intents for other services are skipped until the GCM
		// one, which is then built and started by hand. If none is queued, the loop ends on null
		// and the service gets a null intent.
		Intent intent = shadowOf(app).getNextStartedService();
		while (intent != null && !GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void initV7AppliesTheServerPolicy() throws Exception {
		assertEquals(0, initV7());
		JSONObject request = server.last("/tadminserver/getMobilePolicyList");
		assertEquals("user1", request.getString("id"));
		assertEquals("company1", request.getString("company"));
		assertEquals(0, tmas.startTMAS(activity));
		tmas.resumeTMAS(activity);
		idle();
		// The policy turns the GPS check (A011) on, and Robolectric's GPS provider is on.
		assertEquals(111, (int) codes.get(0));
		// checkStatus gives 11 for the same GPS check that broadcast 111.
		assertEquals(11, tmas.checkStatus());
		// The watermark text: policy text, user name, user id, then the date line.
		assertTrue(watermark.getText().startsWith("CONFIDENTIAL\nKim A\nuser1\n20"));
	}

	@Test
	public void initV7RefusesAServerClockThatDrifts() {
		// A 120 000 ms (two-minute) offset on the server's clock makes init return -109.
		server.setClockOffset(120000);
		assertEquals(-109, initV7());
	}

	@Test
	public void initV7MapsServerAndNetworkErrors() {
		// A refusal with 200 maps to -5002. With the server stopped, init gives -104, and a later
		// startTMAS gives -105.
		server.refuse(200);
		assertEquals(-5002, initV7());
		server.stop();
		assertEquals(-104, initV7());
		assertEquals(-105, tmas.startTMAS(activity));
	}

	@Test
	public void aWatermarkNumberThatIsNotANumberSkipsOnlyItsKey() throws Exception {
		TMASPolicy policy = new TMASPolicy();
		// A300 holds an empty string, and A308's text must still come through.
		policy.setPolicy(new JSONObject().put("A300", "").put("A308", "TOP SECRET"), false);
		assertEquals("TOP SECRET", policy.getWMText());
	}

	@Test
	public void deviceInfoWithoutPhonePermissionOrBluetooth() {
		// With no Bluetooth adapter and no phone permission, printDeviceInfo must still finish and
		// the DPI must still come out positive.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		TMASDeviceUtil util = new TMASDeviceUtil(app);
		util.printDeviceInfo();
		assertTrue(util.getScreenDpi() > 0);
	}

	@Test
	public void initV6RegistersAndAsksForPushAndDeviceAdmin() throws Exception {
		// With a sender id, init posts /registerApplication first and then starts the device-admin
		// request activity.
		assertEquals(0, tmas.init(activity, server.getURL(), "sender-1"));
		assertEquals("/registerApplication", server.paths().get(0));
		Intent adminRequest = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminRequest.getAction());

		// The REGISTRATION broadcast reaches the push service, which registers again with its id.
		idle();
		runPushService();
		await(() -> server.paths().size() == 2);
		// The second registration carries the non-empty pushRegId the push service obtained.
		assertFalse(server.last("/registerApplication").getString("pushRegId").isEmpty());
	}

	@Test
	public void initV6MapsARefusal() {
		server.refuse(105);
		// A server refusal with 105 comes back from v6 init as -108.
		assertEquals(-108, tmas.init(activity, server.getURL(), "sender-1"));
	}

	@Test
	public void initWithoutServerProtectsBySetProtect() {
		// Types 8 and 11 are chosen before init, and with a null URL no request reaches the
		// server.
		tmas.setProtect(8, true);
		tmas.setProtect(11, true);
		assertEquals(0, tmas.init(activity, null, null));
		assertTrue(server.paths().isEmpty());
		assertEquals(0, tmas.startTMAS(activity));
		idle();
		// Robolectric's device has mobile data connected: type 8, the lowest, is the one reported.
		assertEquals(List.of(108), codes);
		assertEquals(8, tmas.checkStatus());
		// Without a server there is no App Check, so no certification code.
		TMASCore core = new TMASCore();
		// A direct TMASCore init with a null server returns 0 but gives no certification code.
		assertEquals(0, core.init(activity, null, null, null, null, 7));
		assertEquals(null, core.getCertificationCode());
		core.finish();
	}

	@Test
	public void pauseThreadPausesProtectionWhenTheAppLeavesTheScreen() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is off at start, so no 111 arrives until it is turned on during the pause.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertEquals(0, initV7());
		tmas.startTMAS(activity);
		tmas.resumeTMAS(activity);
		tmas.pauseTMAS(activity);
		View root = watermarkRoot();
		// The pause takes effect asynchronously, so the test waits for the overlay root to become
		// GONE before changing GPS.
		await(() -> root.getVisibility() == View.GONE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		idle();
		// The provider change is not reported while paused. resumeTMAS lets the check run and
		// report 111.
		assertFalse(codes.contains(111));
		tmas.resumeTMAS(activity);
		idle();
		assertEquals(View.VISIBLE, root.getVisibility());
		assertTrue(codes.contains(111));
		// The GPS violation went to the server, as its log policy LP310 is on.
		assertEquals("A011", server.last("/tadminserver/putReportMobileEvent").getString("policyCode"));
		tmas.stopTMAS(activity);
		assertFalse(tmas.getDeviceUniqueKey(1).isEmpty());
	}

	private View watermarkRoot() {
		// Reads TMWService's private root view by reflection to check its visibility.
		return (View) org.robolectric.util.ReflectionHelpers.getField(watermark, "root");
	}

	@Test
	public void registeredApplicationPassesTheAppCheck() throws Exception {
		assertEquals(0, tmas.registerApplication(app, server.getURL(), "hash-token-1"));
		// applications maps package names to the registered JSON. The test edits that object below
		// to force a mismatch.
		JSONObject created = server.applications.get(app.getPackageName());
		assertEquals("hash-token-1", created.getString("hashKey"));
		// The hash covers the APK's bytes, its last short block too.
		Mac hmac = Mac.getInstance("HmacSHA256");
		hmac.init(new SecretKeySpec("hash-token-1".getBytes(), "HmacSHA256"));
		byte[] apk = Files.readAllBytes(Paths.get(app.getApplicationInfo().publicSourceDir));
		// The expected hashData is the HMAC-SHA256 of the whole APK under the registered token,
		// written as hex by DecToHex.
		assertEquals(TMAMAESCipher.DecToHex(hmac.doFinal(apk)), created.getString("hashData"));

		// TMASCore, which TMAS passes every call to, also hands out the certification code.
		TMASCore core = new TMASCore();
		assertEquals(0, core.init(activity, server.getURL(), "user1", "company1", null, 7));
		assertEquals(0, core.checkApp());
		// The certification code comes encrypted with TMASAESCipher and decrypts to 1001.
		assertEquals("1001", new TMASAESCipher().decryptWithKey(core.getCertificationCode()));
		assertEquals(0, initV7());
		assertEquals(0, tmas.checkApp());

		// An APK that changed since it was registered fails the check.
		created.put("hashData", "0000");
		assertEquals(-2002, tmas.checkApp());
	}

	@Test
	public void appCheckOfAnUnregisteredApplicationFails() {
		assertEquals(0, initV7());
		// Without registerApplication, the server has no entry for this package and checkApp gives
		// -2003.
		assertEquals(-2003, tmas.checkApp());
	}

	@Test
	public void eventReportsReachTheServer() throws Exception {
		assertEquals(0, initV7());
		// sendReport returns before the post, so await polls until /reportEvent arrives.
		TMASCore.sendReport(app, "UD");
		await(() -> server.last("/reportEvent") != null);
		assertEquals("UD", server.last("/reportEvent").getString("eventCode"));

		// A capture app that keeps running is reported once, however often the process check runs.
		ActivityManager.RunningAppProcessInfo capture = new ActivityManager.RunningAppProcessInfo();
		capture.processName = "com.geeksoft.screenshot";
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(capture));
		TMCM tmcm = new TMCM();
		tmcm.initProtect(app);
		tmcm.setProtect("PROCESS_CHECK", true);
		tmcm.start(app);
		tmcm.checkProtect();
		await(() -> "CA".equals(server.last("/reportEvent").optString("eventCode")));
		Thread.sleep(500);
		// After the CA report and 500 ms more, exactly two /reportEvent posts exist: UD and one
		// CA.
		assertEquals(2, server.paths().stream().filter("/reportEvent"::equals).count());
		tmcm.finalProtect();
	}

	private void push(String command) throws Exception {
		// A push message is JSON with a command number, command code, an extra argument and the
		// server time, encrypted by TMASAESCipher into Base64 text.
		String message = new JSONObject().put("commandNumber", 7).put("commandCode", command)
				.put("extra", "pw1234").put("serverTime", 1000).toString();
		pushPayload(new TMASAESCipher().encrtptWithKey(message.getBytes()));
	}

	private void pushPayload(String payload) {
		// The payload travels in the com.dalvilia.mdm.push.message extra of a RECEIVE broadcast
		// sent to this package. runPushService then handles it.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(app.getPackageName());
		intent.putExtra("com.dalvilia.mdm.push.message", payload);
		app.sendBroadcast(intent);
		idle();
		runPushService();
	}

	@Test
	public void pushCommandRunsThroughTheDeviceAdmin() throws Exception {
		assertEquals(0, tmas.init(activity, server.getURL(), null));
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// With TMASAdminDeviceManager active, LC succeeds: commandResult S, managementState E, and
		// the command number echoed back as text.
		shadowOf(dpm).setActiveAdmin(new ComponentName(app, TMASAdminDeviceManager.class));
		push("LC");
		await(() -> server.last("/notifyState") != null);
		JSONObject state = server.last("/notifyState");
		assertEquals("S", state.getString("commandResult"));
		assertEquals("7", state.getString("commandNumber"));
		assertEquals("E", state.getString("managementState"));
	}

	@Test
	public void pushCommandFailsWithoutDeviceAdminAndUnknownOnesAreIgnored() throws Exception {
		assertEquals(0, tmas.init(activity, server.getURL(), null));
		// A payload that does not decrypt is dropped; the push service's thread goes on.
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from the push thread are collected, so the test can assert that none
		// occurred.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		pushPayload("not a message of the server");
		push("XX");
		push("LN");
		await(() -> server.last("/notifyState") != null);
		JSONObject state = server.last("/notifyState");
		assertEquals("F", state.getString("commandResult"));
		assertEquals("D", state.getString("managementState"));
		// XX sends nothing, so LN without an active admin gives the single notifyState, reporting
		// F and D.
		assertEquals(1, server.paths().stream().filter("/notifyState"::equals).count());
		// The previous handler is put back before the final assert, so a failure leaves no test
		// handler installed.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertEquals(List.of(), crashes);
	}
}
