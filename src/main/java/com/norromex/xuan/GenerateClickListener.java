/*
 * On click, exports the GIF for the current template, reusing a cached one, then runs the purchase
 * check with the template's folder and price; only when that returns true is the template marked
 * used and the GIF and thumbnail sent.
 */
package com.norromex.xuan;

import android.view.View;

import com.norromex.app.AppDelegateBase;
import com.norromex.libview.PurchaseRequest;
import com.norromex.xuan.font.FontPack;

class GenerateClickListener implements View.OnClickListener {
	final HomeViewBase homeViewBase;

	GenerateClickListener(HomeViewBase homeViewBase) {
		this.homeViewBase = homeViewBase;
	}
	@Override
	public void onClick(View view) {
		FontPack template = homeViewBase.gifFragment.template;
		homeViewBase.gifFragment.exportGif();
		boolean result = AppDelegate.checkPurchase(homeViewBase, template.folder, template.price, new PurchaseRequest(template.folder, template.price, homeViewBase.listener));
		if (result) {
			AppDelegateBase.markUsed(template.folder);
			homeViewBase.sendGif(homeViewBase.gifFragment.gifBytes, homeViewBase.gifFragment.thumbBytes, template.folder);
		}
	}
}
