package com.meltaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.meltaro.stubs.SmsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes, and waits for the app's worker threads and the stand-in server. */
final class Driver {

	static final Path POSTS = Path.of("target/stub-server/posts.log");

	static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String posts() {
		try {
			return Files.exists(POSTS) ? Files.readString(POSTS) : "";
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the stand-in server to record a line holding text, and returns that line. */
	static String waitForPost(String text) {
		waitUntil(() -> posts().contains(text));
		for (String line : posts().split("\n"))
			if (line.contains(text)) return line;
		return null;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void tick(Dialog dialog, int id) {
		((CheckBox) dialog.findViewById(id)).setChecked(true);
	}

	static TestConnect mainScreen() {
		return Robolectric.buildActivity(TestConnect.class).setup().get();
	}

	/** A stored Twitter token, as a login leaves it, for screens that only need someone logged in. */
	static void storeTwitterToken(Context context) {
		context.getSharedPreferences("TwitterLogin", Context.MODE_PRIVATE).edit()
				.putString("accessTokenToken", "1-token").putString("accessTokenSecret", "secret").commit();
	}

	/** Registers the stand-in SMS store and puts the messages in its inbox. */
	static void smsInbox(String... bodies) {
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		for (String body : bodies) {
			ContentValues values = new ContentValues();
			values.put("address", "5550100");
			values.put("body", body);
			RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		}
	}

	static String pref(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	/** Login dialog from the main screen's Login button, with the given services ticked. */
	static void login(TestConnect screen, int... services) {
		screen.findViewById(R.id.Button_gui_login).performClick();
		for (int id : services)
			tick(dialog(), id);
		dialog().findViewById(R.id.button_selectpost1).performClick();
	}

	static void loginFacebook(TestConnect screen) {
		login(screen, R.id.checkBox_facebook1);
		waitUntil(() -> !pref(screen, "facebook-session", "name").isEmpty());
	}

	static void loginBoth(TestConnect screen) {
		login(screen, R.id.checkBox_facebook1, R.id.checkBox_twitter1);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		authorizeTwitter(screen);
	}

	static void loginTwitter(TestConnect screen) {
		login(screen, R.id.checkBox_twitter1);
		authorizeTwitter(screen);
	}

	/**
	 * Runs the AuthActivity that screen started, and acts as the browser: opens the authorize URL
	 * and hands its redirect back to AuthActivity, as the manifest's callback filter does.
	 */
	static AuthActivity authorizeTwitter(Activity screen) {
		Intent auth = shadowOf(screen).getNextStartedActivity();
		ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class, auth).setup();
		AuthActivity activity = controller.get();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
		try {
			URL page = new URL(shadowOf(activity).getNextStartedActivity().getDataString());
			HttpURLConnection conn = (HttpURLConnection) page.openConnection();
			conn.setInstanceFollowRedirects(false);
			Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(conn.getHeaderField("Location")));
			assertEquals(AuthActivity.class.getName(), screen.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
			controller.newIntent(callback);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		waitUntil(activity::isFinishing);
		return activity;
	}
}
