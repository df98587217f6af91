/*
 * Robolectric tests of the HomeView editor. They cover the frame animation of typed text, choosing
 * packs, exporting the GIF and sending it to WeChat, and the empty and locked cases. They also
 * cover the panel and keyboard, background choice for each switch mode, text measuring and
 * dropping the cached export. Each test starts a new home screen and moves the main looper by
 * hand. NATIVE graphics mode gives real pixels for the bitmap checks.
 */
package com.norromex.xuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norromex.libview.CustomListView;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.SwitchMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {
	HomeView home;
	EditText editor;

	/**
	 * Every test types through the field found by font_search_text.
	 */
	@Before
	public void setUp() {
		home = TestSupport.startHome();
		editor = (EditText) home.findViewById(R.id.font_search_text);
	}

	/**
	 * Moves the main looper forward half a second, which the assertions below treat as one
	 * animation step.
	 */
	private void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void typedCharactersBecomeFramesOfThePackEveryTick() {
		// Three characters on two lines; the newline gets no image, so three ImageSpans are
		// expected.
		editor.setText("ab\nc");
		tick();
		assertEquals(3, editor.getText().getSpans(0, editor.length(), ImageSpan.class).length);
		// One tick moves the frame index to 1.
		assertEquals(1, home.gifFragment.frameIndex);
		tick();
		// 小熊体 has two frames, so the index wraps.
		assertEquals(0, home.gifFragment.frameIndex);
		assertEquals(3, editor.getText().getSpans(0, editor.length(), ImageSpan.class).length);
	}

	@Test
	public void tappedPackGetsTheFocusAndBecomesTheTemplate() {
		CustomListView list = (CustomListView) home.findViewById(R.id.font_list);
		// Rows have the id position + 2; 气球字体 is the third pack.
		list.findViewById(4).performClick();
		// The focus index is position + 1, as focusFont sets it, so the third pack at position 2
		// gives 3.
		assertEquals(3, list.getFocusIndex());
		assertEquals("qiqiu", home.gifFragment.template.folder);
	}

	@Test
	public void selectingAPackThatIsGoneKeepsTheTemplate() {
		// An unknown folder must leave the very same template object in place.
		FontPack template = home.gifFragment.template;
		home.listener.onTemplateSelected("gone");
		assertSame(template, home.gifFragment.template);
	}

	@Test
	public void sendWritesTheGifAndHandsItToWeChat() throws Exception {
		// Unlocking the pack first keeps send from ending in the unlock dialog that a later test
		// expects.
		AppDelegate.getInstance().restoreItem("xiaoxiong");
		editor.setText("炫字");
		home.findViewById(R.id.button_input).performClick();

		// The number in cur1 grows with each export, as newTextGivesANewGif shows with cur2.
		File gif = new File(AppConfig.getBasePath() + "tmp/cur1.gif");
		ImageInputStream in = ImageIO.createImageInputStream(gif);
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		assertEquals("gif", reader.getFormatName());
		// Two images match the pack's two frames, and 160 by 80 fits two characters of 80 pixels
		// on one line.
		assertEquals(2, reader.getNumImages(true));
		assertEquals(160, reader.getWidth(0));
		assertEquals(80, reader.getHeight(0));
		File thumb = new File(AppConfig.getBasePath() + "tmp/thumb1.png");
		// The thumbnail must be non-empty and under 32767 bytes.
		assertTrue(thumb.length() > 0 && thumb.length() < 32767);

		// The share intent must target WeChat's package and carry the GIF as EXTRA_STREAM; equal
		// lengths show that the stream points at the written file.
		Intent sent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/gif", sent.getType());
		assertEquals("com.tencent.mm", sent.getPackage());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(gif.length(), new File(stream.getPath()).length());
	}

	@Test
	public void sendWithoutWeChatSaysSo() {
		AppDelegate.getInstance().restoreItem("xiaoxiong");
		// checkActivities(true) makes startActivity fail for an intent nothing resolves, which is
		// the case with no WeChat installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		editor.setText("炫");
		home.findViewById(R.id.button_input).performClick();
		assertEquals("没有找到微信，请先安装微信", TestSupport.latestToast());
	}

	@Test
	public void emptyTextIsNotSent() {
		AppDelegate.getInstance().restoreItem("xiaoxiong");
		// Nothing is typed, so send stops at the prompt and starts no activity.
		home.findViewById(R.id.button_input).performClick();
		assertEquals("请输入些东西哦~", TestSupport.latestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void lockedPackGoesToTheUnlockDialogInsteadOfSending() {
		// Without restoreItem the current pack is locked, so send shows a dialog instead of
		// sharing.
		editor.setText("炫");
		home.findViewById(R.id.button_input).performClick();
		assertTrue(TestSupport.latestDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void searchButtonTogglesThePanelAndTheKeyboardClosesIt() {
		View panel = home.findViewById(R.id.input_container);
		// The hidden panel sits 260 dp below the bottom, scaled by density; for example, density
		// 1.5 gives -390 pixels.
		int hidden = (int) (-260 * AppDelegate.getInstance().density);
		assertEquals(hidden, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).bottomMargin);
		home.findViewById(R.id.button_search).performClick();
		// One second lets the open animation reach a margin of 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).bottomMargin);

		// The soft keyboard takes the lower half of the window.
		View root = home.rootLayout;
		root.layout(0, 0, root.getWidth(), root.getRootView().getHeight() / 2);
		// Dispatching the global-layout event lets the keyboard check run; the open panel must
		// then close and return to the hidden margin.
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertFalse(home.panelOpen);
		assertEquals(hidden, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).bottomMargin);
	}

	/**
	 * A 10 by 10 bitmap of one colour, so the pixel at 0,0 shows which background was drawn.
	 */
	private static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void renderFramePicksTheBackgroundBySwitchMode() {
		FontPack pack = (FontPack) home.gifFragment.template;
		// The new pack borrows the template's font and has four single-colour backgrounds and
		// identical text settings, so only the background choice changes between the asserts.
		FontPack test = new FontPack();
		test.font = pack.font;
		test.textColors = new Integer[] {Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
		test.textSizes = new Integer[] {8, 8, 8, 8};
		test.textVPos = new Float[] {0.5f, 0.5f, 0.5f, 0.5f};
		test.textHPos = new Float[] {0.5f, 0.5f, 0.5f, 0.5f};
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
		test.backgrounds = new Bitmap[] {solid(colors[0]), solid(colors[1]), solid(colors[2]), solid(colors[3])};
		test.textSwitch = SwitchMode.SEQUENCE;
		home.gifFragment.template = test;
		SpannableStringBuilder text = new SpannableStringBuilder("abcd");

		test.bgSwitch = SwitchMode.SEQUENCE_PLUS_FRAME;
		test.bgSwitchOption = 2;
		// sequence % 2 + 2 * frame: 3 % 2 + 2 = 3
		assertEquals(colors[3], home.gifFragment.renderFrame(10, 10, text, 3, 3, 1).getPixel(0, 0));
		test.bgSwitchOption = 1;
		// 1 * frame + sequence: 1 + 2 = 3, and 2 + 3 wraps to 1
		assertEquals(colors[3], home.gifFragment.renderFrame(10, 10, text, 2, 2, 1).getPixel(0, 0));
		assertEquals(colors[1], home.gifFragment.renderFrame(10, 10, text, 3, 3, 2).getPixel(0, 0));
		test.bgSwitch = SwitchMode.SEQUENCE;
		// With SEQUENCE alone the sequence value, 2, picks blue.
		assertEquals(colors[2], home.gifFragment.renderFrame(10, 10, text, 2, 2, 1).getPixel(0, 0));
		test.bgSwitch = SwitchMode.SAME;
		// With SAME the expected index is 1, the frame value in these arguments.
		assertEquals(colors[1], home.gifFragment.renderFrame(10, 10, text, 2, 2, 1).getPixel(0, 0));
	}

	@Test
	public void measureTextWrapsFourCharactersALineAndAtNewlines() {
		// A row holds four characters, so "e" wraps to a second row and "f" after the newline
		// starts a third, each cell 80 pixels square.
		editor.setText("abcde\nf");
		Rect rect = home.gifFragment.measureText();
		assertEquals(4 * 80, rect.width());
		assertEquals(3 * 80, rect.height());
	}

	@Test
	public void newTextGivesANewGif() {
		editor.setText("炫");
		// A first export fills the cache; exporting again without an edit must return the same
		// array.
		home.gifFragment.exportGif();
		byte[] first = home.gifFragment.gifBytes;
		assertNotNull(first);
		home.gifFragment.exportGif();
		assertSame(first, home.gifFragment.gifBytes);
		// setText fires the watcher, which clears both caches.
		editor.setText("炫字");
		assertNull(home.gifFragment.gifBytes);
		assertNull(home.gifFragment.thumbBytes);
		home.gifFragment.exportGif();
		// The second export writes cur2, and the first file must be gone.
		assertTrue(new File(AppConfig.getBasePath() + "tmp/cur2.gif").exists());
		assertFalse(new File(AppConfig.getBasePath() + "tmp/cur1.gif").exists());
	}
}
