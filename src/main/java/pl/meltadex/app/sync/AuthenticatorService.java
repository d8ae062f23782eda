package pl.meltadex.app.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Authenticator service that returns a subclass of AbstractAccountAuthenticator in onBind()
 */
public class AuthenticatorService extends Service {

	public AccountAuthenticator authenticator;

	@Override
	public void onCreate() {
		// Created once per service instance, so every client bound in onBind gets the same
		// authenticator's binder.
		authenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
