/*
 * Click handler for a row's price area that chooses one of three outcomes for a single FontPack.
 */
package com.norromex.xuan;

import android.view.View;

import com.norromex.app.AppDelegateBase;
import com.norromex.utility.AppSettings;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.FontSource;

class DownloadClickListener implements View.OnClickListener {
	final FontPack font;
	final FontListAdapter adapter;
	
	DownloadClickListener(FontListAdapter adapter, FontPack font) {
		this.adapter = adapter;
		this.font = font;
	}
	
	@Override
	public void onClick(View view) {
		// In download mode 2, when a callback exists and the folder is locked, the font goes
		// straight to the callback. Otherwise an online font gets a download confirmation with
		// true, and a local font is focused and then reported.
		if (AppSettings.getInstance().getDownloadMode() == 2
				&& adapter.fragment.callback != null
				&& !AppDelegateBase.isUnlocked(font.folder)) {
			adapter.fragment.callback.onFontSelected(font);
		} else if (font.source == FontSource.ONLINE) {
			adapter.fragment.confirmDownload(font, true);
		} else {
			adapter.fragment.focusFont(font);
			if (adapter.fragment.callback != null)
				adapter.fragment.callback.onFontSelected(font);
		}
	}
}
