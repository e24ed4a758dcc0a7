package com.jalvoria.changelogviewer.market.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import com.jalvoria.changelogviewer.Logger;

import java.io.IOException;

/**
 * The market sign-in token of the device's first Google account, from the AccountManager. Without
 * such an account there is no token (null).
 */
public class AuthTokenProvider {
	private static final String ACCOUNT_TYPE = "com.google";
	private static final String TOKEN_TYPE = "android";

	/**
	 * Asks for the token without a prompt, so that it is at hand when a check needs it.
	 */
	public static void init(Context context) {
		Account account = getAccount(context);
		if (account != null) {
			AccountManager.get(context).getAuthToken(account, TOKEN_TYPE, null, false, null, null);
		}
	}

	/**
	 * Asks for the token with the activity, which may prompt the user to allow it.
	 */
	public static void requestToken(Activity activity) {
		Account account = getAccount(activity);
		if (account != null) {
			AccountManager.get(activity).getAuthToken(account, TOKEN_TYPE, null, activity, null, null);
		}
	}

	/**
	 * Blocks, so it must not run on the UI thread. With notifyAuthFailure a notification asks the
	 * user to sign in when the token needs it.
	 */
	public static String getToken(boolean notifyAuthFailure, Context context) {
		Account account = getAccount(context);
		if (account == null) {
			return null;
		}
		try {
			return AccountManager.get(context).blockingGetAuthToken(account, TOKEN_TYPE, notifyAuthFailure);
		} catch (OperationCanceledException e) {
			Logger.logError("Could not get the market token", e);
		} catch (AuthenticatorException e) {
			Logger.logError("Could not get the market token", e);
		} catch (IOException e) {
			Logger.logError("Could not get the market token", e);
		}
		return null;
	}

	private static Account getAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		return accounts.length == 0 ? null : accounts[0];
	}
}
