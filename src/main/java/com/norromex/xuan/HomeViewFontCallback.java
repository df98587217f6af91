package com.norromex.xuan;

import com.norromex.app.AppDelegateBase;
import com.norromex.libview.PurchaseRequest;
import com.norromex.utility.AppSettings;
import com.norromex.xuan.font.FontPack;

/**
 * A pack chosen in the list becomes the editor's template; in download mode 2 a locked pack is
 * first offered for unlocking.
 */
public class HomeViewFontCallback {
	final HomeViewBase base;

	HomeViewFontCallback(HomeViewBase base) {
		this.base = base;
	}

	public void onFontSelected(FontPack pack) {
		if (AppSettings.getInstance().getDownloadMode() == 2 && !AppDelegateBase.isUnlocked(pack.folder)) {
			AppDelegateBase.checkPurchase(base, pack.folder, pack.price,
					new PurchaseRequest(pack.folder, pack.price, base.listener));
		} else {
			base.gifFragment.setTemplate(pack);
		}
	}
}
