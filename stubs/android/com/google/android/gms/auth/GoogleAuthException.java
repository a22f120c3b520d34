// Stand-in for Google Play services' sign-in (not rebuilt): a sign-in failure.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
