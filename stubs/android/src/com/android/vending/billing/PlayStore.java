// Stand-in for the Play Store's in-app billing service (the store side behind the app's
// com.app.cingle.pay.IabHelper), which can't be had here: a plain stand-in written from the app's
// calls.
package com.android.vending.billing;

/**
 * Holds the store the billing helper talks to. Unless something else is installed with set(), it
 * is a store where nothing is ever paid: billing is supported, the user owns nothing, every
 * purchase ends without payment and nothing can be consumed. Only test code installs another
 * store.
 */
public final class PlayStore {
    private static final BillingStore UNPAID = new UnpaidStore();
    private static volatile BillingStore store = UNPAID;

    private PlayStore() {
    }

    public static BillingStore get() {
        return store;
    }

    /**
     * Installs a store; null puts the unpaid store back.
     */
    public static void set(BillingStore newStore) {
        store = newStore == null ? UNPAID : newStore;
    }
}
