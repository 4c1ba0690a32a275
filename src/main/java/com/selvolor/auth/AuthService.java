/*
 * Bound service that hands DummyAccountAuthenticator's binder to the account framework.
 */
package com.selvolor.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthService extends Service {
	private DummyAccountAuthenticator authenticator;

	public AuthService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Relies on onCreate having built the authenticator; the system calls onCreate before
		// onBind.
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		authenticator = new DummyAccountAuthenticator(this);
	}

	@Override
	public void onDestroy() {
	}
}
