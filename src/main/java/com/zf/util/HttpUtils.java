/*
 * Sends one HTTP request and returns the whole response body as a string. GET reuses the POST path
 * with a null body. Any non-200 status or exception yields null.
 */
package com.zf.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {

	// GET 请求，返回响应内容，失败返回 null
	public static String sendGetRequest(String url, String params) {
		return sendPostRequest(params == null ? url : url + "?" + params, null);
	}

	// body 不为 null 时 POST JSON，否则 GET
	public static String sendPostRequest(String url, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				conn.getOutputStream().write(body.getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The \A delimiter makes next() read the entire body; an empty body throws here and so
			// also yields null.
			return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
