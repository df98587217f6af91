// Stand-in for the obfuscated support-library Fragment this code was built with; hands on to the
// platform's android.app.Fragment under the short names the project calls.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

	/** getActivity() */
	public FragmentActivity c() {
		return (FragmentActivity) getActivity();
	}

	/** onCreateView */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	/** onResume */
	public void i() {
	}

	/** onPause */
	public void j() {
	}

	/** onDestroy */
	public void m() {
	}

	@Override
	public void onResume() {
		super.onResume();
		i();
	}

	@Override
	public void onPause() {
		super.onPause();
		j();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m();
	}
}
