/*
 * Builds list rows for font packs. It reuses views through FontViewHolder, draws cover, badge,
 * status and price from fragment and settings state, and attaches fresh click listeners to each
 * bound row.
 */
package com.norromex.xuan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.app.AppDelegateBase;
import com.norromex.libview.AspectKeptHeightFixedImageView;
import com.norromex.utility.AppSettings;
import com.norromex.xuan.font.FontPack;
import com.norromex.xuan.font.FontSource;

import java.util.List;

/**
 * Adapter over the FontPack list shown by a FontListFragmentBase. It reads download state and prices
 * from the fragment and settings.
 */
public class FontListAdapter extends BaseAdapter {
	Activity activity;
	List fonts;
	final FontListFragmentBase fragment;
	
	public FontListAdapter(FontListFragmentBase host, Activity activity, List fonts) {
		super();
		fragment = host;
		this.activity = activity;
		this.fonts = fonts;
	}

	@Override
	public int getCount() {
		return (fonts != null) ? fonts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FontPack; callers look up the pack through fonts.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FontViewHolder holder = null;

		// A recycled view is reused only if its tag is a FontViewHolder; otherwise a new row is
		// inflated.
		if (convertView != null) {
			if (convertView.getTag() instanceof FontViewHolder) {
				holder = (FontViewHolder)convertView.getTag();
			} 
		}
		
		if (holder == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_font_list, null);
			holder = new FontViewHolder(this);
		
			holder.cover = (AspectKeptHeightFixedImageView)convertView.findViewById(R.id.cover);
			holder.badge = (ImageView)convertView.findViewById(R.id.badge_online);
			holder.statusText = (TextView)convertView.findViewById(R.id.status);
			holder.priceLayout = convertView.findViewById(R.id.price_layout);
			holder.priceText = (TextView)convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		}

		if (position >= fonts.size()) {
			return null;
		}

		// Each row gets id position+2, for example position 0 gets id 2.
		convertView.setId(position+2);
		
		FontPack templ = (FontPack)fonts.get(position);

		// The cover is cleared first so a recycled row never shows the previous font's image.
		// Errors from showIn are printed and swallowed.
		holder.cover.setImageBitmap(null);
		if (templ.folder != null) {
			try {
				templ.showIn(fragment.getActivity(), holder.cover);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		// While a download for this folder is tracked, its status text (such as 下载中 0%) replaces
		// both the badge and the price.
		if (fragment.downloadStatus.containsKey(templ.folder)) {
			holder.statusText.setVisibility(View.VISIBLE);
			holder.statusText.setText((CharSequence) fragment.downloadStatus.get(templ.folder));
			holder.badge.setVisibility(View.GONE);
			holder.priceLayout.setVisibility(View.GONE);
		} else {
			holder.statusText.setVisibility(View.GONE);
			holder.badge.setVisibility(templ.source == FontSource.ONLINE ? View.VISIBLE : View.GONE);
			// Price display order: hidden when prices are off or free mode is on. A locked font
			// shows its price (price 6 shows "6"). An unlocked limited-free font shows 限免.
			// Otherwise the price is hidden.
			if (!AppSettings.getInstance().isPriceVisible() || AppSettings.getInstance().isFreeMode()) {
				holder.priceLayout.setVisibility(View.GONE);
			} else if (!AppDelegateBase.isUnlocked(templ.folder)) {
				holder.priceLayout.setVisibility(View.VISIBLE);
				holder.priceText.setText("" + templ.price);
			} else if (AppDelegateBase.isLimitedFree(templ.folder)) {
				holder.priceLayout.setVisibility(View.VISIBLE);
				holder.priceText.setText("限免");
			} else {
				holder.priceLayout.setVisibility(View.GONE);
			}
		}
		
		// New listeners are created on every bind, so a recycled row always acts on the FontPack
		// it currently shows.
		holder.priceLayout.setOnClickListener(new DownloadClickListener(this, templ));
		convertView.setOnClickListener(new FontItemClickListener(this, templ));
		
		return convertView;
	}
}
