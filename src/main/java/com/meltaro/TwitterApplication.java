package com.meltaro;

import android.app.Application;

import twitter4j.Twitter;

/**
 * The application object; it keeps the Twitter instance of the latest post.
 */
public class TwitterApplication extends Application {

	private Twitter twitter;

	public void setTwitter(Twitter twitter) {
		this.twitter = twitter;
	}
}
