/*
 * Tests posting a quote to Facebook and to the tweet page, and the Facebook listeners' sign-in
 * retry and result toasts. postedFeed and tweetText are also used by other test classes to read
 * what was posted. postedFeed scans the log under the Facebook tag, and tweetText parses the text
 * parameter of the last URL the tweet WebView loaded.
 */
package com.syranix.frasesdeamistad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SocialTest extends AppTestBase {

	/** What the Facebook stand-in logged that the feed dialog posts. */
	static String postedFeed() {
		// Returns the first logged feed entry, or an empty string when none was logged, so the
		// callers' contains checks fail plainly.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
			if (item.msg.startsWith("feed: ")) {
				return item.msg;
			}
		}
		return "";
	}

	static String tweetText(TwitterActivity twitter) {
		String url = shadowOf((WebView) twitter.findViewById(R.id.twitter_web_view)).getLastLoadedUrl();
		// Checks that the URL targets the tweet intent before decoding its text parameter, which
		// undoes the activity's Uri.encode.
		assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?"));
		return Uri.parse(url).getQueryParameter("text");
	}

	@Test
	public void facebookPostsTheQuoteWithTheAppConfigAndCloses() {
		RandomQuotes app = launch().get();
		share(app, Q2, R.id.face_Btn);

		FacebookActivity facebook = start(FacebookActivity.class, shadowOf(app).getNextStartedActivity());

		String feed = postedFeed();
		// The description is the quote in bold between centered dashes.
		assertTrue(feed, feed.contains("description=<center>-</center><b>" + Q2 + "<b><center>-</center>"));
		assertTrue(feed, feed.contains("name=Frases de Amistad"));
		assertTrue(feed, feed.contains("picture=http://applications.appmaker.example/img/frasesdeamistad.png"));
		assertTrue(feed, feed.contains("link=" + SHORT_LINK));
		assertEquals(facebook.getString(R.string.facebook_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(facebook.isFinishing());
		assertTrue(RecordingWebView.urls.contains("http://android.quotes-apps.example?ref=FrasesDeAmistad&evt=postFB"));
	}

	@Test
	public void twitterLoadsTheTweetPageWithQuoteHashtagAndLink() {
		RandomQuotes app = launch().get();
		share(app, Q1, R.id.tweet_Btn);

		TwitterActivity twitter = start(TwitterActivity.class, shadowOf(app).getNextStartedActivity());

		// For quote 1 the text is the quote, the hashtag and LINK_QUOTE_ID with 1, separated by
		// spaces.
		assertEquals(Q1 + " #FrasesDeAmistad " + Constants.LINK_QUOTE_ID + 1, tweetText(twitter));
		assertTrue(RecordingWebView.urls.contains("http://android.quotes-apps.example?ref=FrasesDeAmistad&evt=twitted"));
	}

	@Test
	public void facebookRetriesSignInOnceAndEndsErrorsAndCancelWithAToast() {
		FacebookActivity facebook = start(FacebookActivity.class, new Intent(context, FacebookActivity.class));
		FacebookActivity.LoginDialogListener login = facebook.new LoginDialogListener();

		// Reset so that the toast checks below see only this test's toasts.
		ShadowToast.reset();
		// After the first sign-in error the latest toast is facebook_ok. A second error gives up
		// with a toast naming the error message.
		login.onFacebookError(new FacebookError("sso"));
		assertEquals(facebook.getString(R.string.facebook_ok), ShadowToast.getTextOfLatestToast());
		login.onFacebookError(new FacebookError("sso"));
		assertEquals("onFacebookError in Login, sso. Please try later.", ShadowToast.getTextOfLatestToast());

		FacebookActivity.SampleDialogListener post = facebook.new SampleDialogListener();
		post.onError(new DialogError("red"));
		assertEquals("onError, red. Please try later.", ShadowToast.getTextOfLatestToast());
		post.onCancel();
		assertEquals("Action cancelled.", ShadowToast.getTextOfLatestToast());
		// A completed post with an empty Bundle shows no new toast, so the cancel toast stays the
		// latest.
		post.onComplete(new Bundle());
		assertEquals("Action cancelled.", ShadowToast.getTextOfLatestToast());
	}
}
