// Stand-in for Twitter's TwitterAuthConfig (a sign-in service, not rebuilt here): holds the key
// and secret App gives it.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	private final String consumerKey;
	private final String consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
