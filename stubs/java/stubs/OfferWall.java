// Stand-in for the offer-wall SDK that held the user's gold. The wallet starts at 0 and earns
// nothing by itself: only award() adds to it (the app's transfer of legacy gold, or a test).
package stubs;

import android.content.Context;
import android.content.SharedPreferences;

public class OfferWall {
	private static final String PREFS = "offer_wall_stub";
	private static final String BALANCE = "balance";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getBalance(Context context) {
		return prefs(context).getInt(BALANCE, 0);
	}

	public static void award(Context context, int amount) {
		prefs(context).edit().putInt(BALANCE, getBalance(context) + amount).commit();
	}

	/** Takes amount from the wallet; false, and nothing taken, when the balance is short. */
	public static boolean spend(Context context, int amount) {
		int balance = getBalance(context);
		if (balance < amount) {
			return false;
		}
		prefs(context).edit().putInt(BALANCE, balance - amount).commit();
		return true;
	}
}
