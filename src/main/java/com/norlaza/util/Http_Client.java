/*
 * Static helpers for the signed requests: join a map into a query string, URL-encode a value as
 * UTF-8, and run a GET that returns the body or null.
 */
package com.norlaza.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Http_Client {

	/**
	 * key=value&key=value, 值按原样拼接
	 */
	public static String mapToHttpString(Map<String, String> map) {
		// Entries come in the map's own iteration order and values are appended as given, so
		// callers must encode the values first; for a HashMap, {a=1, b=2} may come out in either
		// order.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	public static String requestEncodeStr(String str) {
		return URLEncoder.encode(str, StandardCharsets.UTF_8);
	}

	/**
	 * GET 请求, 成功返回内容, 失败返回 null
	 */
	public static String httpClientGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A status other than 200, a connect or read timeout after 10 seconds, or any
			// exception all return null, so callers cannot tell these cases apart.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			GALog.print("httpClientGet " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
