/*
 * Gets the phone's device id and sends the scan server's login, pay and login-confirm requests.
 * The three request methods differ only in listener type, and each starts a new thread that runs
 * the shared JSON POST. The listener is called on that background thread with the response body,
 * or with null after any failure, so a caller must post UI work to the main thread itself.
 */
package com.lk.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Device id and the scan server's three requests; each request runs on a background thread and
 * hands the response body to its listener, or null when the request fails.
 */
public class ScanHelper {

	private static final String TAG = "ScanHelper";

	public static interface ScanLoginListener {
		public void ScanLoginFinish(String result);
	}

	public static interface ScanPayListener {
		public void ScanPayFinish(String result);
	}

	public static interface ScanLoginOKListener {
		public void ScanLoginOKFinish(String result);
	}

	/**
	 * 获取设备号
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The value comes from the TelephonyManager, so the caller's context needs access to that
		// system service.
		return tm.getDeviceId();
	}

	public static void LoginHttpPostMethod(final String url, final String body, final ScanLoginListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener runs on this new thread, not on the caller's.
				listener.ScanLoginFinish(post(url, body));
			}
		}).start();
	}

	public static void PayHttpPostMethod(final String url, final String body, final ScanPayListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.ScanPayFinish(post(url, body));
			}
		}).start();
	}

	public static void LoginOKHttpPostMethod(final String url, final String body, final ScanLoginOKListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.ScanLoginOKFinish(post(url, body));
			}
		}).start();
	}

	private static String post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// Ten seconds to connect and ten seconds between reads of the response; going past
			// either limit throws, and the request returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For an HTTP error status getInputStream throws, so only a successful response has
			// its body read.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1 at the end of the stream, collecting
			// the body before it is decoded as UTF-8.
			for (int n; (n = in.read(chunk)) > 0;) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			Log.d(TAG, "post to " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
