/*
 * Robolectric tests of downloading packs on HomeView. They cover the daily catalogue fetch, a
 * confirmed download and what it saves, queue order, failure handling, a transfer cut off midway,
 * catalogue parsing and unzip path checks. Downloads run on background threads, so the tests poll
 * with TestSupport.waitFor while idling the main looper by hand.
 */
package com.norromex.xuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.utility.FileUtil;
import com.norromex.utility.JsonUtil;
import com.norromex.utility.UpdateConfig;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.FontSource;
import com.norromex.xuan.font.FontStorage;
import com.norromex.xuan.font.XuanStorage;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	ActivityController<HomeView> controller;
	HomeView home;

	/**
	 * Launches HomeView, lets the start-up work run, then waits for nine rows, including the
	 * online packs at positions 7 and 8.
	 */
	@Before
	public void setUp() throws Exception {
		controller = TestSupport.launch(HomeView.class, new Intent(Intent.ACTION_MAIN));
		home = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.waitFor(() -> home.fontListFragment.adapter.getCount() == 9);
	}

	/**
	 * Taps the pack's row and presses the dialog's positive button to queue the download; idling
	 * then runs the work that was posted.
	 */
	private void tapAndConfirm(String folder) {
		TestSupport.row(home, folder).performClick();
		TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Treats an empty downloadTasks list as every download finished.
	 */
	private void waitForDownloads() throws Exception {
		TestSupport.waitFor(() -> home.fontListFragment.downloadTasks.isEmpty());
	}

	/**
	 * Compares images by their centre pixel, with 0 for a missing bitmap.
	 */
	private static int centreColour(Bitmap bitmap) {
		return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resumeFetchesTheCatalogueOnceADay() throws Exception {
		// The catalogue fetched at start-up has added online packs at the last two positions.
		assertEquals(FontSource.ONLINE, ((FontPack) home.fontListFragment.adapter.fonts.get(7)).source);
		assertEquals(FontSource.ONLINE, ((FontPack) home.fontListFragment.adapter.fonts.get(8)).source);
		View row = TestSupport.row(home, "xingxing");
		assertEquals(View.VISIBLE, row.findViewById(R.id.badge_online).getVisibility());
		assertEquals("100", ((TextView) row.findViewById(R.id.price)).getText().toString());
		ImageView cover = (ImageView) row.findViewById(R.id.cover);
		// The cover must in time show the server's thumbnail, matched by its centre colour.
		byte[] png = Files.readAllBytes(new File("stubs/data/thumbs/xingxing.png").toPath());
		int thumbnail = centreColour(BitmapFactory.decodeByteArray(png, 0, png.length));
		TestSupport.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& centreColour(((BitmapDrawable) cover.getDrawable()).getBitmap()) == thumbnail);

		// Deleting the catalogue and resuming tests the once-a-day rule: today's date is already
		// stored, so InitFontTask must not fetch again.
		File catalogue = new File(AppConfig.getDataDir() + "online.json");
		assertTrue(catalogue.delete());
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The sleep gives any background fetch time to end before the last idle would deliver its
		// result.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(catalogue.exists());
	}

	@Test
	public void confirmedPackIsDownloadedAndKept() throws Exception {
		// Kept so its fields can be compared with the downloaded pack after a reload.
		FontPack online = XuanStorage.getInstance().findXuan("xingxing");
		TestSupport.row(home, "xingxing").performClick();
		String message = shadowOf(TestSupport.latestDialog()).getMessage().toString();
		// The dialog names the pack and its size text, 3.0K here.
		assertTrue(message, message.contains("星星体") && message.contains("3.0K"));
		TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time, up to ten, until a task is queued, so the first
		// progress text is visible before the download ends.
		for (int i = 0; i < 10 && home.fontListFragment.downloadTasks.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		String status = ((TextView) TestSupport.row(home, "xingxing").findViewById(R.id.status)).getText().toString();
		// Progress shows as the downloading text and a whole percent, the form
		// DownloadProgressCallback writes.
		assertTrue(status, status.matches("下载中 \\d+%"));
		waitForDownloads();

		FontPack pack = XuanStorage.getInstance().findXuan("xingxing");
		assertEquals(FontSource.DOWNLOADED, pack.source);
		assertEquals(2, pack.backgrounds.length);
		// The pack is unzipped under pkgs/xuans/<folder>/; the pack and its font, kaiti, are both
		// written to the local JSON files.
		assertTrue(new File(AppConfig.getBasePath() + "pkgs/xuans/xingxing/xingxing_1.png").exists());
		assertTrue(FileUtil.readFile(AppConfig.getBasePath() + "pkgs/localXuans.json").contains("xingxing"));
		assertTrue(FileUtil.readFile(AppConfig.getBasePath() + "pkgs/localFonts.json").contains("kaiti"));
		// The download folder must be empty, so the zip is removed after unzipping.
		assertEquals(0, new File(UpdateConfig.getDownloadDir()).list().length);
		// A finished download also becomes the template.
		assertEquals("xingxing", home.gifFragment.template.folder);

		// After both storages are freed, every setting read back must match the online entry, and
		// the font must have a typeface.
		XuanStorage.freeInstance();
		FontStorage.freeInstance();
		FontPack reloaded = XuanStorage.getInstance().findXuan("xingxing");
		assertEquals(FontSource.DOWNLOADED, reloaded.source);
		assertArrayEquals(online.textColors, reloaded.textColors);
		assertArrayEquals(online.textVPos, reloaded.textVPos);
		assertArrayEquals(online.textSizes, reloaded.textSizes);
		assertEquals(online.bgSwitch, reloaded.bgSwitch);
		assertEquals(online.price, reloaded.price);
		assertNotNull(reloaded.font.typeface);
	}

	@Test
	public void downloadsRunOneAtATimeInOrder() throws Exception {
		// What the download dialog's button does, twice before either download ends.
		home.fontListFragment.startDownload("xingxing", false);
		home.fontListFragment.startDownload("yunduo", false);
		// Both are queued but only the first has started, so only it has a status entry.
		assertEquals(2, home.fontListFragment.downloadTasks.size());
		assertTrue(home.fontListFragment.downloadStatus.containsKey("xingxing"));
		assertFalse(home.fontListFragment.downloadStatus.containsKey("yunduo"));
		waitForDownloads();
		assertEquals(FontSource.DOWNLOADED, XuanStorage.getInstance().findXuan("xingxing").source);
		assertEquals(FontSource.DOWNLOADED, XuanStorage.getInstance().findXuan("yunduo").source);
		// The last one saved is listed first.
		String saved = FileUtil.readFile(AppConfig.getBasePath() + "pkgs/localXuans.json");
		assertTrue(saved.indexOf("yunduo") < saved.indexOf("xingxing"));
	}

	@Test
	public void failedDownloadSavesNothingAndTheQueueGoesOn() throws Exception {
		// Pointing the first pack at a missing file makes only its download fail.
		XuanStorage.getInstance().findXuan("xingxing").downloadUrl = UpdateConfig.getServerUrl() + "missing.zip";
		tapAndConfirm("xingxing");
		tapAndConfirm("yunduo");
		waitForDownloads();
		// The failure shows the error toast, hides the row's status, shows the price again and
		// leaves the pack online and unsaved, while the next queued download still completes.
		assertTrue(ShadowToast.showedToast("下载错误，请重试"));
		View failed = TestSupport.row(home, "xingxing");
		assertEquals(View.GONE, failed.findViewById(R.id.status).getVisibility());
		assertEquals(View.VISIBLE, failed.findViewById(R.id.price_layout).getVisibility());
		assertEquals(FontSource.ONLINE, XuanStorage.getInstance().findXuan("xingxing").source);
		String saved = FileUtil.readFile(AppConfig.getBasePath() + "pkgs/localXuans.json");
		assertFalse(saved.contains("xingxing"));
		assertTrue(saved.contains("yunduo"));
	}

	@Test
	public void cutOffDownloadFailsAndLeavesNoFile() throws Exception {
		// The server ends the transfer early; downloadFile must return false and leave no partial
		// file.
		HttpServer cut = TestSupport.cutOffServer();
		String path = AppConfig.getBasePath() + "cut.zip";
		try {
			assertFalse(DownloadUtil.downloadFile("http://127.0.0.1:" + cut.getAddress().getPort() + "/cut.zip", path, null, "cut"));
			assertFalse(new File(path).exists());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server bound to its
			// port.
			cut.stop(0);
		}
	}

	@Test
	public void catalogueParsingRejectsBadPacksAndKeepsNumberTypes() throws Exception {
		// Pack JSON with the font name and frame count filled in by String.format.
		String pack = "{\"name\":\"p\",\"name-zh_CN\":\"P\",\"font\":\"%s\",\"frames\":%d,\"bg_count\":1,"
				+ "\"text_colors\":[\"0xFF000000\"],\"text_sizes\":[30],\"text_v_pos\":[0.5],\"text_h_pos\":[0.5]}";
		// A valid pack parses; zero frames or an unknown font gives null.
		assertNotNull(FontPack.parseOnline(JsonUtil.parseMap(String.format(pack, "kaiti", 2))));
		assertNull(FontPack.parseOnline(JsonUtil.parseMap(String.format(pack, "kaiti", 0))));
		assertNull(FontPack.parseOnline(JsonUtil.parseMap(String.format(pack, "none", 2))));

		// JsonUtil must keep whole numbers as Integer, including inside lists, decimals as Double,
		// and keys whose value is null.
		Map map = JsonUtil.parseMap("{\"i\":3,\"d\":0.5,\"l\":[1,\"s\"],\"m\":{\"n\":null}}");
		assertEquals(Integer.valueOf(3), map.get("i"));
		assertEquals(Double.valueOf(0.5), map.get("d"));
		assertEquals(Integer.valueOf(1), ((List) map.get("l")).get(0));
		assertTrue(((Map) map.get("m")).containsKey("n"));
	}

	@Test
	public void unzipRefusesEntriesOutsideItsFolder() throws Exception {
		String base = AppConfig.getBasePath();
		new File(base).mkdirs();
		// One entry climbs out with ../ and one stays inside; unzip must still report success but
		// write only the inner file.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(base + "t.zip"));
		zip.putNextEntry(new ZipEntry("../outside.txt"));
		zip.write(1);
		zip.putNextEntry(new ZipEntry("in/inside.txt"));
		zip.write(2);
		zip.close();
		assertTrue(DownloadUtil.unzipFile(base + "store/", base + "t.zip", null, "t"));
		assertTrue(new File(base + "store/in/inside.txt").exists());
		assertFalse(new File(base + "outside.txt").exists());
	}
}
