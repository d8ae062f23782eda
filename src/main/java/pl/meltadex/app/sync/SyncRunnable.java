/*
 * Executor task for AccountSyncer's fallback sync: it looks up the current account when it runs
 * and calls performSync with fallback true, doing nothing if there is no account.
 */
package pl.meltadex.app.sync;

import android.accounts.Account;

public class SyncRunnable implements Runnable {
    private final AccountSyncer syncer;

    public SyncRunnable(AccountSyncer syncer) {
        this.syncer = syncer;
    }

    @Override
    public void run() {
        Account account = AccountAuthenticator.getCurrentAccount(syncer.getContext());

        if (account != null) {
            syncer.performSync(account, true);
        }
    }
}
