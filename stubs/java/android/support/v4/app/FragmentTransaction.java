// Stand-in for the obfuscated support-library FragmentTransaction; hands on to the platform's.
package android.support.v4.app;

public class FragmentTransaction {
	final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** setTransition */
	public FragmentTransaction a(int transition) {
		transaction.setTransition(transition);
		return this;
	}

	/** add */
	public FragmentTransaction a(int containerViewId, Fragment fragment) {
		transaction.add(containerViewId, fragment);
		return this;
	}

	/** commit */
	public int a() {
		return transaction.commit();
	}
}
