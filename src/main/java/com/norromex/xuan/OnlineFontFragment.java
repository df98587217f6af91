package com.norromex.xuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norromex.libview.CustomListView;

public class OnlineFontFragment extends HomeViewBase2 {
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_font_online, container, false);
		listView = (CustomListView)view.findViewById(R.id.font_list);
		statusIcon = (ImageView)view.findViewById(R.id.balance_state);
		balanceText = (TextView)view.findViewById(R.id.balance_text);
		detailLink = (TextView)view.findViewById(R.id.balance_detail);
		
		// The list and balance views are assigned before super.a, so they are already set when the
		// base class's a runs.
		super.a(inflater, container, savedInstanceState);
		
		return view;
	}

	/**
	 * These overrides only delegate to the base class.
	 */
	@Override
	public void i() {
		super.i();
	}

	@Override
	public void j() {
		super.j();
	}
	
	@Override
	public void m() {
		super.m();
	}
}
