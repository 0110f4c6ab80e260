// Stand-in for the Facebook SDK's dialog error, written from the app's callers: Facebook's
// sign-in and feed are not rebuilt here.
package com.facebook.android;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
