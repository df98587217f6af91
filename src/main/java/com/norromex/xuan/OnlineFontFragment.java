/*
 * Fragment for the online font layout. It binds the list plus a balance icon, balance text and
 * detail link, then defers to FontListFragmentBase. Its lifecycle overrides only call through to
 * the base class.
 */
package com.norromex.xuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.libview.CustomListView;

public class OnlineFontFragment extends FontListFragmentBase {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_font_online, container, false);
		listView = (CustomListView)view.findViewById(R.id.font_list);
		// These three balance views are assigned only here; LocalFontFragment leaves them unset.
		statusIcon = (ImageView)view.findViewById(R.id.balance_state);
		balanceText = (TextView)view.findViewById(R.id.balance_text);
		detailLink = (TextView)view.findViewById(R.id.balance_detail);
		
		// The list and balance views are assigned before super.onCreateView, so they are already set
		// when the base class's onCreateView runs.
		super.onCreateView(inflater, container, savedInstanceState);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
