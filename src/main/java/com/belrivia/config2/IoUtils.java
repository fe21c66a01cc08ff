/*
 * File and stream helpers over the app's assets and private files directory: reading the bundled
 * manifest, copying or draining streams, and checking stored files.
 */
package com.belrivia.config2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IoUtils {
	private static final int BUFFER_SIZE = 0x1000;

	/**
	 * Lines are joined with no separator, so newlines are dropped; the result is null when the
	 * asset is missing, unreadable or empty.
	 */
	public static String readManifest(Context ctx) {
		String result = null;
		BufferedReader in = null;

		try {
			in = new BufferedReader(new InputStreamReader(ctx.getAssets()
					.open("manifest.json"), "UTF-8"));

			String s;

			while ((s = in.readLine()) != null) {
				result = result == null ? s : result + s;
			}

		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return result;

	}

	public static long getFileLength(Context context, String fileName) {
		// getFileStreamPath resolves the name inside the app's private files directory; a missing
		// file reports length 0.
		File file = context.getFileStreamPath(fileName);

		if (file.exists()) {
			return file.length();
		} else {
			return 0;
		}
	}

	public static String readStreamToString(InputStream is) {
		String result = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = -1;
			while ((read = is.read()) != -1) {
				baos.write(read);
			}
			// Decodes with the platform default charset; on an IOException the bytes read so far
			// are discarded and "" is returned.
			result = baos.toString();
		} catch (IOException ioe) {

		}
		return result;
	}

	/**
	 * Copies in 4 KB chunks and returns the byte count; neither stream is closed.
	 */
	public static long copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[BUFFER_SIZE];

		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;

	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	public static boolean fileExists(Context ctx, String fileName) {
		File file = ctx.getFileStreamPath(fileName);
		// An existing but empty file counts as absent.
		return (file.exists() && file.length() > 0);
	}
}
