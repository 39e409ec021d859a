/*
 * A click starts an ACTION_VIEW intent for one fixed web address through the context given at
 * construction, and the system picks the app that shows it.
 */
package com.mivorio.dev2874.app204972;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer page that the about dialog links to.
 */
final class MivorioClickListener implements View.OnClickListener {
	private final Context context;

	MivorioClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://profiles.example/developer")));
	}
}
