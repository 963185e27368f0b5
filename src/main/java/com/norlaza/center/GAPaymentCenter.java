/*
 * Builds the signed URL of the payment page for one order; it makes no request itself, since the
 * caller loads the URL. init must have run first so that appId, channelId and appKey are set.
 */
package com.norlaza.center;

import com.norlaza.util.Http_Client;

import java.util.HashMap;
import java.util.Map;

public class GAPaymentCenter extends Center {

	static final String payURL = "http://pay.gameplatform.example/2.0/";
	private static GAPaymentCenter instance = null;

	private GAPaymentCenter() {
	}

	public static GAPaymentCenter getInstance() {
		if (instance == null) {
			instance = new GAPaymentCenter();
		}
		return instance;
	}

	/***
	 * 支付页面地址
	 */
	public String getPayUrl(int money, String productName, String uid, String roleId, String serverId, String orderId, String ext) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appid", appId);
		map.put("channel_id", channelId);
		map.put("uid", uid);
		map.put("role_id", Http_Client.requestEncodeStr(roleId));
		map.put("server_id", Http_Client.requestEncodeStr(serverId));
		map.put("cpOrder_id", Http_Client.requestEncodeStr(orderId));
		// money goes in as a plain integer string, e.g. 600 becomes "600", while the text fields
		// are URL-encoded before signing so the sign covers exactly the values sent.
		map.put("money", "" + money);
		map.put("product_name", Http_Client.requestEncodeStr(productName));
		map.put("ext", Http_Client.requestEncodeStr(ext));
		map.put("timestamp", "" + getTimestamp());
		map.put("sign", getSign(map));
		return payURL + appId + "/pay?" + Http_Client.mapToHttpString(map);
	}
}
