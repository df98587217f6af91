/*
 * Sets the drawable of the activity's ImageView with the given id, and does nothing when no view
 * has that id.
 */
package com.norromex.utility;

import android.app.Activity;
import android.widget.ImageView;

public class ViewUtils {

	public static void setButtonImage(Activity activity, int viewId, int drawableId) {
		ImageView button = (ImageView) activity.findViewById(viewId);
		if (button != null) {
			button.setImageResource(drawableId);
		}
	}
}
