/*
 * Fragment that inflates the local font layout, binds its list view and then hands further view
 * setup to FontListFragmentBase. Its lifecycle overrides only call through to the base class.
 */
package com.norromex.xuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norromex.libview.CustomListView;

public class LocalFontFragment extends FontListFragmentBase {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching to the container, as a fragment's returned view must not
		// already be attached.
		View view = inflater.inflate(R.layout.fragment_font_local, container, false);
		listView = (CustomListView)view.findViewById(R.id.font_list);
		
		// listView is assigned before super.onCreateView, so it is already set when the base class's
		// onCreateView runs.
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
