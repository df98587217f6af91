/*
 * Home screen variant using the local font list and an edit fragment, with a 220 dp panel. In
 * embedded mode, a click on the root view closes it through HelpCloseListener. Unlike the other
 * variants, back always frees the font storages and passes the key on without closing the input
 * panel first.
 */
package com.norromex.xuan;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.norromex.xuan.font.FontStorage;
import com.norromex.xuan.font.XuanStorage;

public class HomeViewFromWeixin extends HomeViewBase {
	protected boolean fromWeixin = false;

	@Override
	public void initViews() {
		setContentView(R.layout.main_weixin);
		
		panelHeight = 220;
		rootLayout = findViewById(R.id.main);
		if (embeddedMode) {
			rootLayout.setOnClickListener(new HelpCloseListener(this));
		}
		gifFragment = new EditFragment();
		fontListFragment = new LocalFontFragment();
		
		View inputLayout = findViewById(R.id.root_layout);
		// Keyboard changes are watched on root_layout here, while rootLayout points at the main
		// view.
		inputLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));

		Button buttonSearch= (Button) findViewById(R.id.button_search);
		buttonSearch.setOnClickListener(new ToggleClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			XuanStorage.freeInstance();
			FontStorage.freeInstance();
		} 
		return super.onKeyDown(keyCode, event);
	}
}
