/*
 * start() drives two launcher starts of HomeView, renders the second one's decor view into a 480
 * by 800 bitmap written as a PNG, and prints its visible texts and every pack in the list.
 * printTexts walks the view tree for that report.
 */
package com.norromex.xuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norromex.xuan.font.FontPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, as a person would see it: README's start command runs this. The
 * server stand-in is up (TestApp), HomeView is launched from the launcher, the float-window offer
 * of the first start is declined, the app is started again, text is typed and the pack panel
 * opened; the screen goes to target/home.png and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.norromex.xuan", "com.norromex.xuan.HomeView");
		HomeView first = Robolectric.buildActivity(HomeView.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// There may be no dialog, or one already closed; only a showing offer is declined.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		if (offer != null && offer.isShowing()) {
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// More than seven entries means packs beyond the presets have arrived from background
		// work.
		TestSupport.waitFor(() -> first.fontListFragment.adapter.getCount() > 7);
		first.finish();

		HomeView home = Robolectric.buildActivity(HomeView.class, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		EditText editor = (EditText) home.findViewById(R.id.font_search_text);
		editor.setText("你好炫字");
		home.findViewById(R.id.button_search).performClick();
		// Two seconds of looper time, half a second of real time for background threads, then more
		// looper time for the results they posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		View root = home.getWindow().getDecorView();
		// Measuring with exact specs gives the decor view a size to lay out and draw at without a
		// real screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The target directory has to exist already, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/home.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Screen written to target/home.png. It shows:");
		printTexts(root);
		System.out.println("Pack list:");
		for (Object item : home.fontListFragment.adapter.fonts) {
			FontPack pack = (FontPack) item;
			// Adds "unlocked" only for packs AppDelegate reports unlocked.
			System.out.println("  " + pack.nameZh + " (" + pack.source + ", price " + pack.price
					+ (AppDelegate.isUnlocked(pack.folder) ? ", unlocked" : "") + ")");
		}
	}

	/**
	 * Depth-first walk in child order: a view that is GONE or INVISIBLE is skipped along with its
	 * whole subtree, and every visible TextView subclass with non-empty text, such as EditText or
	 * Button, prints one line.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
