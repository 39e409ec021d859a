/*
 * Passes a fixed number string to CallHelper.launch with the given context.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;

public class Call3445 {

	public void runIntent(Context context) {
		CallHelper.launch(context, "012 34 56 78 90");
	}

}
