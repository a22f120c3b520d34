// Stand-in for Google Play services' sign-in (not rebuilt): the token is the one that the
// platform's AccountManager holds for the account and scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
		// Only reads AccountManager's cached token; the real call fetches one from Play services.
		String token = AccountManager.get(context).peekAuthToken(account, scope);
		if (token == null) {
			throw new UserRecoverableAuthException("No token for " + account.name,
					AccountManager.newChooseAccountIntent(account, null, new String[] { account.type }, null, null, null, null));
		}
		return token;
	}
}
