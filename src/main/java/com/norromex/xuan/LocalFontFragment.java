package com.norromex.xuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norromex.libview.CustomListView;

public class LocalFontFragment extends HomeViewBase2 {
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_font_local, container, false);
		listView = (CustomListView)view.findViewById(R.id.font_list);
		
		// listView is assigned before super.a, so it is already set when the base class's a runs.
		super.a(inflater, container, savedInstanceState);

		return view;
	}
	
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
