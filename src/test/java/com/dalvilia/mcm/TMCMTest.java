/*
 * Robolectric tests of TMCM's device checks. Each test enables one protection by name, starts TMCM
 * and reads the codes that arrive in com.dalvilia.mcm.receiver broadcasts. Shadows set the state
 * each check looks at: adapters, location providers, networks, displays, secure settings, running
 * processes and tasks. The main looper is then idled so queued broadcasts are delivered. Checks
 * that scan real processes poll with a deadline instead of idling once. tearDown stops TMCM and
 * kills any helper process.
 */
package com.dalvilia.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.display.DisplayManager;
import android.nfc.NfcAdapter;
import android.view.Display;
import android.view.WindowManager;

import com.dalvilia.mcm.util.TMCMPkgLicenseUtil;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMCMTest {
	private Application app;
	/**
	 * Codes in arrival order. Tests compare the whole list, so an extra or missing broadcast fails
	 * them.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	/**
	 * Package names from the same broadcasts, index for index with codes, and null when a
	 * broadcast carries none.
	 */
	private final List<String> packages = new ArrayList<String>();
	private Process fakeApp = null;
	private BroadcastReceiver receiver;
	/**
	 * JUnit makes one instance per test, so each test gets its own TMCM.
	 */
	private TMCM tmcm = new TMCM();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getIntExtra("dalvilia.mcm.message", 0));
				packages.add(intent.getStringExtra("dalvilia.mcm.packageName"));
			}
		};
		app.registerReceiver(receiver, new IntentFilter("com.dalvilia.mcm.receiver"));
	}

	@After
	public void tearDown() {
		// Runs after failed tests too, so TMCM is always stopped before the next test sets up.
		tmcm.finalProtect();
		if (fakeApp != null) {
			fakeApp.destroy();
		}
	}

	/** Runs a process under the given name, as ps lists an app's process. */
	private void runProcessNamed(String name) throws Exception {
		// A copy of sleep named after a package gives a real process listed under that name. The
		// 30-second argument keeps it alive longer than any wait here.
		Path exe = Files.createTempDirectory("proc").resolve(name);
		Files.copy(Paths.get("/bin/sleep"), exe);
		exe.toFile().setExecutable(true);
		fakeApp = new ProcessBuilder(exe.toString(), "30").start();
	}

	/** Idles the main looper until a broadcast arrived or the time is up. */
	private List<Integer> await(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Idles before each check so broadcasts posted by background threads get delivered. It
		// returns once any code has arrived or the deadline has passed, so a check that reports
		// nothing uses the whole wait.
		while (idle().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		return codes;
	}

	private List<Integer> idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return codes;
	}

	private void startWith(String name) {
		// The three calls must come in this order. Asserting their returns of 1, 2 and 3 stops a
		// test at the step that failed.
		assertEquals(1, tmcm.initProtect(app));
		assertEquals(2, tmcm.setProtect(name, true));
		assertEquals(3, tmcm.start(app));
	}

	@Test
	public void lifecycleReportsStatesAndViolations() {
		startWith("HDMI");
		tmcm.checkProtect();
		assertEquals(0, tmcm.checkStatus());
		// Sent sticky, so a receiver registered after the broadcast still gets the plugged state.
		app.sendStickyBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
		idle();
		assertEquals(3, tmcm.checkStatus());
		tmcm.pause();
		tmcm.resume(app);
		tmcm.checkProtect();
		tmcm.stop();
		assertEquals(List.of(150, 103, 103), idle());
		tmcm.finalProtect();
		assertEquals(0, tmcm.checkStatus());
	}

	@Test
	public void emulatorIsReportedOnStart() {
		// Only the model is changed. The EMULATOR check reports 102 from start, with no broadcast
		// needed.
		ShadowBuild.setModel("BlueStacks");
		startWith("EMULATOR");
		assertEquals(List.of(102), idle());
	}

	@Test
	public void bluetoothOnIsReported() {
		// The adapter is already on before start, so 106 comes without any change event.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		startWith("BLUETOOTH");
		assertEquals(List.of(106), idle());
	}

	@Test
	public void gpsProviderIsReportedWhenTurnedOn() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is off at start, so nothing is reported then. Turning it on and sending
		// PROVIDERS_CHANGED gives exactly one 111.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startWith("GPS");
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertEquals(List.of(111), idle());
	}

	@Test
	public void usbDebuggingIsCreatedByItsName() {
		// Setting adb_enabled to 1 before start is enough for the check, named USBDEBUGING as
		// written, to report 116.
		Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);
		startWith("USBDEBUGING");
		assertEquals(List.of(116), idle());
	}

	@Test
	public void remoteSupportPausesAndResumesProtection() {
		startWith("HDMI");
		app.sendBroadcast(new Intent("com.ahranta.android.arc.ACTION_MOBILE_HELPER_START_REMOTE_CONTROL"));
		idle();
		app.sendStickyBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
		// While remote support runs, the HDMI plug broadcast yields no code. After the end
		// broadcast, the plugged state is reported as 103.
		assertTrue(idle().isEmpty());
		app.sendBroadcast(new Intent("com.ahranta.android.arc.ACTION_MOBILE_HELPER_END_REMOTE_CONTROL"));
		assertEquals(List.of(103), idle());
	}

	@Test
	public void timeLimitAndUniqueKey() {
		tmcm.initProtect(app);
		assertEquals("Not Limit", tmcm.getTimeLimit());
		assertFalse(tmcm.isTimeOut());
	}

	@Test
	public void miracastPresentationDisplayIsReported() {
		startWith("MIRACAST");
		// A Wi-Fi display that can show presentations, as a Miracast sink is listed.
		int id = ShadowDisplayManager.addDisplay("w800dp-h600dp", Display.TYPE_WIFI);
		DisplayManager dm = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
		// The flag is set after addDisplay. Idling then yields 104.
		shadowOf(dm.getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);
		assertEquals(List.of(104), idle());
	}

	@Test
	public void usbConnectionIsReported() {
		startWith("USB");
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
		assertEquals(List.of(105), idle());
	}

	@Test
	public void nfcAdapterOnIsReported() {
		// NfcAdapter.getDefaultAdapter gives null on a device without the NFC feature, so the
		// feature is declared first.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		startWith("NFC");
		assertEquals(List.of(107), idle());
	}

	@Test
	public void mobileDataAndTetheringAreReported() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		startWith("DATANET");
		assertEquals(List.of(108), idle());
		// finalProtect and the cleared list reset both sides, so the second start reports only the
		// tethering code.
		tmcm.finalProtect();
		codes.clear();
		startWith("TETHERING");
		// Tethering shows up as a connected TYPE_MOBILE_DUN network. The CONNECTIVITY_ACTION
		// broadcast makes the check look again.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE_DUN, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(List.of(109), idle());
	}

	@Test
	public void wifiIsReportedUnlessTheAccessPointIsAllowed() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected before start and no access point is allowed, so the connectivity
		// broadcast leads to 110.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		startWith("WIFI");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(List.of(110), idle());
	}

	@Test
	public void captureAppProcessIsReported() {
		ActivityManager.RunningAppProcessInfo capture = new ActivityManager.RunningAppProcessInfo();
		capture.processName = "com.geeksoft.screenshot";
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(capture));
		startWith("PROCESS_CHECK");
		assertEquals(List.of(112), idle());
	}

	@Test
	public void remoteControlAppIsReported() throws Exception {
		// The process must already run at start, and await allows five seconds because the check
		// scans real processes.
		runProcessNamed("com.mymobiler");
		startWith("REMOTE_CHECK");
		assertEquals(List.of(113), await(5000));
	}

	@Test
	public void captureKeyProtectionSecuresTheActivity() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		assertEquals(1, tmcm.initProtect(activity));
		tmcm.setProtect("CAPTURE_KEY", true);
		tmcm.start(activity);
		// CAPTURE_KEY is checked through FLAG_SECURE on the activity's window, the platform flag
		// that keeps the window out of screenshots.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
	}

	/** An app that TMCM checks for remote-support apps before it counts as in the background. */
	public static class ListedAppActivity extends Activity {
		@Override
		public String getPackageName() {
			return "com.dalvilia.mcm.sample";
		}
	}

	@Test
	public void listedAppStaysInTheForegroundWhenNoRemoteSupportAppRuns() {
		Activity activity = Robolectric.setupActivity(ListedAppActivity.class);
		tmcm.initProtect(activity);
		// Background mode is off here, and FLAG_SECURE must still be set while no remote-support
		// app runs.
		tmcm.setBackGround(false);
		tmcm.setProtect("CAPTURE_KEY", true);
		tmcm.start(activity);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
	}

	/** A media store that holds one image, the newest. */
	public static class MediaStoreImages extends ContentProvider {
		/**
		 * The last image passed to add. query reports only this one file.
		 */
		private File image;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's column names but fills them by position with name,
			// path and modification time in seconds, so the caller must ask for those three in
			// that order.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { image.getName(), image.getPath(), image.lastModified() / 1000 });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

		/** Adds the image and tells the content observers, as the system does for a new picture. */
		void add(File newest) {
			image = newest;
			// notifyChange on the images URI wakes any content observer registered on it, as a new
			// picture would.
			getContext().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		}
	}

	@Test
	public void screenshotDetectorOverwritesOnlyNewScreenshots() throws Exception {
		ShadowBuild.setModel("LGM-G600");
		tmcm.initProtect(app);
		tmcm.setBackGround(true);
		tmcm.setProtect("CAPTURE_KEY", true);
		Path dir = Files.createTempDirectory("dcim");
		File old = Files.write(dir.resolve("Screenshot_old.png"), "image".getBytes()).toFile();
		// The old screenshot is dated 86 400 000 ms, one day, back and exists before start, so it
		// must be left alone.
		old.setLastModified(System.currentTimeMillis() - 86400000L);
		tmcm.start(app);
		File photo = Files.write(dir.resolve("photo.png"), "image".getBytes()).toFile();
		File shot = Files.write(dir.resolve("Screenshot_new.png"), "image".getBytes()).toFile();
		MediaStoreImages mediaStore = Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
		// Each add notifies the observers once, with that file as the newest image.
		for (File image : List.of(old, photo, shot)) {
			mediaStore.add(image);
		}
		// All three files start with 5 bytes. The old screenshot and the plain photo keep them,
		// and only the new screenshot is rewritten larger.
		assertEquals(5, old.length());
		assertEquals(5, photo.length());
		assertTrue(shot.length() > 5);
	}

	@Test
	public void screenRecorderIsReportedWithItsPackage() throws Exception {
		runProcessNamed("com.rec.screen");
		startWith("RECORD_CHECK");
		assertEquals(List.of(115), await(5000));
		// The package name arrives in the same broadcast as code 115.
		assertEquals("com.rec.screen", packages.get(0));
	}

	@Test
	public void uniqueKeysNeedThePhonePermission() {
		tmcm.initProtect(app);
		// Without READ_PHONE_STATE, the key call returns this message text instead of a key.
		assertEquals("READ_PHONE_STATE PERMISSION NOT GRANTED", tmcm.getUniqueKey(1));
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), tmcm.getUniqueKey(1));
		// Type 2 is checked only for being the same across calls, not against a value.
		assertEquals(tmcm.getUniqueKey(2), tmcm.getUniqueKey(2));
	}

	@Test
	public void topActivityClassNameComesFromTheRunningTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// getTopActivityClassName reports the top activity of the task the shadow lists.
		task.topActivity = new ComponentName(app, "com.dalvilia.sdkhost.MainActivity");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		tmcm.initProtect(app);
		assertEquals("com.dalvilia.sdkhost.MainActivity", tmcm.getTopActivityClassName());
	}

	@Test
	public void packageLicenseIsOnlyForTheRegisteredPackage() {
		// The Robolectric app's package does not get the license.
		assertFalse(new TMCMPkgLicenseUtil(app).getPkgLicense());
	}

	@Test
	public void microphoneCheckIsQuietWhileTheMicrophoneIsFree() throws Exception {
		// Volume zeroing is set before start. While the microphone is free, nothing is broadcast
		// within 1.5 seconds.
		tmcm.setAudioVolumeZero(true);
		startWith("AUDIO_RECORD_CHECK");
		assertTrue(await(1500).isEmpty());
	}
}
