/*
 * Shared activity logic for the home screens. onCreate attaches the activity to AppDelegate and
 * adds the subclass's list fragment to the input container and its gif fragment to the font list
 * container. It shows either a settings or a close button depending on the mode, and can listen
 * for package installs. togglePanel moves the input panel by panelHeight dp or works through the
 * soft keyboard, guarded by animating and lastToggleTime. Data and status changes refresh the list
 * fragment; each resume reloads fonts and schedules InitFontTask one second later.
 */
package com.norromex.xuan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.norromex.app.AdableFragmentActivity;
import com.norromex.app.AppDelegateBase;
import com.norromex.floatwindow.FloatWindowService;
import com.norromex.libview.BottomMarginAnimation;

import java.util.Date;

abstract public class HomeViewBase extends AdableFragmentActivity
		implements RefreshableCallback {
	/**
	 * Registered in onCreate only when install tracking is enabled, so onDestroy's unregister can
	 * fail and is caught.
	 */
	private ApkInstalledReceiver apkReceiver = new ApkInstalledReceiver();

	View rootLayout = null;
	protected GifFragmentBase gifFragment = null;
	protected FontListFragmentBase fontListFragment = null;

	protected com.norromex.app.OnSelectListener listener = new TemplateSelectionListener(this);

	/**
	 * togglePanel reads this as the target: true moves the input container's bottom margin to 0,
	 * false moves it to minus panelHeight dp.
	 */
	protected boolean panelOpen = false;
	/**
	 * Height in dp, converted with AppDelegate's density: 260 at density 2 gives 520 px.
	 */
	public int panelHeight = 260;
	/**
	 * While true, togglePanel returns at once; it is set when togglePanel hides the soft keyboard.
	 */
	protected boolean animating = false;
	/**
	 * Time in ms of the last keyboard-hiding toggle; a request with panelOpen false within 300 ms
	 * after it is turned back into open.
	 */
	protected long lastToggleTime = 0;

	@Override
	public void onDataChanged() {
		// Ads are placed only when not disabled; the list fragment is refreshed either way.
		if (!AppDelegateBase.isAdDisabled()) {
			RelativeLayout fragmentContainer = (RelativeLayout)findViewById(R.id.fragment_container);
			View adContainer = findViewById(R.id.ad_container);
			showAd(fragmentContainer, adContainer);
		}
		fontListFragment.updateStatusViews();
		fontListFragment.reloadFonts();
	}
	
	/**
	 * 切换输入面板：软键盘未弹出时用动画移动面板，
	 * 软键盘弹出时先打开或收起软键盘
	 */
	protected void togglePanel(boolean immediate) {
		boolean useAnimation = false;
		if (animating) {
			return;
		}
		// Example: a request with panelOpen false 200 ms after a keyboard hide sets panelOpen back
		// to true and moves nothing, while one at 300 ms or later goes ahead.
		if (!panelOpen && !animating
				&& (new Date().getTime() - lastToggleTime) < 300) {
			panelOpen = true;
			return;
		}
		
		View inputLayout = findViewById(R.id.input_container);
		inputLayout.clearAnimation();

		int fromYDelta;
		int toYDelta;
		// With panelHeight 260 at density 2, true runs from -520 to 0 and false from 0 to -520.
		if (panelOpen) {
			fromYDelta = (int) (-panelHeight * AppDelegate.getInstance().density);
			toYDelta = 0;
		} else {
			fromYDelta = 0;
			toYDelta = (int) (-panelHeight * AppDelegate.getInstance().density);
		}
		// inputPad is the height difference between the window root and rootLayout, in dp; above
		// 150 it is taken as the soft keyboard being up. Example: root 1920 px and layout 1120 px
		// at density 2 give 400 dp, so the keyboard branch runs.
		int inputPad = (int) ((rootLayout.getRootView().getHeight() - rootLayout
				.getHeight()) / AppDelegate.getInstance().density);
		// Keyboard down: unless immediate, the bottom margin is animated over 500 ms; an immediate
		// call sets the margin directly below.
		if (inputPad <= 150) {
			if (!immediate) {
				BottomMarginAnimation animation = new BottomMarginAnimation(
						inputLayout, fromYDelta, toYDelta);
				animation.setDuration(500);
				inputLayout.startAnimation(animation);
				useAnimation = true;
			}
		} else {
			// Keyboard up: with panelOpen false the keyboard is toggled and the margin is set
			// directly below. With true, the keyboard is hidden, animating and lastToggleTime are
			// set, ResumeRefreshTask is posted after 150 ms, and the margin is left unchanged for
			// now.
			InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (!panelOpen) {
				if (!immediate) {
					imManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
			} else {
				if (!immediate) {
					imManager.hideSoftInputFromWindow(inputLayout.getWindowToken(),
							0);
					animating = true;
					lastToggleTime = new Date().getTime();
					inputLayout.postDelayed(new ResumeRefreshTask(this), 150);
					useAnimation = true;
				}
			}
		}
		// Without an animation, the margin jumps straight to toYDelta.
		if (!useAnimation) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputLayout
					.getLayoutParams();
			params.bottomMargin = toYDelta;
			inputLayout.setLayoutParams(params);
		}
	}

	@Override
	public void onStatusChanged() {
		fontListFragment.updateStatusViews();
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the floating variant skips starting the float window service here.
		if (! (this instanceof HomeViewFloat)) {
			FloatWindowService.ensureRunning(this);
		}
		
		AppDelegate.getInstance().attachActivity(this);

		findViewById(R.id.button_input).setOnClickListener(
				new GenerateClickListener(this));

		// The subclass must have created fontListFragment and gifFragment by now, or these calls
		// throw.
		fontListFragment.callback = new HomeViewFontCallback(this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		transaction.add(R.id.input_container, fontListFragment);
		transaction.add(R.id.font_list_container, gifFragment);
		transaction.commit();
	
		ImageButton buttonSettings = (ImageButton) findViewById(R.id.button_settings);
		ImageButton buttonClose = (ImageButton) findViewById(R.id.button_close);
		if (buttonSettings != null && buttonClose != null) {
			// In embedded, share, picker or send mode, close is shown and wired to
			// HelpCloseListener; otherwise settings is shown and opens the settings.
			if (embeddedMode || shareMode || pickerMode || sendMode) {
				buttonSettings.setVisibility(View.INVISIBLE);
				buttonClose.setVisibility(View.VISIBLE);
			} else {
				buttonSettings.setVisibility(View.VISIBLE);
				buttonClose.setVisibility(View.INVISIBLE);
			}
		}
		if (buttonClose != null && (embeddedMode || shareMode || pickerMode || sendMode)) {
			buttonClose.setOnClickListener(new HelpCloseListener(this));
		}
		if (buttonSettings != null && !(embeddedMode || shareMode || pickerMode || sendMode)) {
			buttonSettings.setOnClickListener(new OpenSettingsClickListener(this));
		}
		// Package-added broadcasts only match a filter that declares the package data scheme.
		if (com.norromex.utility.FeatureConfig.getInstance().trackApkInstalls()) {
			IntentFilter apkInstallFilter = new IntentFilter();
			apkInstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			apkInstallFilter.addDataScheme("package");
			registerReceiver(apkReceiver, apkInstallFilter);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws when the receiver was never registered, as happens when
		// tracking is off; the catch absorbs it.
		try {
			unregisterReceiver(apkReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fontListFragment != null) {
			fontListFragment.reloadFonts();
			fontListFragment.updateStatusViews();
		}
		(new Handler()).postDelayed(new InitFontTask(this), 1000);
	}
}
