/*
 * Text-entry fragment that inflates its layout, publishes itself as the shared instance and
 * assigns editText before the base onCreateView runs; its lifecycle overrides only delegate.
 */
package com.norromex.xuan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norromex.xuan.font.FontPack;

public class EditFragment extends GifFragmentBase {
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sample_fragment_text, container, false);
		instance = this;
		this.editText = (EditText)root.findViewById(R.id.input_text);
		// Must follow the editText assignment, because the base attaches a text watcher to it.
		super.onCreateView(inflater, container, savedInstanceState);

		return root;
	}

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
