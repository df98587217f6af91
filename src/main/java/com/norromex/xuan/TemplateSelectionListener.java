package com.norromex.xuan;

import com.norromex.app.OnSelectListener;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.XuanStorage;

class TemplateSelectionListener implements OnSelectListener {
	final HomeViewBase homeViewBase;

	TemplateSelectionListener(HomeViewBase homeViewBase) {
		this.homeViewBase = homeViewBase;
	}
	@Override
	public void onTemplateSelected(String name) {
		homeViewBase.dismissSelector();

		/* updateEditor */
		FontPack template = XuanStorage.getInstance().findXuan(name);		
		// Applies the template to gifFragment, then redraws it at once instead of
		// waiting for the next 500 ms tick.
		homeViewBase.gifFragment.setTemplate(template);
		homeViewBase.gifFragment.advanceFrame();
	}
}
