/*
 * Tests the back side of a quote (CaraB): the answer text with its picture, an answer that is a
 * web page, a missing answer, how the screen closes, and its share buttons. Most tests build CaraB
 * directly with a quote id, style "F" and an app type. The first test instead follows the real
 * flip button from the main screen.
 */
package com.syranix.frasesdeamistad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackSideTest extends AppTestBase {

	/**
	 * The app type decides touch handling: "F" closes on touch and "Q" does not, as
	 * backClosesAndATouchClosesOnlyInFortuneApps checks.
	 */
	private CaraB backSide(long quoteId, String appType) {
		Intent intent = new Intent(context, CaraB.class).putExtra("quoteId", quoteId)
				.putExtra("tipoEstilo", "F").putExtra("tipoApp", appType);
		return start(CaraB.class, intent);
	}

	@Test
	public void flipShowsTheTextAnswerWithItsPictureAndNoAd() {
		RandomQuotes app = launch().get();
		browseTo(app, Q1);
		click(app, R.id.flip_Btn);

		// The flip only fires an intent; building CaraB from it runs the back side as the system
		// would.
		CaraB back = start(CaraB.class, shadowOf(app).getNextStartedActivity());

		assertEquals(ANSWER1, text(back, R.id.quoteTv_b));
		View image = back.findViewById(R.id.image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The picture must come from the drawable named by the answer's image name, here "jardin"
		// for quote 1.
		assertEquals(back.getResources().getIdentifier("jardin", "drawable", back.getPackageName()),
				shadowOf(image.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, back.findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void aWebAnswerLoadsItsPage() {
		// Quote 2's answer is a URL, so it is loaded into the WebView instead of being shown as
		// text.
		CaraB back = backSide(2, "Q");

		assertEquals(WIKI2, shadowOf((WebView) back.findViewById(R.id.webview_component)).getLastLoadedUrl());
	}

	@Test
	public void aQuoteWithoutAnswerGetsAnAlertWhoseOkCloses() {
		CaraB back = backSide(3, "Q");

		// Quote 3 has no answer, so an alert appears. Its neutral button must close the activity
		// once the looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back.isFinishing());
	}

	@Test
	public void backClosesAndATouchClosesOnlyInFortuneApps() {
		CaraB quotes = backSide(1, "Q");
		// One ACTION_UP event at (10, 10) is reused for both activities.
		MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0);
		quotes.onTouchEvent(up);
		assertFalse(quotes.isFinishing());
		quotes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(quotes.isFinishing());

		CaraB fortune = backSide(1, "F");
		fortune.onTouchEvent(up);
		assertTrue(fortune.isFinishing());
	}

	@Test
	public void shareButtonsSendTheAnswerWithItsLinks() {
		CaraB back = backSide(1, "Q");

		click(back, R.id.sms_Btn_b);
		Intent sms = shadowOf(back).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		assertEquals(ANSWER1 + "\n\n" + SHORT_LINK, sms.getStringExtra("sms_body"));

		click(back, R.id.mail_Btn_b);
		Intent email = chosen(shadowOf(back).getNextStartedActivity());
		assertEquals("Frases de Amistad", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		// The body's exact layout is left open; it only has to contain the answer and end with the
		// link for quote id 1.
		assertTrue(body, body.contains(ANSWER1) && body.endsWith(Constants.LINK_QUOTE_ID + 1));

		click(back, R.id.tweet_Btn_b);
		TwitterActivity twitter = start(TwitterActivity.class, shadowOf(back).getNextStartedActivity());
		assertEquals(ANSWER1 + " #FrasesDeAmistad " + Constants.LINK_QUOTE_ID + 1, SocialTest.tweetText(twitter));
		click(back, R.id.face_Btn_b);
		start(FacebookActivity.class, shadowOf(back).getNextStartedActivity());
		// The feed text wraps the answer in "<b>" on both sides.
		assertTrue(SocialTest.postedFeed().contains("<b>" + ANSWER1 + "<b>"));
	}
}
