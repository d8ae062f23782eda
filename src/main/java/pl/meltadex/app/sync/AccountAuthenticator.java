/*
 * Manages the app's single device account through Android's AccountManager. It creates the account
 * from a logged-in User and stores the user's id, username, email, device id and privacy consent
 * as account user data, plus an auth token. Static helpers read the current account back and
 * rebuild a User from that stored data, and logout removes the accounts. The authenticator
 * overrides answer system requests with login or registration intents or with a cached token. The
 * shared static lock serialises account creation, removal and lookups, and login and logout also
 * notify SyncRepository.
 */
package pl.meltadex.app.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import app.tracking.Analytics;

import app.analytics.EventProperties;

import app.core.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.meltadex.app.R;
import pl.meltadex.app.api.User;
import pl.meltadex.app.api.User.PrivacyConsent;
import pl.meltadex.app.routes.RouteOperations;
import pl.meltadex.app.tracks.TrackDataProvider;
import pl.meltadex.app.tracks.TrackDataProviderHelper;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Static, so every instance and every static helper synchronise on the same monitor.
     */
    public static final Object lock = new Object();
    public final Context context;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the authenticator; addAccount uses it to show the single-account toast on that thread.
     */
    public final Handler handler;

    public interface AccountCallback {
        void onSuccess();
        void onError();
    }

    public interface AccountRemovalCallback {
        void onComplete();
    }

    public static class AccountUser {
        public final Account account;
        public final User user;

        public AccountUser(Account account, User user) {
            this.account = account;
            this.user = user;
        }
    }

    public AccountAuthenticator(Context context) {
        super(context);

        this.context = context;
        this.handler = new Handler();
    }

    /**
     * Hands the request to the system, which calls addAccount on the registered authenticator; the
     * activity argument lets AccountManager start the intent that addAccount returns.
     */
    public static void startAddAccount(Activity activity) {
        AccountManager.get(activity).addAccount(activity.getString(R.string.account_type),
                "auth_token:read,write", null, null, activity, null, null);
    }

    public static void setAccountForUser(Context context, User user, AccountAuthenticatorResponse response,
                                         AccountCallback callback) {
        // Any existing account is replaced, but its local data is cleared only when the new user
        // has a different id. Logging in again as the same user therefore keeps local data.
        User prevUser = getCurrentUser(context);

        if (prevUser != null) {
            // Creation runs from the removal completion callback and is then posted to the main
            // looper, so the new account is added only after the old ones are removed.
            removeAccounts(context, prevUser.getId() != user.getId(),
                    () -> createAccountOnMainThread(context, user, response, callback));
        } else {
            // With no previous user, the account is created synchronously on the calling thread.
            createAccount(context, user, response, callback);
        }
    }

    public static void createAccount(Context context, User user,
                                             AccountAuthenticatorResponse response,
                                             AccountCallback callback) {
        AccountManager accountManager = AccountManager.get(context);

        // The account name is the user's display name, while the numeric id is kept separately in
        // user data, where loadAccountAndUser parses it back.
        Account account = new Account(user.getDisplayName(), context.getString(R.string.account_type));

        Bundle userData = new Bundle();

        userData.putString("id", String.valueOf(user.getId()));
        // A Facebook user may have no username; getUserData gives null for a missing key alike.
        if (user.getUsername() != null) {
            userData.putString("username", user.getUsername());
        }
        userData.putString("email", user.getEmail());
        userData.putString("device_id", user.getDeviceId());
        // Stored as text; loadAccountAndUser turns it back into a value with
        // PrivacyConsent.fromString.
        userData.putString("privacy_consent", user.getPrivacyConsent().toString());

        // Holding the lock across the add and the token write keeps getCurrentUser and
        // getCurrentAccount from seeing the account before its token is stored.
        synchronized (lock) {
            // A null response, or addAccountExplicitly returning false (as when an account with
            // this name and type already exists), reports onError and skips every later step.
            if (response != null && accountManager.addAccountExplicitly(account, null, userData)) {
                accountManager.setAuthToken(account, "auth_token:read,write", user.getAuthToken());
            } else {
                callback.onError();

                return;
            }
        }

        // Both providers are marked syncable and set to sync automatically, so the system can
        // schedule syncs for this account without a manual request.
        ContentResolver.setIsSyncable(account, "pl.meltadex.app.RouteDataProvider", 1);
        ContentResolver.setSyncAutomatically(account, "pl.meltadex.app.RouteDataProvider", true);

        ContentResolver.setIsSyncable(account, TrackDataProvider.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(account, TrackDataProvider.AUTHORITY, true);

        // Routes and tracks already on the device are reassigned to the logged-in user's id.
        RouteOperations.assignRoutesToUser(context, user.getId());
        TrackDataProviderHelper.assignTracksToUser(context, user.getId());

        // The caller's callback fires before SyncRepository hears of the login and before the
        // authenticator response gets its result.
        callback.onSuccess();

        SyncRepository.getInstance().onLogin(user);

        // Answering the response with the account name and type completes the add-account request
        // that the system started through addAccount.
        Bundle result = new Bundle();

        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);

        response.onResult(result);

        Analytics.getInstance(context)
                .setUserProperty(EventProperties.of("status", user.getStatus()));
    }

    /**
     * The flag does not choose a fallback account; it decides whether user data is read. A null
     * account means the first account of the app's type is used. The results are (null, null) with
     * no account, (account, null) when the flag is false, and (account, user) when the stored data
     * parses.
     */
    public static AccountUser loadAccountAndUser(Context context, Account account, boolean allowFallbackAccount) {
        AccountManager accountManager = AccountManager.get(context);

        if (account == null) {
            Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.account_type));

            if (accounts.length != 0) {
                account = accounts[0];
            }
        }

        if (account != null && allowFallbackAccount) {
            try {
                // Long.parseLong throws NumberFormatException when "id" is missing (null) or not
                // numeric, which sends control to the catch below.
                User user = new User(Long.parseLong(accountManager.getUserData(account, "id")),
                        accountManager.getUserData(account, "username"),
                        accountManager.getUserData(account, "email"),
                        accountManager.getUserData(account, "device_id"),
                        PrivacyConsent.fromString(accountManager.getUserData(account, "privacy_consent")));

                return new AccountUser(account, user);
            } catch (NumberFormatException e) {
                Logger.logThrowableWithMessage(e, "cannot parse account user data");

                // The broken account is removed later by a logout posted to the main looper, and
                // the caller gets an AccountUser with both fields null, as if no one were logged
                // in.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> logoutOnMainThread(context));

                return new AccountUser(null, null);
            }
        }

        return new AccountUser(account, null);
    }

    /**
     * Returns null only when there is no account. Otherwise it blocks the calling thread until
     * AccountManager supplies a token, and it turns a null token or any account-manager failure
     * into a RuntimeException.
     */
    public static String fetchAuthToken(Context context) {
        Account account = getCurrentAccount(context);

        if (account == null) {
            return null;
        } else {
            try {
                // Passing true asks AccountManager to post a notification on authentication
                // failure instead of returning an intent to the caller.
                String token = AccountManager.get(context)
                        .blockingGetAuthToken(account, "auth_token:read,write", true);

                if (token != null) {
                    return token;
                }

                throw new RuntimeException("auth token is null");
            } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                throw new RuntimeException("cannot retrieve auth token", e);
            }
        }
    }

    /**
     * The user lookups pass true so that user data is parsed. getCurrentAccount passes false, so
     * it never reads user data and a corrupt id cannot trigger a logout from it.
     */
    public static User getCurrentUser(Context context) {
        synchronized (lock) {
            return loadAccountAndUser(context, null, true).user;
        }
    }

    public static User getUserForAccount(Context context, Account account) {
        synchronized (lock) {
            return loadAccountAndUser(context, account, true).user;
        }
    }

    public static Account getCurrentAccount(Context context) {
        synchronized (lock) {
            return loadAccountAndUser(context, null, false).account;
        }
    }

    /**
     * Scans the two listed device account types in order and returns the first account name that
     * matches the email pattern. It returns null if no name matches or if listing the accounts
     * throws SecurityException. RegisterDialog uses it to prefill its email field.
     */
    public static String findAccountEmail(Context context) {
        try {
            List<Account> accountList = new ArrayList<>();

            accountList.addAll(Arrays.asList(AccountManager.get(context)
                    .getAccountsByType("com.facebook.auth.login")));

            accountList.addAll(Arrays.asList(AccountManager.get(context)
                    .getAccountsByType("com.google")));

            for (Account account : accountList) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }

            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Does nothing when no account exists.
     */
    public static void invalidateCurrentToken(Context context, String token) {
        Account account = getCurrentAccount(context);

        if (account != null) {
            invalidateToken(context, account, token, true);
        }
    }

    /**
     * Removes the token from AccountManager's cache. With retry set, a blocking token request
     * follows; with the cache cleared, the authenticator's getAuthToken answers it with the login
     * intent. The fetched result is discarded and its exceptions are swallowed, so the caller
     * blocks for the request but never sees its errors.
     */
    public static void invalidateToken(Context context, Account account, String token, boolean retry) {
        AccountManager.get(context)
                .invalidateAuthToken(account.type, token);

        if (retry) {
            try {
                AccountManager.get(context)
                        .blockingGetAuthToken(account, "auth_token:read,write", true);
            } catch (OperationCanceledException | IOException | AuthenticatorException ignored) { }
        }
    }

    public static void createAccountNow(Context context, User user, AccountAuthenticatorResponse response,
                                         AccountCallback callback) {
        createAccount(context, user, response, callback);
    }

    /**
     * Posts creation to the main looper, so it runs there whichever thread delivered the removal
     * callback.
     */
    public static void createAccountOnMainThread(Context context, User user, AccountAuthenticatorResponse response,
                                                  AccountCallback callback) {
        new Handler(Looper.getMainLooper()).post(
                () -> createAccountNow(context, user, response, callback));
    }

    public static void logoutOnMainThread(Context context) {
        logout(context);
    }

    /**
     * Removal callback for releases before LOLLIPOP_MR1. It clears sync data through
     * SyncRepository.onLogout only when removeData is set, then signals completion; the future's
     * result is not read.
     */
    public static void onAccountRemoved(boolean removeData, AccountRemovalCallback callback,
                                         AccountManagerFuture<Bundle> future) {
        if (removeData) {
            SyncRepository repository = SyncRepository.getInstance();

            repository.onLogout();
        }

        if (callback != null) {
            callback.onComplete();
        }
    }

    public static void logout(Context context) {
        removeAccounts(context, true, null);
    }

    /**
     * From API 22 removal is synchronous, and onLogout and the callback run right away, even when
     * there were no accounts. Older releases use the asynchronous removeAccount, and onLogout and
     * the callback run only from the first removal's callback, so with no accounts neither runs.
     */
    public static void removeAccounts(Context context, boolean removeData, AccountRemovalCallback callback) {
        AccountManager accountManager = AccountManager.get(context);

        Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.account_type));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            synchronized (lock) {
                for (Account account : accounts) {
                    accountManager.removeAccountExplicitly(account);
                }
            }

            if (removeData) {
                SyncRepository repository = SyncRepository.getInstance();

                repository.onLogout();
            }

            if (callback != null) {
                callback.onComplete();
            }
        } else {
            AccountManagerCallback<Bundle> removalCallback = future -> onAccountRemoved(removeData, callback, future);

            synchronized (lock) {
                for (Account account : accounts) {
                    accountManager.removeAccount(account, null, removalCallback, null);

                    // execute callback only for the first account
                    removalCallback = null;
                }
            }
        }
    }

    public static void setPrivacyConsent(Context context, PrivacyConsent privacyConsent) {
        updatePrivacyConsent(context, privacyConsent, null);
    }

    /**
     * Does nothing without an account, and a null email leaves the stored email unchanged. These
     * values are what loadAccountAndUser reads on its next call.
     */
    public static void updatePrivacyConsent(Context context, PrivacyConsent privacyConsent, String email) {
        Account account = getCurrentAccount(context);

        if (account != null) {
            AccountManager.get(context)
                    .setUserData(account, "privacy_consent", privacyConsent.toString());

            if (email != null) {
                AccountManager.get(context)
                        .setUserData(account, "email", email);
            }
        }
    }

    /**
     * Only one account is allowed, so an existing account produces an unsupported-operation error
     * and a toast posted through handler. Otherwise the method returns a login intent, or a
     * registration intent when options carry "bundle:register_user" as true. The response travels
     * inside the intent so the started screen can complete the request.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Logger.info("---------------- addAccount");

        Account account = getCurrentAccount(context);

        if (account != null) {
            Bundle bundle = new Bundle();

            bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.error_one_account_allowed));

            handler.post(this::showSingleAccountToast);

            return bundle;
        }

        Intent intent = new Intent(context, LoginActivity.class);

        if (options != null && options.getBoolean("bundle:register_user", false)) {
            intent = new Intent(context, RegisterActivity.class);
        }

        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle bundle = new Bundle();

        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Logger.info("---------------- confirmCredentials");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Logger.info("---------------- editProperties");
        return null;
    }

    /**
     * Returns the cached token when one is stored and non-empty; otherwise it returns the login
     * intent, so a missing or invalidated token sends the user back to login.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        Logger.info("---------------- getAuthToken");

        AccountManager accountManager = AccountManager.get(context);

        String authToken = accountManager.peekAuthToken(account, authTokenType);

        if (!TextUtils.isEmpty(authToken)) {
            Bundle result = new Bundle();

            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);

            return result;
        }

        Intent intent = new Intent(context, LoginActivity.class);

        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle bundle = new Bundle();

        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;

    }

    /**
     * This and the next two operations are unsupported and throw after logging.
     */
    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Logger.info("---------------- getAuthTokenLabel");

        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Logger.info("---------------- hasFeatures");

        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        Logger.info("---------------- updateCredentials");

        throw new UnsupportedOperationException();
    }

    /**
     * Runs through handler because a Toast must be shown from a thread with a looper.
     */
    public final void showSingleAccountToast() {
        Toast.makeText(context, R.string.error_one_account_allowed, Toast.LENGTH_LONG).show();
    }
}
