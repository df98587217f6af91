// Stand-in for the support-library FragmentTransaction; hands on to the platform's.
package android.support.v4.app;

public class FragmentTransaction {
	public static final int TRANSIT_NONE = android.app.FragmentTransaction.TRANSIT_NONE;

	final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	public FragmentTransaction setTransition(int transition) {
		transaction.setTransition(transition);
		return this;
	}

	/**
	 * Adds through the platform transaction, whereas the real support library keeps fragments in
	 * its own manager.
	 */
	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		transaction.add(containerViewId, fragment);
		return this;
	}

	public int commit() {
		return transaction.commit();
	}
}
