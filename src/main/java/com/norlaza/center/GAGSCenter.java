/*
 * Reports a role event to the platform as a signed GET, using the login center's uid and base URL.
 * The request runs on a new thread so the caller never waits, and the response is only logged.
 */
package com.norlaza.center;

import com.norlaza.util.GALog;
import com.norlaza.util.Http_Client;

import java.util.HashMap;
import java.util.Map;

public class GAGSCenter extends Center {

	private static GAGSCenter instance = null;

	private GAGSCenter() {
	}

	public static GAGSCenter getInstance() {
		if (instance == null) {
			instance = new GAGSCenter();
		}
		return instance;
	}

	/***
	 * 上报角色事件 (roleLogin 进入服务器, roleRegist 创建角色)
	 */
	public void sendRole(String action, String roleId, String roleName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("uid", GALoginCenter.getInstance().getUid());
		map.put("role_id", Http_Client.requestEncodeStr(roleId));
		map.put("role_name", Http_Client.requestEncodeStr(roleName));
		map.put("timestamp", "" + getTimestamp());
		// sign is put last because getSign hashes every value already in the map; the role fields
		// are signed in their URL-encoded form, which is also what gets sent.
		map.put("sign", getSign(map));

		final String url = GALoginCenter.baseURL + appId + "/" + action + "?" + Http_Client.mapToHttpString(map);

		//在主线程以外，线程启动
		new Thread(new Runnable() {
			@Override
			public void run() {
				GALog.print("sendRole return = " + Http_Client.httpClientGet(url));
			}
		}).start();
	}
}
