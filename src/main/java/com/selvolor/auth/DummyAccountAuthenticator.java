/*
 * Account authenticator in which every operation only logs its own name at verbose level under the
 * tag "TestingDemo" and returns null. It therefore adds no accounts, issues no tokens and checks
 * no credentials.
 */
package com.selvolor.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class DummyAccountAuthenticator extends AbstractAccountAuthenticator {
	private final Context context;

	public DummyAccountAuthenticator(Context context) {
		super(context);

		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Log.v("TestingDemo", "addAccount");
		// Under the AbstractAccountAuthenticator contract, a null Bundle means the result will be
		// sent later through response, which none of these methods call.
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		Log.v("TestingDemo", "confirmCredentials");
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		Log.v("TestingDemo", "editProperties");
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		Log.v("TestingDemo", "getAuthToken");
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Log.v("TestingDemo", "getAuthTokenLabel");
		// Gives a null label for any token type.
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Log.v("TestingDemo", "hasFeatures");
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		Log.v("TestingDemo", "updateCredentials");
		return null;
	}
}
