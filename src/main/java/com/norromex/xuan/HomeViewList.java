package com.norromex.xuan;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeView's pack list, with the balance.
 */
public class HomeViewList extends OnlineFontFragment {
	/** Recently used pack paths, for packs whose source is RECENT. */
	public static List<String> recentNames = new ArrayList<String>();
}
