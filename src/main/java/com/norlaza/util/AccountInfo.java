/*
 * Stores and reads the channel id in the app's private norlaza_account preferences; getChannelId
 * returns null when nothing has been saved.
 */
package com.norlaza.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountInfo {

	private final SharedPreferences prefs;

	public AccountInfo(Context context) {
		prefs = context.getSharedPreferences("norlaza_account", Context.MODE_PRIVATE);
	}

	public void saveChannelId(String channelId) {
		prefs.edit().putString("channel_id", channelId).apply();
	}

	public String getChannelId() {
		return prefs.getString("channel_id", null);
	}
}
