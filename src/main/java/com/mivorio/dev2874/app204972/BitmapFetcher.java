/*
 * Opens a stream on the URL, decodes it with BitmapFactory and closes the stream in a finally
 * block, so it is closed whether decoding returns or throws.
 */
package com.mivorio.dev2874.app204972;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class BitmapFetcher {
	/** Downloads and decodes the image; null when it cannot be read or decoded. */
	static Bitmap fetch(String url) {
		try {
			// A malformed URL string throws MalformedURLException, which is an IOException, so it
			// also ends in null.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
