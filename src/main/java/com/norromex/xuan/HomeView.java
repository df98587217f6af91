/*
 * Main home screen built on HomeViewBase. It supplies the main layout, a search fragment and a
 * list fragment. After each data change it attaches an ad unless a dialog is shown or backPressed
 * is set. Back closes the input panel before it lets the activity handle back.
 */
package com.norromex.xuan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.norromex.app.AppDelegateBase;
import com.norromex.xuan.font.FontStorage;
import com.norromex.xuan.font.XuanStorage;

public class HomeView extends HomeViewBase {
	boolean backPressed = false;

	@Override
	public void onDataChanged() {
		super.onDataChanged();
		// showDialogIfNeeded runs first, so the ad is attached only when no dialog was shown.
		// backPressed is cleared after every data change.
		if (!showDialogIfNeeded(new PermissionDialogListener(this)) && !backPressed) {
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.recommand_root);
			AppDelegateBase.attachAd(viewGroup);
		}
		backPressed = false;
	}

	@Override
	public void initViews() {
		setContentView(R.layout.main);
		com.norromex.utility.ViewUtils.setButtonImage(this, R.id.ImageButton01, R.drawable.button_share_home);
		gifFragment = new SearchFontFragment();
		fontListFragment = new HomeViewList();
		rootLayout = findViewById(R.id.root_layout);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
		ImageButton buttonSearch= (ImageButton)findViewById(R.id.button_search);
		buttonSearch.setOnClickListener(new ToggleClickListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// panelHeight is in dp; it is set before super.onCreate, and HomeViewBase multiplies it by
		// density when moving the panel.
		panelHeight = 260;
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the panel open, back only closes it and is consumed. Otherwise the shared font
			// storages are freed before the default back handling.
			if (panelOpen) {
				panelOpen = false;
				togglePanel(false);
				return true;
			}
			else {
				XuanStorage.freeInstance();
				FontStorage.freeInstance();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
