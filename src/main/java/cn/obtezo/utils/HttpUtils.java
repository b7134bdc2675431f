/*
 * Blocking form POST helper that does network I/O on the caller's thread, so it must not run on
 * the Android main thread.
 */
package cn.obtezo.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	/**
	 * Posts params as a url-encoded form and returns the response body, or "" when the request
	 * fails or the server does not answer 200.
	 */
	public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Each key and value is encoded with the given charset and joined as k=v&k=v, e.g. {a:
			// "x y"} gives a=x+y; a null value makes URLEncoder throw, which lands in the catch
			// and returns "".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
						.append(URLEncoder.encode(entry.getValue(), encode));
			}
			byte[] data = body.toString().getBytes(encode);

			conn = (HttpURLConnection) new URL(strUrl).openConnection();
			// Five seconds each for connecting and for reading; a timeout also ends in the catch
			// and returns "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Content-Length is the encoded byte count, not the character count.
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();

			// Any status other than 200, including other 2xx codes, returns "" without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			// The body is decoded with the request's charset, whatever charset the server
			// declares.
			return new String(bos.toByteArray(), encode);
		} catch (Exception e) {
			Log.e("http", "submitPostData failed: " + e);
			return "";
		} finally {
			// Runs on every path, including both early returns and the catch.
			if (conn != null)
				conn.disconnect();
		}
	}
}
