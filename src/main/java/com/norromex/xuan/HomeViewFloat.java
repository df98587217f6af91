/*
 * Home screen variant using the online font list. It keeps the resumed instance in the static
 * current field and listens for a finish broadcast from creation to destruction and for a notify
 * broadcast while resumed. It shows at most one download-offer dialog, styled by type. expandPanel
 * removes the bottom padding and hides the float window; collapsePanel restores the saved padding
 * and shows it again.
 */
package com.norromex.xuan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norromex.floatwindow.FloatConfig;
import com.norromex.floatwindow.FloatWindowService;
import com.norromex.xuan.font.FontStorage;
import com.norromex.xuan.font.XuanStorage;

public class HomeViewFloat extends HomeViewBase {
	/**
	 * Set in onResume and cleared in onPause.
	 */
	public static HomeViewFloat current = null;
	private BroadcastReceiver floatReceiver = new FinishReceiver (this);
	
	/**
	 * Bottom padding of rootLayout from the layout, captured in initViews so collapsePanel can
	 * restore it.
	 */
	protected int basePaddingBottom;

	private BroadcastReceiver notifyReceiver = new AppNameReceiver(this);

	AlertDialog dialog = null;
	
	/**
	 * Does nothing if FloatConfig has no title or url for the type, or if a dialog is already
	 * showing.
	 */
	void showFloatDialog(String type) {
		final String title = FloatConfig.getTitle(type);
		final String url = FloatConfig.getDownloadUrl(type);
		if (title == null || url == null) {
			return;
		}
		if (dialog != null) {
			return;
		}
		dialog = new AlertDialog.Builder(this).create();
		// The content is set on the window after show(), because the alert installs its own layout
		// when first shown and would replace it.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.float_dialog);
		TextView titleView = (TextView) window.findViewById(R.id.title_bar);
		titleView.setText(title);
		// The types show, showsound, xuan and bubble, compared ignoring case, get a coloured title
		// background; any other type keeps the layout's default.
		if (type.equalsIgnoreCase("show")) {
			titleView.setBackgroundResource(R.drawable.orange_title);
		}
		else if (type.equalsIgnoreCase("showsound")) {
			titleView.setBackgroundResource(R.drawable.purple_title);
		}		
		else if (type.equalsIgnoreCase("xuan")) {
			titleView.setBackgroundResource(R.drawable.green_title);
		}
		else if (type.equalsIgnoreCase("bubble")) {
			titleView.setBackgroundResource(R.drawable.blue_title);
		}
		dialog.setOnCancelListener(new DialogCancelListener(this));
		
		Button buttonStart = (Button) window.findViewById(R.id.button_update);
		buttonStart.setOnClickListener(new StartUpdateClickListener(this, url, type));
		Button buttonCancel = (Button) window.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new CancelDialogClickListener(this));
		
	}

	@Override
	public void initViews() {
		setContentView(R.layout.main_float);
		IntentFilter backFilter = new IntentFilter();
		backFilter.addAction(FloatConfig.finishAction);
		// Registered here and unregistered only in onDestroy, so it stays active while paused.
		registerReceiver(floatReceiver, backFilter);

		// Smaller than the base default of 260 dp.
		panelHeight = 220;
		gifFragment = new SearchFontFragment();
		fontListFragment = new OnlineFontFragment();
		
		rootLayout = findViewById(R.id.main);
		basePaddingBottom = rootLayout.getPaddingBottom();
		// Posted so ShowInputTask runs on a later main-thread message, after initViews returns.
		rootLayout.postDelayed(new ShowInputTask(this), 0);
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));

		ImageButton buttonSearch= (ImageButton)findViewById(R.id.button_search);
		buttonSearch.setOnClickListener(new ToggleClickListener(this));
	}

	public void expandPanel() {
		FrameLayout frameLayout = ((FrameLayout) rootLayout);
		int paddingTop = frameLayout.getPaddingTop();
		// Only the bottom padding changes; top, left and right are kept.
		frameLayout.setPadding(frameLayout.getPaddingLeft(), paddingTop,
				frameLayout.getPaddingRight(), 0);
		FloatWindowService.hideFloatWindow(this);
	}

	public void collapsePanel() {
		FrameLayout frameLayout = ((FrameLayout) rootLayout);
		int paddingTop = frameLayout.getPaddingTop();
		frameLayout.setPadding(frameLayout.getPaddingLeft(), paddingTop,
				frameLayout.getPaddingRight(), basePaddingBottom);
		FloatWindowService.showFloatWindow(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(floatReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same back handling as HomeView: an open panel is closed and the key consumed.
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
		current = null;
		// notifyReceiver is registered in every onResume and unregistered in every onPause, so the
		// two calls stay paired; any open dialog is cancelled and cleared.
		unregisterReceiver(notifyReceiver);

		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// FloatConfig is initialised before the receiver is registered and refreshed afterwards;
		// showFloatDialog reads titles and urls from it.
		FloatConfig.init(this);
		current = this;
		IntentFilter notifyFilter = new IntentFilter();
		notifyFilter.addAction(FloatConfig.notifyAction);
		registerReceiver(notifyReceiver, notifyFilter);
		FloatConfig.refresh(this);
	}
}
