/*
 * Runs when the unlock dialog's confirm button is tapped and spends the pack's price through
 * OfferWall. On success it stores the pack as unlocked before refreshing the balance and the
 * activity, so both see the new state, and then tells request.listener the folder.
 */
package com.norromex.app;

import android.content.DialogInterface;
import android.widget.Toast;

import com.norromex.libview.PurchaseRequest;

import stubs.OfferWall;

/**
 * Confirm button of the unlock dialog: spends the price, or says the gold is short.
 */
class UnlockClickListener implements DialogInterface.OnClickListener {
	final AdableFragmentActivity activity;
	final PurchaseRequest request;

	UnlockClickListener(AdableFragmentActivity activity, PurchaseRequest request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!OfferWall.spend(activity, request.price)) {
			// The shortfall shown is the price minus the current balance; for example, price 30
			// with balance 12 reports 18 short.
			Toast.makeText(activity, "金币不足，还差" + (request.price - OfferWall.getBalance(activity)) + "金币",
					Toast.LENGTH_LONG).show();
			return;
		}
		AppDelegateBase.unlock(request.folder);
		AppDelegateBase.refreshScore();
		activity.onDataChanged();
		if (request.listener != null) {
			request.listener.onTemplateSelected(request.folder);
		}
	}
}
