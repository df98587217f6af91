/*
 * Tests of gold unlocking locked font packs in HomeView: buying the "qiqiu" pack at 200 gold, one
 * coin short and exactly enough, AppDelegate.onCreate moving gold and purchases out of the older
 * "MONEY_INFO" preferences, the offer-wall score broadcast, limited-free packs and the price label
 * settings. Balances are set and read through OfferWall, settings through the AppSettings.PREFS
 * preferences, and unlocks through AppDelegate.isUnlocked.
 */
package com.norromex.xuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norromex.utility.AppSettings;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.XuanStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.OfferWall;

@RunWith(RobolectricTestRunner.class)
public class GoldTest {
	Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The app's settings file; the tests write to it with commit(), so each change is stored
	 * before the next step reads it.
	 */
	private SharedPreferences settings() {
		return app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * With download_mode at 2, tapping the locked row must show a dialog whose message names the
	 * pack, the 200 price and the current balance; the test then confirms and idles the looper.
	 */
	private void tapLockedPackAndConfirm(HomeView home) {
		settings().edit().putInt("download_mode", 2).commit();
		TestSupport.row(home, "qiqiu").performClick();
		String message = shadowOf(TestSupport.latestDialog()).getMessage().toString();
		assertTrue(message, message.contains("气球字体") && message.contains("200")
				&& message.contains("" + OfferWall.getBalance(app)));
		TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void goldUnlocksALockedPackForGood() {
		// 300 gold minus the 200 price leaves the 100 checked below.
		OfferWall.award(app, 300);
		HomeView home = TestSupport.startHome();
		assertEquals(View.VISIBLE, TestSupport.row(home, "qiqiu").findViewById(R.id.price_layout).getVisibility());
		tapLockedPackAndConfirm(home);

		assertEquals(100, OfferWall.getBalance(app));
		// Buying also puts the pack into the GIF fragment as its template.
		assertEquals("qiqiu", home.gifFragment.template.folder);
		assertEquals(View.GONE, TestSupport.row(home, "qiqiu").findViewById(R.id.price_layout).getVisibility());
		assertEquals("金币：100", ((TextView) home.findViewById(R.id.balance_text)).getText().toString());

		home.finish();
		// Freeing the storage singleton makes the next HomeView load again, so the unlock has to
		// come from stored state, not from memory.
		XuanStorage.freeInstance();
		HomeView again = TestSupport.startHome();
		assertTrue(AppDelegate.isUnlocked("qiqiu"));
		// Unlocked packs are listed first.
		assertEquals("qiqiu", ((FontPack) again.fontListFragment.adapter.fonts.get(0)).folder);
	}

	@Test
	public void shortOfGoldNothingIsSpentOrUnlocked() {
		// 199 is one coin short: the toast names the gap of 1, and neither balance nor unlocks
		// change.
		OfferWall.award(app, 199);
		HomeView home = TestSupport.startHome();
		tapLockedPackAndConfirm(home);
		assertEquals("金币不足，还差1金币", TestSupport.latestToast());
		assertEquals(199, OfferWall.getBalance(app));
		assertFalse(AppDelegate.isUnlocked("qiqiu"));
	}

	@Test
	public void goldAtExactlyThePriceIsEnough() {
		// A balance equal to the price is enough and leaves 0.
		OfferWall.award(app, 200);
		HomeView home = TestSupport.startHome();
		tapLockedPackAndConfirm(home);
		assertEquals(0, OfferWall.getBalance(app));
		assertTrue(AppDelegate.isUnlocked("qiqiu"));
	}

	@Test
	public void startMovesLegacyGoldAndPurchases() {
		SharedPreferences legacy = app.getSharedPreferences("MONEY_INFO", Context.MODE_PRIVATE);
		// The older file holds 500 gold and two purchase flags; onCreate moves the gold, sets the
		// old count to 0 and unlocks only the pack whose flag is true.
		legacy.edit().putInt("gold", 500).putBoolean("kapian", true).putBoolean("tutu", false).commit();
		((AppDelegate) app).onCreate();
		assertEquals(500, OfferWall.getBalance(app));
		assertEquals(0, legacy.getInt("gold", -1));
		assertTrue(AppDelegate.isUnlocked("kapian"));
		assertFalse(AppDelegate.isUnlocked("tutu"));

		// 1000 or more is not taken as legacy gold.
		legacy.edit().putInt("gold", 1000).commit();
		((AppDelegate) app).onCreate();
		// The balance is still 500, so the second onCreate added none of the 1000.
		assertEquals(500, OfferWall.getBalance(app));
	}

	@Test
	public void offerWallScoreIsToldAndShown() {
		// Home is started before the award, so the balance text below can only come from handling
		// the broadcast.
		HomeView home = TestSupport.startHome();
		OfferWall.award(app, 50);
		// The broadcast's number is a string extra; the toast joins the app_name extra with it.
		app.sendBroadcast(new Intent("com.norromex.xuan.action.add_score.success")
				.putExtra("name", "金币").putExtra("number", "50").putExtra("app_name", "某应用"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("某应用成功激活,赠送50金币", TestSupport.latestToast());
		assertEquals("金币：50", ((TextView) home.findViewById(R.id.balance_text)).getText().toString());
	}

	@Test
	public void limitedFreePackIsFreeAndStaysUnlockedOnceUsed() {
		// A pack listed in limited_free counts as unlocked and its price label shows the
		// limited-free text.
		settings().edit().putStringSet("limited_free", Collections.singleton("tutu")).commit();
		HomeView home = TestSupport.startHome();
		assertTrue(AppDelegate.isUnlocked("tutu"));
		assertEquals("限免", ((TextView) TestSupport.row(home, "tutu").findViewById(R.id.price)).getText().toString());

		home.gifFragment.setTemplate(XuanStorage.getInstance().findXuan("tutu"));
		((TextView) home.findViewById(R.id.font_search_text)).setText("兔");
		// Sending text with the pack selected records an ACTION_SEND activity; that use keeps tutu
		// unlocked after limited_free is removed, while zongzi, never used, stays locked.
		home.findViewById(R.id.button_input).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());

		settings().edit().remove("limited_free").commit();
		assertTrue(AppDelegate.isUnlocked("tutu"));
		assertFalse(AppDelegate.isUnlocked("zongzi"));
	}

	@Test
	public void priceLabelFollowsTheSettings() {
		HomeView home = TestSupport.startHome();
		// TestSupport.row draws the row again on each call, so every check reads the settings as
		// they are now.
		assertEquals("200", ((TextView) TestSupport.row(home, "kapian").findViewById(R.id.price)).getText().toString());
		settings().edit().putBoolean("free_mode", true).commit();
		// free_mode hides the price but does not unlock the pack; price_visible set to false hides
		// it as well.
		assertEquals(View.GONE, TestSupport.row(home, "kapian").findViewById(R.id.price_layout).getVisibility());
		assertFalse(AppDelegate.isUnlocked("kapian"));
		settings().edit().putBoolean("free_mode", false).putBoolean("price_visible", false).commit();
		assertEquals(View.GONE, TestSupport.row(home, "kapian").findViewById(R.id.price_layout).getVisibility());
	}
}
