package com.mivorio.dev2874.app204972;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Factory that creates the about dialog.
 */
final class AboutDialogFactory
{
	/**
	 * Create an about dialog.
	 * @param ctx The context to be used to create the about dialog. Must
	 * not be null.
	 * @return The dialog.
	 */
	static AlertDialog createAboutDialog(Context ctx)
	{
		// Title
		String title = ctx.getString(R.string.about_dialog_title,
			ctx.getString(R.string.app_name));

		// Create and inflate about view
		Context themeCtx = new ContextThemeWrapper(ctx, R.style.AboutDialog);
		// Inflating through the wrapper makes the layout's attributes resolve against the
		// AboutDialog style; a null parent means the view is attached only when the dialog shows
		// it.
		View v = View.inflate(themeCtx, R.layout.about_dialog, null);

		// Set up text
		TextView appVersion = (TextView) v.findViewById(R.id.app_version);
		// Each view is looked up and null-checked, so a layout variant without that view still
		// produces a dialog.
		if (appVersion != null)
		{
			// The version string is parsed as HTML, so markup in the resource template is
			// rendered; an empty version leaves only the template text.
			appVersion.setText(Html.fromHtml(ctx.getString(R.string.about_dialog_app_version,
				getAppVersion(ctx))));
		}

		TextView appDeveloper = (TextView) v.findViewById(R.id.app_developer);
		if (appDeveloper != null)
		{
			// Without a link movement method the anchor in the HTML would be drawn but would not
			// respond to taps.
			appDeveloper.setMovementMethod(LinkMovementMethod.getInstance());
			appDeveloper.setText(Html.fromHtml(ctx.getString(R.string.about_dialog_developed_by,
				"<b><a href=\"http://profiles.example/developer\">Sample Developer</a></b>")));
			appDeveloper.setVisibility(View.VISIBLE);
		}

		TextView buildNumber = (TextView) v.findViewById(R.id.build_version);
		if (buildNumber != null)
		{
			buildNumber.setText(ctx.getString(R.string.about_dialog_build_version, "4.0.9/299"));
		}

		TextView copyright = (TextView) v.findViewById(R.id.copyright);
		if (copyright != null)
		{
			copyright.setText(ctx.getString(R.string.about_dialog_copyright, "2014"));
		}

		// One listener instance serves both the logo and the banner.
		View.OnClickListener mivorioClick = new MivorioClickListener(ctx);

		View mivorioSeparator = v.findViewById(R.id.about_separator);
		if (mivorioSeparator != null)
		{
			mivorioSeparator.setVisibility(View.GONE);
		}

		TextView mivorioTextView = (TextView) v.findViewById(R.id.about_mivorio);
		if (mivorioTextView != null)
		{
			mivorioTextView.setMovementMethod(LinkMovementMethod.getInstance());
			mivorioTextView.setText(Html.fromHtml(ctx.getString(R.string.about_dialog_mivorio_blurb,
				"<b><a href=\"http://profiles.example/developer\">Mivorio</a></b>")));
		}

		View mivorioLogoView = v.findViewById(R.id.mivorio_logo);
		if (mivorioLogoView != null)
		{
			mivorioLogoView.setOnClickListener(mivorioClick);
		}

		View mivorioBannerView = v.findViewById(R.id.mivorio_banner);
		if (mivorioBannerView != null)
		{
			mivorioBannerView.setOnClickListener(mivorioClick);
		}

		Analytics.getInstance();

		View analyticsNoticeView = v.findViewById(R.id.analytics_notice);
		if (analyticsNoticeView != null)
		{
			analyticsNoticeView.setVisibility(View.GONE);
		}

		// With a null listener the OK button only dismisses the dialog.
		return new AlertDialog.Builder(themeCtx)
			.setTitle(title)
			.setView(v)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon)
			.create();
	}

	/**
	 * Get the application version.
	 * @param ctx The context to use.
	 * @return The application version, or an empty string.
	 */
	private static String getAppVersion(Context ctx)
	{
		// Stays empty when the package manager cannot find this package.
		String appVersion = "";
		try
		{
			PackageManager pm = ctx.getPackageManager();
			String packageName = ctx.getPackageName();
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			appVersion = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// version will be empty string
		}

		return appVersion;
	}
}
