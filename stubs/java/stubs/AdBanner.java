// Stand-in for the ad SDK's banner: a plain labelled view put into the container it is given.
package stubs;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdBanner {

	public static TextView attach(ViewGroup container) {
		TextView banner = new TextView(container.getContext());
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setBackgroundColor(0xFFDDDDDD);
		banner.setTextColor(0xFF333333);
		banner.setMinHeight((int) (48 * container.getResources().getDisplayMetrics().density));
		container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return banner;
	}
}
