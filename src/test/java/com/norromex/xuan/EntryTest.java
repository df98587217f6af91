/*
 * Robolectric tests of entering from WeChat. The entry activity forwards its extras to the home
 * screen chosen by the half-screen setting. The half-screen home selects and sends a pack, and
 * closes in three ways. Settings open help and run an update check.
 */
package com.norromex.xuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norromex.xuan.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

	/**
	 * The intent WeChat sends to the entry activity, with command type 3.
	 */
	private Intent fromWeChat() {
		return new Intent().setClassName("com.norromex.xuan", "com.norromex.xuan.wxapi.WXEntryActivity")
				.putExtra("_wxapi_command_type", 3);
	}

	/**
	 * Starts the entry activity and checks that it finishes at once and passes on fromWeixin and
	 * the command type; returns the intent it started.
	 */
	private Intent entryLaunches() {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat()).setup().get();
		assertTrue(entry.isFinishing());
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("fromWeixin", false));
		assertEquals(3, next.getIntExtra("_wxapi_command_type", 0));
		return next;
	}

	@Test
	public void weChatEntryOpensTheHomeScreenChosenInSettings() {
		// With the default setting the entry opens HomeView; one click on the half-screen checkbox
		// switches it to HomeViewFromWeixin.
		assertEquals(HomeView.class.getName(), entryLaunches().getComponent().getClassName());

		SettingsActivity settings = TestSupport.start(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.half_screen).performClick();
		assertEquals(HomeViewFromWeixin.class.getName(), entryLaunches().getComponent().getClassName());
	}

	@Test
	public void halfScreenHomeWorksAndFinishesBackToWeChat() {
		// Keeps the forwarded extras but aims the intent at the half-screen home.
		Intent intent = entryLaunches().setClass(RuntimeEnvironment.getApplication(), HomeViewFromWeixin.class);
		HomeViewFromWeixin home = TestSupport.start(HomeViewFromWeixin.class, intent);
		// The half-screen list holds seven packs, fewer than the nine DownloadTest waits for on
		// HomeView.
		assertEquals(7, home.fontListFragment.adapter.getCount());
		// The theme must be translucent, with close shown and settings hidden.
		assertTrue(home.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_close).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.button_settings).getVisibility());

		AppDelegate.getInstance().restoreItem("jiaoyin");
		// Row 1 is jiaoyin, unlocked first so that tapping it selects it.
		home.fontListFragment.adapter.getView(1, null, null).performClick();
		assertEquals("jiaoyin", home.gifFragment.template.folder);
		((TextView) home.findViewById(R.id.input_text)).setText("好");
		home.findViewById(R.id.button_input).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
		// Sending finishes the half-screen home.
		assertTrue(home.isFinishing());

		// Tapping the background view or the close button also finishes it.
		HomeViewFromWeixin again = TestSupport.start(HomeViewFromWeixin.class, intent);
		again.findViewById(R.id.main).performClick();
		assertTrue(again.isFinishing());
		HomeViewFromWeixin third = TestSupport.start(HomeViewFromWeixin.class, intent);
		third.findViewById(R.id.button_close).performClick();
		assertTrue(third.isFinishing());
	}

	@Test
	public void settingsOpenHelpAndCheckForUpdates() throws Exception {
		HomeView home = TestSupport.startHome();
		home.findViewById(R.id.button_settings).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

		SettingsActivity settings = TestSupport.start(SettingsActivity.class, opened);
		settings.findViewById(R.id.button_help).performClick();
		Intent help = shadowOf(settings).getNextStartedActivity();
		HelpActivity helpActivity = TestSupport.start(HelpActivity.class, help);
		helpActivity.findViewById(R.id.button_close).performClick();
		assertTrue(helpActivity.isFinishing());

		// The check goes to the update server; the test waits for the dialog titled 发现新版本.
		settings.findViewById(R.id.button_check_update).performClick();
		TestSupport.waitFor(() -> TestSupport.latestDialog() != null && TestSupport.latestDialog().isShowing());
		TestSupport.waitFor(() -> "发现新版本".equals(shadowOf(TestSupport.latestDialog()).getTitle().toString()));
	}
}
