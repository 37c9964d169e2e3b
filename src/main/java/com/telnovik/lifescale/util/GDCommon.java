package com.telnovik.lifescale.util;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;

import com.telnovik.lifescale.application.AppConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Random;

/**
 * Small shared helpers: URL form encoding, app URL checks, null-safe closing and random text.
 */
public final class GDCommon {

	public static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random RANDOM = new Random();

	/** URL form encoding in UTF-8: "a@b.com" gives "a%40b.com". */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when the URL's host is the host of the server URL or of the terms URL; the port and
	 * scheme are not compared.
	 */
	public static boolean isLifescaleUrl(String url) {
		String host = getHost(url);
		return host != null && (host.equalsIgnoreCase(getHost(AppConfig.getServerBaseUrl()))
				|| host.equalsIgnoreCase(getHost(AppConfig.getTosUrl())));
	}

	/** An app URL whose path holds "competition". */
	public static boolean isCompetitionUrl(String url) {
		if (!isLifescaleUrl(url)) {
			return false;
		}
		String path = Uri.parse(url).getPath();
		return path != null && path.contains("competition");
	}

	private static String getHost(String url) {
		return StringUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
	}

	public static <T> T newInstance(Class<T> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("unable to create " + clazz.getName(), e);
		}
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.i("GDCommon", "close failed: %s", e.getMessage());
			}
		}
	}

	public static void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/** n random letters and digits. */
	public static String generateRandom(int n) {
		StringBuilder buffer = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			buffer.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return buffer.toString();
	}
}
