package com.dalvilia.mcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMCMTest {
	private Application app;
	private final List<Integer> codes = new ArrayList<Integer>();
	private BroadcastReceiver receiver;
	private TMCM tmcm = new TMCM();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getIntExtra("dalvilia.mcm.message", 0));
			}
		};
		app.registerReceiver(receiver, new IntentFilter("com.dalvilia.mcm.receiver"));
	}

	@After
	public void tearDown() {
		tmcm.finalProtect();
	}

	private List<Integer> idle() {
		shadowOf(Looper.getMainLooper()).idle();
		return codes;
	}

	private void startWith(String name) {
		assertEquals(1, tmcm.initProtect(app));
		assertEquals(2, tmcm.setProtect(name, true));
		assertEquals(3, tmcm.start(app));
	}

	@Test
	public void lifecycleReportsStatesAndViolations() {
		startWith("HDMI");
		tmcm.checkProtect();
		assertEquals(0, tmcm.checkStatus());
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
		ShadowBuild.setModel("BlueStacks");
		startWith("EMULATOR");
		assertEquals(List.of(102), idle());
	}

	@Test
	public void bluetoothOnIsReported() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		startWith("BLUETOOTH");
		assertEquals(List.of(106), idle());
	}

	@Test
	public void gpsProviderIsReportedWhenTurnedOn() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startWith("GPS");
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		assertEquals(List.of(111), idle());
	}

	@Test
	public void usbDebuggingIsCreatedByItsName() {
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
}
