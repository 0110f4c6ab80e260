// Stand-in for the Facebook SDK's error type, written from the app's callers: Facebook's
// sign-in and feed are not rebuilt here.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
