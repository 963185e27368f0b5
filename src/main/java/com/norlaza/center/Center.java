/*
 * Keeps the app id, key, channel and session fields that the platform centers share, set by init,
 * and builds the whole-second timestamp and the signature that the subclasses add to each request
 * map.
 */
package com.norlaza.center;

import android.app.Activity;

import com.norlaza.util.MD5Util;

import java.util.Map;
import java.util.TreeMap;

public class Center {

	protected Activity activity;
	protected String appId;
	protected String appKey;
	protected String channelId;
	protected String deviceId;
	protected String uid;
	protected String account;
	protected String token;

	public void init(Activity activity, String appId, String appKey, String channelId) {
		this.activity = activity;
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAccount() {
		return account;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * 秒级时间戳
	 */
	protected long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * md5(md5(按 key 升序拼接的值) + appKey)
	 */
	protected String getSign(Map<String, String> map) {
		StringBuilder values = new StringBuilder();
		// TreeMap orders the values by key, so {b=2, a=1} joins to "12" and gives md5(md5("12") +
		// appKey); the keys themselves are never hashed.
		for (String value : new TreeMap<String, String>(map).values()) {
			values.append(value);
		}
		return MD5Util.md5(MD5Util.md5(values.toString()) + appKey);
	}
}
