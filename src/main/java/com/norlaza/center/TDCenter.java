/*
 * Forwards register and activity pause/resume events to the TalkingDataGA analytics class through
 * one lazily created shared instance that keeps no state of its own.
 */
package com.norlaza.center;

import android.app.Activity;

import com.tendcloud.tenddata.TalkingDataGA;

public class TDCenter {

	private static TDCenter instance = null;

	private TDCenter() {
	}

	public static TDCenter getInstance() {
		if (instance == null) {
			instance = new TDCenter();
		}
		return instance;
	}

	public void onRegister(String account) {
		TalkingDataGA.onRegister(account);
	}

	public void onResume(Activity activity) {
		TalkingDataGA.onResume(activity);
	}

	public void onPause(Activity activity) {
		TalkingDataGA.onPause(activity);
	}
}
