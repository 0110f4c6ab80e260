// Stand-in for the Facebook SDK's client, written from the app's callers: Facebook's sign-in
// and feed are not rebuilt here. Sign-in always succeeds; a dialog logs what it would post and
// completes with those parameters.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	private static final String TAG = "Facebook";

	private final String appId;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/**
	 * Calls the listener before returning, whereas the SDK completes only after the user answers
	 * its sign-in screen.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		Log.i(TAG, "app " + appId + " signed in with " + String.join(",", permissions));
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i(TAG, action + ": " + parameters);
		listener.onComplete(parameters);
	}

	/**
	 * Does nothing here, unlike the SDK, which uses it to finish sign-in from the activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
