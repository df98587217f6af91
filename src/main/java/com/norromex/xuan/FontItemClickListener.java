/*
 * Click handler for a whole font row. It logs a switch_font event with the font's Chinese name,
 * then reports locked fonts in download mode 2, confirms online fonts with false, or focuses local
 * ones.
 */
package com.norromex.xuan;

import android.view.View;

import com.norromex.app.AppDelegateBase;
import com.norromex.utility.AppSettings;
import com.norromex.utility.EventLogger;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.FontSource;

class FontItemClickListener implements View.OnClickListener {
	final FontPack font;
	final FontListAdapter adapter;

	FontItemClickListener(FontListAdapter adapter, FontPack font) {
		this.adapter = adapter;
		this.font = font;
	}
	
	@Override
	public void onClick(View view) {
		EventLogger.log(AppDelegate.getContext(), "switch_font",
				"item", font.nameZh);

		if (AppSettings.getInstance().getDownloadMode() == 2
				&& adapter.fragment.callback != null
				&& !AppDelegateBase.isUnlocked(font.folder)) {
			adapter.fragment.callback.onFontSelected(font);
		} else if (font.source == FontSource.ONLINE) {
			adapter.fragment.confirmDownload(font, false);
		} else {
			adapter.fragment.focusFont(font);

			// A local font reaches the callback only in download mode 1, unlike the price-area
			// handler, which reports it whenever a callback exists.
			if (AppSettings.getInstance().getDownloadMode() == 1
					&& adapter.fragment.callback != null)
				adapter.fragment.callback.onFontSelected(font);
		}
	}	
}
