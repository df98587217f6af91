// Stand-in for the obfuscated image loader FontPack.showIn calls; hands on to
// universal-image-loader, initialised on first use.
package com.a.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class g {
	private static final g instance = new g();

	public static g a() {
		return instance;
	}

	/** cancels the view's pending load */
	public void a(ImageView view) {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().cancelDisplayTask(view);
		}
	}

	/** loads url into view */
	public void a(String url, ImageView view) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		loader.displayImage(url, view);
	}
}
