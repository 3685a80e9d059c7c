package com.meltaro;

import android.app.Activity;
import android.content.Intent;

public class Myutils {

	/**
	 * Opens a share chooser with a link to the app's store page.
	 */
	public void shareApp(Activity activity, String packageName) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
		activity.startActivity(Intent.createChooser(share, "Share via"));
	}
}
