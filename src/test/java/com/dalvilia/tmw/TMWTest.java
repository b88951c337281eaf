/*
 * Robolectric tests drive TMW from a plain activity against a TMWService that TMWServiceHost puts
 * in place of a real bound service. Each test starts the watermark through startedWatermark, then
 * idles the main looper so the posted bind work runs. Overlays are found through the shadow of the
 * service's window manager, and the text and angle are read back from the service's getters.
 */
package com.dalvilia.tmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TMWTest {
	private Application app;
	private Activity activity;
	private TMWService service;
	private WindowManager windowManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.setupActivity(Activity.class);
		service = TMWServiceHost.install(app);
		// Overlays are read through this service's window manager, so overlays() sees the windows
		// the service adds.
		windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
	}

	private void idle() {
		// Runs the tasks queued on the main looper, which is where the bind result and overlay
		// setup are delivered in Robolectric.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> overlays() {
		List<View> overlays = new ArrayList<View>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
			// Keeping only TYPE_APPLICATION_OVERLAY windows leaves out other windows, such as the
			// activity's own, so a single watermark gives a count of 1.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				overlays.add(view);
			}
		}
		return overlays;
	}

	private TMW startedWatermark(boolean global) {
		TMW tmw = new TMW(activity);
		tmw.setPolicy(3, "CONFIDENTIAL");
		tmw.setPolicy(5, global);
		tmw.setPolicy(16, true);
		// startWatermark is expected to return 0 when it starts, and the looper must idle before
		// any overlay exists.
		assertEquals(0, tmw.startWatermark(activity));
		idle();
		return tmw;
	}

	@Test
	public void watermarkOverlayIsSecureWhileRunning() {
		TMW tmw = startedWatermark(false);
		assertTrue(tmw.isServiceRunning());
		assertEquals(1, overlays().size());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		// The service holds the text with a trailing newline.
		assertEquals("CONFIDENTIAL\n", service.getText());

		tmw.stopWatermark(activity);
		// The service was set up by TMWServiceHost rather than by Android, so nothing calls
		// onUnbind for it; the test does this itself before checking that the overlay is gone.
		service.onUnbind(null);
		assertFalse(tmw.isServiceRunning());
		assertTrue(overlays().isEmpty());
	}

	@Test
	public void overlayFollowsTheActivityUnlessGlobal() {
		TMW tmw = startedWatermark(false);
		View overlay = overlays().get(0);
		tmw.pause();
		// A watermark that is not global hides its overlay as GONE while the activity is paused
		// and shows it again on resume.
		assertEquals(View.GONE, overlay.getVisibility());
		tmw.resume();
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	@Test
	public void globalOverlayStaysWhenTheActivityPauses() {
		TMW global = startedWatermark(true);
		global.pause();
		assertEquals(View.VISIBLE, overlays().get(0).getVisibility());
	}

	@Test
	public void policiesSetWhileRunningReachTheService() {
		TMW tmw = startedWatermark(false);
		tmw.setPolicy(3, "SECRET");
		tmw.setPolicy(7, 30);
		// Policies set after the watermark has started take effect in the running service without
		// a restart.
		assertEquals("SECRET\n", service.getText());
		assertEquals(30, service.getTextAngle());
	}

	@Test
	public void rotationSwapsTheTextDrawable() {
		TMW tmw = startedWatermark(false);
		// The overlay is a ViewGroup whose first child is the ImageView that shows the text
		// drawable.
		ImageView text = (ImageView) ((android.view.ViewGroup) overlays().get(0)).getChildAt(0);
		Drawable portrait = text.getDrawable();
		Configuration landscape = new Configuration();
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		tmw.configurationChanged(landscape);
		// This is a reference comparison: a landscape configuration must make TMW build a new
		// drawable.
		assertTrue(portrait != text.getDrawable());
	}

	@Test
	public void getPolicyGivesBackWhatSetPolicyTook() {
		TMW tmw = new TMW(activity);
		tmw.setPolicy(9, 7);
		tmw.setPolicy(10, 3);
		tmw.setPolicy(0, 35);
		tmw.setPolicy(1, 600);
		assertEquals("7", tmw.getPolicy(9));
		assertEquals("3", tmw.getPolicy(10));
		assertEquals("35", tmw.getPolicy(0));
		// Policy 1 was set to 600 but reads back as "500".
		assertEquals("500", tmw.getPolicy(1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textDrawableKeepsItsColourAndTakesNoText() {
		TMWBitmapText text = new TMWBitmapText(app, new Point(400, 400), "CONFIDENTIAL", 0, Configuration.ORIENTATION_PORTRAIT);
		Bitmap bitmap = text.getBitmap();
		int coloured = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// The mask drops alpha, so opaque black 0xFF000000 gives 0 and is not counted;
				// only pixels with a nonzero RGB value are.
				coloured += (bitmap.getPixel(x, y) & 0xFFFFFF) != 0 ? 1 : 0;
			}
		}
		assertTrue(coloured > 0);
		text.setText(null);
		// Setting null text is read back as an empty string.
		assertEquals("", text.getText());
	}
}
