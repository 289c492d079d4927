/*
 * Blocking HTTP POST client for the app's backend. The form and multipart entry points each check
 * connectivity, build a request body in memory and hand it to post. post adds the signed-in user's
 * token header, sends the body with a fixed length, and returns the UTF-8 response text only for
 * status 200. Every exception is caught in the entry points, printed, and turned into null. A null
 * result therefore covers no network, failure and non-200 alike, and callers cannot tell these
 * apart. These calls block, so they belong off the UI thread.
 */
package com.talnono.util;

import com.talnono.application.FXSApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：POST 参数，返回应答内容；没有网络、连接失败或状态码不是 200 时返回 null。
 */
public class HttpUrlConnectionUtil {

	/**
	 * One charset for encoding the form and body text and for decoding responses.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * 无参数的 POST 请求
	 */
	public static String Connection(FXSApplication app, String url) {
		// Sends an empty form body rather than no body, because post always writes the byte array.
		return Connection(app, null, url);
	}

	/**
	 * 以表单（UTF-8 编码）POST 参数
	 */
	public static String Connection(FXSApplication app, Map<String, Object> params, String url) {
		// Connectivity is checked before any work, so offline calls return null at once.
		if (!PhoneInfo.isNetworkAvailable(app))
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				// Parameters follow the map's iteration order; a null value is sent as an empty
				// value. Example: {a="x y", b=null} becomes "a=x+y&b=", because URLEncoder writes
				// a space as '+'.
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue().toString(), CHARSET));
				}
			}
			return post(app, url, "application/x-www-form-urlencoded; charset=" + CHARSET, sb.toString().getBytes(CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以 multipart/form-data 上传参数和一个文件
	 */
	public static String Connection4UploadImg(FXSApplication app, Map<String, String> params, File file, String url) {
		if (!PhoneInfo.isNetworkAvailable(app))
			return null;
		// The boundary is built from the current time so that it is unlikely to appear in the body
		// text.
		String boundary = "----fxs" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each text field becomes its own part. A null value is sent as an empty part,
					// not skipped.
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(CHARSET));
				}
			}
			// The file part is always labelled image/jpeg under the field name "file", whatever
			// its real type. A null file throws here and is reported as null.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(CHARSET));
			// The whole file is copied into memory so that the exact body length is known before
			// sending.
			InputStream in = new FileInputStream(file);
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			// The closing boundary ends with "--", which marks the last part.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			return post(app, url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Shared sender for both body types: it sets timeouts and headers, writes the body, and reads
	 * the reply only on HTTP 200.
	 */
	private static String post(FXSApplication app, String url, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// OVER_TIME is in seconds; the connection API takes milliseconds.
			conn.setConnectTimeout(Constants.OVER_TIME * 1000);
			conn.setReadTimeout(Constants.OVER_TIME * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", contentType);
			// 已登录时带上用户的 token
			if (app.user != null && app.user.getToken() != null && app.user.getToken().length() > 0)
				conn.setRequestProperty("token", app.user.getToken());
			// A fixed length lets the body stream without internal buffering and sends a
			// Content-Length header. It must equal the bytes written below, or the request fails.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			// Any other status returns null without reading the error body; the finally block
			// still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			// Decodes the whole reply as UTF-8.
			return out.toString(CHARSET);
		} finally {
			// Runs on every path, including after exceptions, which then propagate to the caller's
			// catch.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// 4096-byte chunks; the loop ends only at end of stream.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
