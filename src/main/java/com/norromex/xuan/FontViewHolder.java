/*
 * Holds one row's views, kept as the row's tag so FontListAdapter can rebind a recycled row
 * without looking the views up again.
 */
package com.norromex.xuan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.libview.AspectKeptHeightFixedImageView;

class FontViewHolder {
	public AspectKeptHeightFixedImageView cover;
	public ImageView badge;
	public TextView statusText;
	public View priceLayout;
	public TextView priceText;
	
	final FontListAdapter adapter;
	
	FontViewHolder(FontListAdapter parent) {
		adapter = parent;
	}
}
