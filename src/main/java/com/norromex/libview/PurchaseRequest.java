package com.norromex.libview;

import com.norromex.app.OnSelectListener;

/**
 * What the unlock dialog needs once the user confirms: the pack, its price and who is told.
 */
public class PurchaseRequest {
	public final String folder;
	public final int price;
	public final OnSelectListener listener;

	public PurchaseRequest(String folder, int price, OnSelectListener listener) {
		this.folder = folder;
		this.price = price;
		this.listener = listener;
	}
}
