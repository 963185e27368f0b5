/*
 * Shared holder of the application context, from which it reads the device's Android ID and opens
 * the saved account preferences; setContext must run before either getter.
 */
package com.norlaza.loginsdk;

import android.content.Context;
import android.provider.Settings;

import com.norlaza.util.AccountInfo;

public class SdkUtil {

	private static SdkUtil instance = null;
	private Context context;

	private SdkUtil() {
	}

	public static SdkUtil getInstance() {
		if (instance == null) {
			instance = new SdkUtil();
		}
		return instance;
	}

	public void setContext(Context context) {
		// Keeps the application context rather than the activity, so the long-lived singleton
		// holds no activity.
		this.context = context.getApplicationContext();
	}

	public PhoneInfo getPhoneInfo() {
		return new PhoneInfo();
	}

	public AccountInfo getAccountInfo() {
		return new AccountInfo(context);
	}

	public class PhoneInfo {
		public String getDevId() {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}
}
