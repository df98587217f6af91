/*
 * Robolectric tests of the float-window feature: the offer HomeView shows at start, the overlay
 * permission check, starting FloatWindowService on boot and on home start, the icon that opens and
 * closes HomeViewFloat, and the app dialog inside HomeViewFloat. acceptOffer and runFloatService
 * are used in that order: the first starts HomeView and accepts the offer, the second takes the
 * service start the app recorded, runs the service by hand and returns the window it added.
 * Overlay permission is set through ShadowSettings before each offer, since that setting decides
 * whether the service is enabled and started at all.
 */
package com.norromex.xuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norromex.floatwindow.FloatConfig;
import com.norromex.floatwindow.FloatWindowService;
import com.norromex.utility.UpdateConfig;
import com.norromex.utility.update.UpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatTest {
	/**
	 * Set again for each test in setUp; its shadow records every service and activity start the
	 * tests read back.
	 */
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts HomeView from the launcher, checks by its title that the latest dialog is the
	 * float-window offer, and presses its positive button.
	 */
	private void acceptOffer() {
		HomeView home = TestSupport.startHome();
		assertEquals("悬浮窗", shadowOf(TestSupport.latestDialog()).getTitle().toString());
		TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so that callers see its permission
		// request or service start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the app asked for; its icon view, or null when it shows none. */
	private View runFloatService() {
		// getNextStartedService removes the intent from the shadow's queue, so each recorded start
		// is read once; a later call returns the next start or null.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), start.getComponent().getClassName());
		// create() runs only onCreate, so onStartCommand is called with the same intent and start
		// id 1, as the system would.
		FloatWindowService service = Robolectric.buildService(FloatWindowService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		View decor = null;
		ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		// Keeps the last view the service added to the window manager; with no window, decor stays
		// null.
		for (View view : windows.getViews()) {
			decor = view;
		}
		return decor;
	}

	@Test
	public void acceptedOfferPutsTheIconOverOtherApps() {
		ShadowSettings.setCanDrawOverlays(true);
		acceptOffer();
		assertTrue(FloatWindowService.isEnabled(app));
		assertTrue(runFloatService() != null);

		// Clears the dialog record, so the null check below shows that the second start offers
		// nothing rather than finding the first offer.
		ShadowDialog.reset();
		TestSupport.startHome();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutPermissionItAsksForItAndShowsNoIcon() {
		ShadowSettings.setCanDrawOverlays(false);
		acceptOffer();
		// Without the permission, accepting opens the system screen for overlay permission
		// instead, the service stays disabled and no service start is recorded.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
		assertFalse(FloatWindowService.isEnabled(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void bootAndHomeStartTheServiceWhileTheWindowIsOn() {
		// Before any offer is accepted, the boot broadcast starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		ShadowSettings.setCanDrawOverlays(true);
		acceptOffer();
		// Drops the start recorded by acceptOffer, so the next read sees only the start caused by
		// the boot broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		TestSupport.startHome();
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void iconOpensAndClosesTheFloatHome() {
		ShadowSettings.setCanDrawOverlays(true);
		acceptOffer();
		View icon = runFloatService();
		icon.performClick();
		// The click only records the start; the test builds HomeViewFloat itself from that intent.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeViewFloat.class.getName(), open.getComponent().getClassName());

		HomeViewFloat home = TestSupport.start(HomeViewFloat.class, open);
		assertEquals(7, home.fontListFragment.adapter.getCount());
		assertTrue(home.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
		EditText editor = (EditText) home.findViewById(R.id.font_search_text);
		editor.setText("浮");
		// Advances the looper clock 500 ms so delayed work runs; one typed character must then
		// carry exactly one ImageSpan.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, editor.getText().getSpans(0, 1, ImageSpan.class).length);

		// The soft keyboard comes up, then goes down again.
		View root = home.rootLayout;
		int height = root.getHeight();
		// Halving the root's height stands for the keyboard taking the lower half; listeners only
		// run because the global layout is dispatched by hand.
		root.layout(0, 0, root.getWidth(), root.getRootView().getHeight() / 2);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(0, root.getPaddingBottom());
		// The icon is the same view runFloatService returned, so the activity's layout change
		// reaches the service's window.
		assertEquals(View.GONE, icon.getVisibility());
		root.layout(0, 0, root.getWidth(), height);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		// Back at full height, the padding returns to basePaddingBottom and the icon shows again.
		assertEquals(home.basePaddingBottom, root.getPaddingBottom());
		assertEquals(View.VISIBLE, icon.getVisibility());

		home.findViewById(R.id.button_search).performClick();
		assertTrue(home.panelOpen);

		// A second click on the icon finishes the open HomeViewFloat instead of starting another.
		icon.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void offeredAppDialogShowsTheTypeAndDownloadsIt() throws Exception {
		ActivityController<HomeViewFloat> controller = TestSupport.launch(HomeViewFloat.class, new Intent());
		HomeViewFloat home = controller.get();
		// The dialog is built after background work, so the test polls the looper until
		// home.dialog is set.
		TestSupport.waitFor(() -> home.dialog != null);
		TextView title = (TextView) home.dialog.findViewById(R.id.title_bar);
		assertEquals("炫字", title.getText().toString());
		assertEquals(R.drawable.green_title, shadowOf(title.getBackground()).getCreatedFromResId());
		// The download address is the server URL plus the name plus ".apk"; a name it does not
		// know gives null.
		assertEquals(UpdateConfig.getServerUrl() + "xuan.apk", FloatConfig.getDownloadUrl("xuan"));
		assertNull(FloatConfig.getDownloadUrl("unknown"));

		// Pressing update starts UpdateService with the app name and that URL as extras and clears
		// home.dialog.
		home.dialog.findViewById(R.id.button_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals("炫字", update.getStringExtra("appName"));
		assertEquals(UpdateConfig.getServerUrl() + "xuan.apk", update.getStringExtra("url"));
		assertNull(home.dialog);

		// Pausing and resuming shows the dialog again; cancel clears it as update did.
		controller.pause().resume();
		TestSupport.waitFor(() -> home.dialog != null);
		home.dialog.findViewById(R.id.button_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(home.dialog);
	}
}
