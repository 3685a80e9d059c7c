package com.meltaro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * Twitter login: gets a request token, opens the authorize page in the browser, and on the
 * callback exchanges its oauth_verifier for the access token kept in the TwitterLogin
 * preferences. When a post was waiting for the login (TestConnect.firsttime), it is sent then.
 */
public class AuthActivity extends Activity {

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String MEDIA_KEY = "YOUR_TWITPIC_API_KEY";

	/** Declared for this activity in the manifest, so the browser hands the callback back here. */
	static final String CALLBACK_URL = "meltaro://twitter-callback";

	// Kept across instances: the callback may reach a new instance of this activity.
	private static Twitter twitter;
	private static RequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!handleCallback(getIntent()))
			startLogin();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleCallback(intent);
	}

	private void startLogin() {
		new Thread() {
			public void run() {
				try {
					Configuration conf = new ConfigurationBuilder().setOAuthConsumerKey(CONSUMER_KEY)
							.setOAuthConsumerSecret(CONSUMER_SECRET).build();
					twitter = new TwitterFactory(conf).getInstance();
					requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL())));
						}
					});
				} catch (TwitterException e) {
					e.printStackTrace();
					finishWith("Twitter login failed");
				}
			}
		}.start();
	}

	/**
	 * Takes the verifier from the callback that the browser hands back; false for any other intent.
	 */
	private boolean handleCallback(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null || !uri.toString().startsWith(CALLBACK_URL))
			return false;
		final String verifier = uri.getQueryParameter("oauth_verifier");
		new Thread() {
			public void run() {
				String result;
				try {
					AccessToken a = twitter.getOAuthAccessToken(requestToken, verifier);
					SharedPreferences.Editor editor = getSharedPreferences("TwitterLogin", MODE_PRIVATE).edit();
					editor.putString("accessTokenToken", a.getToken());
					editor.putString("accessTokenSecret", a.getTokenSecret());
					editor.commit();
					result = "Logged in to Twitter";
					if (TestConnect.firsttime)
						result = postPending(a);
				} catch (TwitterException e) {
					e.printStackTrace();
					result = "Twitter login failed";
				}
				finishWith(result);
			}
		}.start();
		return true;
	}

	/**
	 * Posts the message that waited for this login, as TestConnect.checkForSavedLogin does.
	 */
	private String postPending(AccessToken a) {
		Configuration conf = new ConfigurationBuilder().setMediaProviderAPIKey(MEDIA_KEY)
				.setOAuthConsumerKey(CONSUMER_KEY).setOAuthConsumerSecret(CONSUMER_SECRET)
				.setOAuthAccessToken(a.getToken()).setOAuthAccessTokenSecret(a.getTokenSecret()).build();
		Twitter poster = new TwitterFactory(conf).getInstance();
		String status = "Posted on Twitter.";
		String tweet = TestConnect.tmessage + " ";
		if (TestConnect.tmessage.length() > 140) {
			tweet = TestConnect.tmessage.substring(0, 139);
			status += "(Only 140 characters long message is supported)";
		}
		try {
			if (TestConnect.twitpic) {
				ImageUpload upload = new ImageUploadFactory(conf).getInstance(MediaProvider.TWITPIC);
				tweet += upload.upload(new File(TestConnect.pathimg));
			}
			poster.updateStatus(tweet);
		} catch (TwitterException e) {
			e.printStackTrace();
			status = e.getMessage();
		}
		((TwitterApplication) getApplication()).setTwitter(poster);
		return status;
	}

	private void finishWith(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AuthActivity.this, message, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
