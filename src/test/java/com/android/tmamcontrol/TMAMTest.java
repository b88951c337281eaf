/*
 * Robolectric tests of the TMAM protection calls, run against an AdminServerStandIn server that
 * serves the policy file and a product key. Each test starts with PRODUCT_TYPE set to 1 and the
 * static TMAS domain cleared. The app's source dir points at the built resources archive, so the
 * app hash has a file to read. The tests check the codes from init and from the app and data
 * comparisons, the chain in which each check's modify data is the key for the next, the event log
 * upload and the device-check broadcast.
 */
package com.android.tmamcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.android.tmamcontrol.ap.TMAMAppModify;
import com.android.tmamcontrol.ap.TMAMDataModify;
import com.android.tmamcontrol.ap.TMAMDataModifyKoskom;
import com.android.tmamcontrol.ap.TMAMTempModify;
import com.android.tmamcontrol.ap.TMAMVerifyReflash;
import com.android.tmamcontrol.common.TMAMAESCipher;
import com.android.tmamcontrol.common.TMAMData;
import com.android.tmamcontrol.log.TMAMLogInsert;
import com.android.tmamcontrol.reg.TMAMStart;
import com.dalvilia.adminserver.AdminServerStandIn;
import com.dalvilia.tmas.TMAS;
import com.dalvilia.tmas.common.TMASData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMAMTest {
	private Application app;
	private AdminServerStandIn server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The app check hashes the file at publicSourceDir, so this must name an archive that
		// exists.
		app.getApplicationInfo().publicSourceDir = "target/resources.ap_";
		// TMASData fields are static and outlive a test, so a domain set by an earlier test is
		// cleared here.
		TMASData.mStrDomainURL = null;
		TMAMData.PRODUCT_TYPE = 1;
		server = new AdminServerStandIn("stubs/test/resources/policy.json");
		server.setProductKey("PK-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The standalone product, set up as initProtect does before it reads Setting.dat. */
	private void standalone() {
		// The init string is the server URL and the product key joined by "||". 0 means it
		// succeeded.
		assertEquals(0, TMAMData.initMAMData(app, server.getURL() + "||PK-1"));
	}

	@Test
	public void standaloneInitStopsWithoutTheVendorSettings() {
		TMAMDeviceControl control = new TMAMDeviceControl();
		assertEquals(212, control.initProtect(app, server.getURL() + "||PK-1", "jsp"));
		assertEquals(100, control.checkAppModify());
	}

	@Test
	public void standaloneAppCheckComparesWithTheRegisteredHash() {
		// Registering first gives the server a hash entry for this package under the key
		// app-key-1, which SetProduct hands back afterwards.
		assertEquals(0, new TMAS().registerApplication(app, server.getURL(), "app-key-1"));
		TMAMData.PRODUCT_TYPE = 1;
		standalone();
		TMAMStart start = new TMAMStart();
		assertEquals(0, start.SetProduct(app));
		// The result is split on "||". Field 0 becomes the first compare argument, and field 1
		// must equal the registered key.
		String[] policy = start.getResult().split("\\|\\|");
		assertEquals("app-key-1", policy[1]);

		TMAMAppModify appModify = new TMAMAppModify();
		assertEquals(0, appModify.TAppCompare(app, policy[0].getBytes(), policy[1].getBytes()));
		assertEquals(36, appModify.getModifyData().length());
		// A wrong key gives 202, the same code SetProduct gives below once the server's product
		// key changes.
		assertEquals(202, appModify.TAppCompare(app, policy[0].getBytes(), "other-key".getBytes()));

		// With the server now holding PK-2 while the init string still names PK-1, SetProduct
		// fails with 202.
		server.setProductKey("PK-2");
		assertEquals(202, new TMAMStart().SetProduct(app));
	}

	@Test
	public void dataChecksAndTheModifyDataChain() throws Exception {
		standalone();
		// The data checks need external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = Files.createTempDirectory("data").toFile();
		File file = new File(folder, "a.txt");
		Files.write(file.toPath(), "first".getBytes());
		// A second file without the .txt extension sits in the folder that the .txt check walks.
		Files.write(new File(folder, "README").toPath(), "no extension".getBytes());

		TMAMTempModify pass = new TMAMTempModify();
		assertEquals(0, pass.TModifyPass(app, "1", null));
		// Each check's modify data becomes the key argument of the next check, so these calls must
		// run in this order.
		String key = pass.getModifyData();

		TMAMDataModify data = new TMAMDataModify();
		assertEquals(0, data.TDataCompare(app, folder.getPath(), ".txt", key));
		key = data.getModifyData();
		// The same checker on the same folder finds it unchanged.
		assertEquals(0, data.TDataCompare(app, folder.getPath(), ".txt", key));
		key = data.getModifyData();
		// The same folder with other content no longer matches.
		Files.write(file.toPath(), "changed".getBytes());
		assertEquals(202, data.TDataCompare(app, folder.getPath(), ".txt", key));

		// The expected value is the SHA-256 of the new content as hex, made with the same DecToHex
		// that TMAM provides.
		String sha = TMAMAESCipher.DecToHex(MessageDigest.getInstance("SHA-256").digest("changed".getBytes()));
		TMAMDataModifyKoskom koscom = new TMAMDataModifyKoskom();
		assertEquals(0, koscom.TDataCompare(app, folder.getPath(), "a.txt", sha, key));
		key = koscom.getModifyData();
		// A hash of "00" does not match the file's content, so a fresh checker gives 202.
		assertEquals(202, new TMAMDataModifyKoskom().TDataCompare(app, folder.getPath(), "a.txt", "00", key));

		TMAMVerifyReflash verify = new TMAMVerifyReflash();
		assertEquals(0, verify.verifyReflash(app, key));
		// A second verify with the same key gives 215, so a key passes verification only once
		// here.
		assertEquals(215, new TMAMVerifyReflash().verifyReflash(app, key));
	}

	@Test
	public void eventLogAndFolderHashData() throws Exception {
		standalone();
		TMAMLogInsert.setContext(app);
		TMAMLogInsert.setData(4, null, null, null, null, 0);
		// The log is sent in the background, so the test polls for up to 50 × 100 ms, about five
		// seconds, until /eventinfo has arrived.
		for (int i = 0; i < 50 && server.last("/eventinfo") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("4", server.last("/eventinfo").getString("EventCode"));

		TMAMDeviceControl control = new TMAMDeviceControl();
		File folder = Files.createTempDirectory("folder").toFile();
		// An empty folder gives 303. Once one .jpg file is written, the same call gives 0.
		assertEquals(303, control.insertFolderHashData(app, "prod", folder.getPath(), null, "SHA256", "1", "ab"));
		Files.write(new File(folder, "b.jpg").toPath(), new byte[] { 1 });
		assertEquals(0, control.insertFolderHashData(app, "prod", folder.getPath(), null, "SHA256", "1", "ab"));
	}

	@Test
	public void deviceCheckBroadcastAndNetworkMode() throws Exception {
		List<Integer> messages = new ArrayList<Integer>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// MESSAGE carries each device-check broadcast's code. 0 is recorded when the extra
				// is missing.
				messages.add(intent.getIntExtra("MESSAGE", 0));
			}
		}, new IntentFilter("com.android.tmamcp"));
		TMAMDeviceControl control = new TMAMDeviceControl();
		assertEquals(0, control.initProtectMAS(app, server.getURL(), "key"));
		control.checkProtect();
		// Idling the main looper delivers the broadcast that checkProtect queued, before the list
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(-1), messages);
		// Robolectric's device is on mobile data.
		assertEquals(202, control.isNetworkMode());
		assertEquals(213, control.setProtectPolicy(103, true, null));
	}
}
