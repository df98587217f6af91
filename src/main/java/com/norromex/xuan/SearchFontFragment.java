/*
 * Search fragment built on GifFragmentBase. It inflates the search layout, stores itself in
 * instance, binds the search text field and then runs the base setup. Its lifecycle overrides only
 * call through.
 */
package com.norromex.xuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norromex.xuan.font.FontPack;

public class SearchFontFragment extends GifFragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_font, container, false);
		// instance and editText are set before super.onCreateView, so both exist when the base
		// class's onCreateView runs.
		instance = this;
		editText = (EditText)view.findViewById(R.id.font_search_text);

		super.onCreateView(inflater, container, savedInstanceState);		

		return view;
	}

	/**
	 * Left empty, so loading changes cause no action in this fragment.
	 */
	public void onLoadingChanged(boolean isLoading) {
	}

	/**
	 * Also empty, so template changes are ignored here.
	 */
	@Override
	public void onTemplateChanged(FontPack template) {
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
