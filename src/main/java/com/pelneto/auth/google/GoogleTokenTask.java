/*
 * Supplies BaseTokenTask's access token by asking GoogleAuthUtil for the account and scope given
 * at construction. An IOException from getToken propagates to doInBackground.
 */
package com.pelneto.auth.google;

import android.app.Activity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

public class GoogleTokenTask extends BaseTokenTask {

	public GoogleTokenTask(Activity activity, String scope, String accountName,
			String source) {
		super(activity, scope, accountName, source);
	}

	@Override
	protected String fetchAccessToken() throws IOException {
		String token = null;
		try {
			token = GoogleAuthUtil.getToken(activity, accountName, scope);
		} catch (GooglePlayServicesAvailabilityException playEx) {
			// not handled; no token is returned
		} catch (UserRecoverableAuthException userAuthEx) {
			// Start the user recoverable action using the intent returned by
			// getIntent()
			activity.startActivityForResult(userAuthEx.getIntent(), requestCode);
			// Returning null makes signIn refresh the sign-in UI and stop. The launched activity's
			// result goes to the activity, not to this task.
			return null;
		} catch (GoogleAuthException fatalException) {
			// Only logged; the token stays null.
			logError("Unrecoverable error " + fatalException.getMessage(),
					fatalException);
		}
		return token;
	}
}
