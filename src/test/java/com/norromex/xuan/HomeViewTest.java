/*
 * Checks that a launcher start lists the seven preset packs in a fixed order, by their Chinese
 * names.
 */
package com.norromex.xuan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.norromex.xuan.font.FontPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {

	@Test
	public void launcherStartListsTheSevenPresets() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.norromex.xuan", "com.norromex.xuan.HomeView");
		// setup() runs the activity through create, start and resume; the idle then runs its
		// posted work.
		HomeView home = Robolectric.buildActivity(HomeView.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.font_list);
		assertEquals(7, list.getAdapter().getCount());
		String[] names = {"小熊体", "脚印字体", "气球字体", "卡片字体", "奶瓶字体", "兔兔字体", "粽子体"};
		// Order matters: the i-th adapter entry must carry the i-th name.
		for (int i = 0; i < 7; i++) {
			assertEquals(names[i], ((FontPack) home.fontListFragment.adapter.fonts.get(i)).nameZh);
		}
	}
}
