/*
 * Builds a tel: URI from the given number and starts the dial activity with it through the passed
 * context.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class CallHelper {
	/** Opens the dialer with the number filled in; the user places the call. */
	static void launch(Context context, String number) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
