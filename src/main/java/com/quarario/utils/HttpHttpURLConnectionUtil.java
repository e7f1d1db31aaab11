package com.quarario.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.quarario.app.QuaraRioApplication;
import com.quarario.bean.ResultBean;

/**
 * Sends one request. kind: 0 POST, 1 GET, 2 DELETE, 3 PUT; POST and PUT carry json as a UTF-8
 * body. The signed-in user's token goes in the Authorization header.
 */
public class HttpHttpURLConnectionUtil {

	private static final String[] METHODS = { "POST", "GET", "DELETE", "PUT" };

	public ResultBean sendreq(String url, String json, int kind) {
		ResultBean bean = new ResultBean();
		bean.setCode(-1);
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod(METHODS[kind]);
			if (kind == 0 || kind == 3) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write((json == null ? "" : json).getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			bean.setResult(read(code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream()));
			bean.setCode(code);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bean;
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestProperty("Accept", "application/json");
		String token = QuaraRioApplication.token;
		if (token != null && !"".equals(token)) {
			conn.setRequestProperty("Authorization", "Token " + token);
		}
		return conn;
	}

	static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

}
