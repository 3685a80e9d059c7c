/*
 * These tests cover login through Driver. They check that the login dialog rejects an empty choice
 * and that Facebook login stores the account name in facebook-session. Twitter login goes through
 * AuthActivity's browser round trip and stores its tokens in TwitterLogin. Logout clears both
 * services, and a post that waits for Twitter login is sent once the callback arrives.
 */
package com.meltaro;

import static com.meltaro.Driver.dialog;
import static com.meltaro.Driver.pref;
import static com.meltaro.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login choice, Facebook and Twitter login, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginDialogWantsAtLeastOneService() {
		TestConnect screen = Driver.mainScreen();
		// With no service ticked, the dialog refuses with a toast and stays open.
		Driver.login(screen);
		assertEquals("Select atleast one option", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());

		// Any post without a login opens the same choice.
		dialog().dismiss();
		screen.findViewById(R.id.imageView_gui_status).performClick();
		Dialog choice = dialog();
		assertTrue(choice.isShowing());
		// The Twitter checkbox of the login layout identifies the dialog as the login choice
		// rather than a post dialog.
		assertTrue(choice.findViewById(R.id.checkBox_twitter1) != null);
	}

	@Test
	public void facebookLoginStoresTheAccountNameAndOffersLogout() {
		TestConnect screen = Driver.mainScreen();
		Driver.loginFacebook(screen);
		// The name is read from the file that SessionStore.saveName writes to.
		assertEquals("Meltaro Tester", pref(screen, "facebook-session", "name"));
		assertEquals("Logout", ((Button) screen.findViewById(R.id.Button_gui_login)).getText().toString());
	}

	@Test
	public void twitterLoginStoresTheTokensWithoutPosting() {
		TestConnect screen = Driver.mainScreen();
		// posts.log can hold lines from earlier tests, so its length is taken before the login and
		// must not change.
		int before = Driver.posts().length();
		Driver.loginTwitter(screen);
		assertTrue(pref(screen, "TwitterLogin", "accessTokenToken").startsWith("1-"));
		assertFalse(pref(screen, "TwitterLogin", "accessTokenSecret").isEmpty());
		// No post is waiting, so handleCallback reports the login itself and not a post result.
		assertEquals("Logged in to Twitter", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Driver.posts().length());
	}

	@Test
	public void bothTickedLogInToFacebookThenTwitterAndLogoutClearsBoth() {
		TestConnect screen = Driver.mainScreen();
		Driver.login(screen, R.id.checkBox_facebook1, R.id.checkBox_twitter1);
		// By the time the Twitter authorize step starts, the Facebook login has already stored the
		// name.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("Meltaro Tester", pref(screen, "facebook-session", "name"));
		Driver.authorizeTwitter(screen);
		assertFalse(pref(screen, "TwitterLogin", "accessTokenToken").isEmpty());

		screen.findViewById(R.id.Button_gui_login).performClick();
		// While someone is logged in, the same button logs out and then finishes the screen.
		waitUntil(screen::isFinishing);
		assertEquals("Disconnected from Facebook", ShadowToast.getTextOfLatestToast());
		// pref returns an empty string for a missing key, so these lines check that both
		// preference files were cleared.
		assertEquals("", pref(screen, "facebook-session", "access_token"));
		assertEquals("", pref(screen, "TwitterLogin", "accessTokenToken"));
		assertEquals("Login", ((Button) screen.findViewById(R.id.Button_gui_login)).getText().toString());
	}

	@Test
	public void aPostWaitingForTwitterLoginIsSentAfterIt() {
		// A shared text with no login stored opens the SMS post dialog, and posting with Twitter
		// ticked goes to login. AuthActivity then finds TestConnect.firsttime set and sends the
		// text from postPending.
		TestConnect screen = Robolectric.buildActivity(TestConnect.class, new Intent(Intent.ACTION_SEND)
				.setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Waiting " + System.nanoTime())).setup().get();
		// The text the dialog holds is what the recorded tweet must contain.
		String text = ((EditText) dialog().findViewById(R.id.sms_review)).getText().toString();
		Driver.tick(dialog(), R.id.checkBox_sms_twitter);
		dialog().findViewById(R.id.button_sms_post).performClick();
		Driver.authorizeTwitter(screen);
		// The line must start with the Twitter status entry, not a Facebook one.
		assertTrue(Driver.waitForPost(text).startsWith("twitter status"));
		assertEquals("Posted on Twitter.", ShadowToast.getTextOfLatestToast());
	}
}
