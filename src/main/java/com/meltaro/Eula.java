/*
 * Eula.show is the only entry point. It reads the acceptance flag first and builds the dialog only
 * when the flag is absent or false, so each call after acceptance costs a single preference read.
 * The dialog's text comes from readEula, and its three outcomes are handled by listeners that
 * capture the same preferences object and activity.
 */
package com.meltaro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the licence agreement from the asset EULA until it is accepted. Accept stores
 * eula.accepted in the eula preferences, which main reads; Refuse or cancel closes the activity.
 */
class Eula {

	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	static void show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
		// A missing key reads as false, so a fresh install shows the dialog.
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		// Being cancelable lets Back dismiss the dialog, which goes through the cancel listener
		// below and closes the activity just as Refuse does.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so a launch started right after accepting already
				// reads the flag as true.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.setMessage(readEula(activity));
		builder.create().show();
	}

	private static CharSequence readEula(Activity activity) {
		StringBuilder text = new StringBuilder();
		// try-with-resources closes the reader, and with it the asset stream, even when a read
		// fails.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")))) {
			String line;
			while ((line = in.readLine()) != null)
				text.append(line).append('\n');
		} catch (IOException e) {
			// On a read error, whatever text was read so far is returned, and the dialog still
			// opens.
			e.printStackTrace();
		}
		return text;
	}
}
