/*
 * These tests check TestConnect's status and SMS post dialog against what the server records in
 * posts.log. They cover link shortening with Facebook posted before Twitter, SMS text picked
 * through ReadSMS, and the order of the Post button's checks. They also cover the Twitter length
 * rules: plain text is cut by characters, a link counts as 26, and a link that does not fit is
 * dropped whole.
 */
package com.meltaro;

import static com.meltaro.Driver.dialog;
import static com.meltaro.Driver.tick;
import static com.meltaro.Driver.waitForPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Status and SMS posts, and the 140-character rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

	private static String text(int length) {
		StringBuilder sb = new StringBuilder();
		// Every tenth character is a space and the rest cycle through LETTERS, so text(10) is
		// "abcdefghi " and any shorter text(n) is a prefix of a longer one; text(13), for example,
		// is a prefix of text(30).
		for (int i = 0; i < length; i++) sb.append(i % 10 == 9 ? ' ' : LETTERS.charAt(i % LETTERS.length()));
		return sb.toString();
	}

	/** The status dialog of a main screen on which login has been done. */
	private Dialog statusDialog(Consumer<TestConnect> login) {
		// The login runs before the status button is pressed, because without a login that button
		// opens the login choice instead.
		TestConnect screen = Driver.mainScreen();
		login.accept(screen);
		screen.findViewById(R.id.imageView_gui_status).performClick();
		return dialog();
	}

	private static EditText message(Dialog post) {
		return (EditText) post.findViewById(R.id.sms_review);
	}

	private static String counter(Dialog post) {
		return ((TextView) post.findViewById(R.id.char_count)).getText().toString();
	}

	@Test
	public void statusWithALinkReachesBothServicesShortened() {
		Dialog post = statusDialog(Driver::loginBoth);
		String words = "Status " + System.nanoTime();
		message(post).setText(words + " http://example.com/a/long/article/address");
		tick(post, R.id.checkBox_sms_facebook);
		tick(post, R.id.checkBox_sms_twitter);
		post.findViewById(R.id.button_sms_post).performClick();

		// The shortening request is logged with the original link at its end; the posts carry the
		// tinyurl link in its place.
		assertTrue(waitForPost("tinyurl").endsWith("http://example.com/a/long/article/address"));
		assertTrue(waitForPost(words).startsWith("facebook feed"));
		// Twitter follows Facebook's answer, once.
		Driver.waitUntil(() -> "Posted on Twitter.".equals(ShadowToast.getTextOfLatestToast()));
		// The extra second gives a repeated post time to appear in posts.log before the lines are
		// counted.
		long end = System.currentTimeMillis() + 1000;
		Driver.waitUntil(() -> System.currentTimeMillis() > end);
		for (String service : new String[] {"facebook feed", "twitter status"})
			assertEquals(1, Arrays.stream(Driver.posts().split("\n"))
					.filter(line -> line.startsWith(service) && line.contains(words + " http://tinyurl.com/")).count());
	}

	@Test
	public void smsFromTheInboxOpensTheSmsDialogAndPosts() {
		String second = "Second message " + System.nanoTime();
		// The list is expected in insertion order, so position 1 below is the second body.
		Driver.smsInbox("First message", second);
		TestConnect screen = Driver.mainScreen();
		Driver.loginFacebook(screen);
		screen.findViewById(R.id.imageView_gui_sms).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		// ReadSMS is built from the intent TestConnect started, and its result intent is handed
		// back as the result of that same request.
		ReadSMS inbox = Robolectric.buildActivity(ReadSMS.class, pick).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.smslist);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(inbox.isFinishing());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(inbox).getResultIntent());

		Dialog sms = dialog();
		// ReadSMS returns the body as the intent's action, and the dialog shows that text.
		assertEquals(second, message(sms).getText().toString());
		tick(sms, R.id.checkBox_sms_facebook);
		sms.findViewById(R.id.button_sms_post).performClick();
		assertTrue(waitForPost(second).startsWith("facebook feed"));
	}

	@Test
	public void postButtonChecksNetworkTargetAndText() {
		// A stored Twitter token is enough to open the status dialog without the login choice.
		Dialog post = statusDialog(Driver::storeTwitterToken);
		View button = post.findViewById(R.id.button_sms_post);
		button.performClick();
		// The checks run in order: a target first, then text, then the network. Each failure shows
		// a toast and leaves the dialog open.
		assertEquals("Select atleast one option", ShadowToast.getTextOfLatestToast());
		tick(post, R.id.checkBox_sms_facebook);
		button.performClick();
		assertEquals("Enter Some Text", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network makes the post fail the network check, even with a target
		// and text present.
		shadowOf(cm).setActiveNetworkInfo(null);
		message(post).setText("hello");
		button.performClick();
		assertEquals("Network Unreachable", ShadowToast.getTextOfLatestToast());
		assertTrue(post.isShowing());
	}

	@Test
	public void withTwitterTickedPlainTextIsCutTo140AndPostsWhole() {
		Dialog post = statusDialog(Driver::loginTwitter);
		// The cut at 140 falls between two letters, which shows that plain text is cut by
		// characters and not at a word boundary.
		String longText = text(201).substring(1); // 200 characters; the 140th is a letter
		message(post).setText(longText);
		// The counter stays hidden until Twitter is ticked.
		assertEquals(View.GONE, post.findViewById(R.id.char_count).getVisibility());
		tick(post, R.id.checkBox_sms_twitter);
		assertEquals(View.VISIBLE, post.findViewById(R.id.char_count).getVisibility());
		// Plain text is cut when it next changes while Twitter is ticked.
		message(post).append("x");
		String cut = longText.substring(0, 140);
		assertEquals(cut, message(post).getText().toString());
		// The cut text counts as 140 against the limit of 140.
		assertEquals("140/140", counter(post));
		post.findViewById(R.id.button_sms_post).performClick();
		String tweet = waitForPost(cut);
		// The recorded tweet equals the cut text exactly, with nothing added or trimmed.
		assertEquals(cut, tweet.substring(tweet.indexOf(": ") + 2));
	}

	@Test
	public void linksCountAs26AndAreKeptWholeOrDroppedWhenTrimming() {
		Dialog post = statusDialog(Driver::storeTwitterToken);
		String url = "http://example.com/" + text(21).replace(' ', 'q'); // 40 characters
		message(post).setText(text(9) + " " + url);                       // 50 characters
		// That is 9 letters and a space plus a 40-character link counted as 26, so 10 + 26 = 36.
		assertEquals("36/140", counter(post));

		// 100 characters of words, then the link: 100 + 27 + the next word crosses 140.
		String words = text(99) + " ";
		message(post).setText(words + url + " " + text(30));
		CheckBox twitter = (CheckBox) post.findViewById(R.id.checkBox_sms_twitter);
		twitter.setChecked(true);
		// text(30) is cut to text(13), since 100 + 26 for the link + 1 space + 13 = 140.
		assertEquals(words + url + " " + text(13), message(post).getText().toString());
		twitter.setChecked(false);
		// Unticking Twitter brings back the whole text typed before the cut.
		assertEquals(words + url + " " + text(30), message(post).getText().toString());
		twitter.setChecked(true);

		// A link that does not fit is dropped whole.
		message(post).setText(text(120) + " " + url + " end");
		// 121 + 26 = 147, which is over 140, so the link and everything after it go, leaving the
		// trailing space.
		assertEquals(text(120) + " ", message(post).getText().toString());
	}

	@Test
	public void failedShorteningAndRefusedPostsShowTheError() {
		// CreateUrl returns the shortened link, or the string ERROR when shortening fails, as it
		// does for an empty address.
		assertTrue(TestConnect.CreateUrl("http://example.com/x").startsWith("http://tinyurl.com/"));
		assertEquals("ERROR", TestConnect.CreateUrl(""));

		// A token the services do not know: Facebook answers with an error JSON, Twitter with a 401.
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
				.putString("access_token", "stale").commit();
		Dialog post = statusDialog(Driver::storeTwitterToken);
		message(post).setText("Refused");
		tick(post, R.id.checkBox_sms_facebook);
		tick(post, R.id.checkBox_sms_twitter);
		post.findViewById(R.id.button_sms_post).performClick();
		// Facebook's failure is shown with an "Error: " prefix and Twitter's with its status code
		// first; waiting for each in turn shows that both reached the user.
		Driver.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error: "));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("OAuthException"));
		Driver.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("401"));
		// A refused post must leave no line holding its text in posts.log.
		assertFalse(Driver.posts().contains("Refused"));
	}
}
