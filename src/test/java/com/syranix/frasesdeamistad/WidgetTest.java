/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow. It checks which
 * quotes the widget shows and its next and previous buttons. It also checks the activities its
 * areas and buttons open, that two widgets each send their own quote, and that removal clears
 * saved data. A fresh widget is created before each test. The widget saves its current quote per
 * widget id in several preference files, and the tests read them with the same key patterns to
 * know what each activity should send.
 */
package com.syranix.frasesdeamistad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTestBase {

	private ShadowAppWidgetManager widgets;
	private int widgetId;

	@Before
	public void addWidget() {
		widgets = shadowOf(AppWidgetManager.getInstance(context));
		// The tests read saved preferences right after this, relying on the creation having shown
		// and saved a quote.
		widgetId = widgets.createWidget(RQuotesWidget.class, R.layout.widget_word);
	}

	private String shown() {
		return shown(widgetId);
	}

	private String shown(int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.word_type)).getText().toString();
	}

	/** A preference key of this widget. */
	private String key(String format) {
		return String.format(format, widgetId);
	}

	private static String fold(String text) {
		// Matches the widget's display: carriage returns are dropped and each blank line becomes
		// one space, so Q5 reads as one line.
		return text.replaceAll("\\r", "").replaceAll("\\n\\n", " ");
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, 0);
	}

	/** Presses a button of the widget and returns the activity that it starts. */
	private Intent press(int button) {
		return press(widgetId, button);
	}

	private Intent press(int id, int button) {
		widgets.getViewFor(id).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Widget clicks start activities from the application, so the started intent is read from
		// the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsQuotesWithLineBreaksFoldedAndAnAnswerForAnEmptyQuote() {
		HashSet<String> folded = new HashSet<>();
		// Updates pick quotes at random, so up to 200 updates run until five distinct texts have
		// appeared.
		for (int i = 0; i < 200 && folded.size() < 5; i++) {
			widgets.getAppWidgetProviderFor(widgetId).onUpdate(context, AppWidgetManager.getInstance(context), new int[] { widgetId });
			folded.add(shown());
		}
		// Quote 4 is empty, so its answer is shown in its place.
		HashSet<String> expected = new HashSet<>(Arrays.asList(Q1, Q2, Q3, ANSWER4,
				"Compartir un silencio cómodo es la prueba de una gran amistad."));
		assertEquals(expected, folded);
	}

	@Test
	public void nextAndPreviousShowAndSaveAQuoteAgain() {
		for (int button : new int[] { R.id.btnNext, R.id.btnPrevious }) {
			// Cleared so that a non-empty saved quote afterwards proves this button saved one.
			prefs("RQuotesAppPrefs").edit().clear().commit();
			widgets.getViewFor(widgetId).findViewById(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric's manifest receivers drop <data>, so the broadcast is handed on here
			// to the receiver that the manifest resolves it to.
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			Intent control = sent.get(sent.size() - 1);
			List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(control, 0);
			assertEquals(RQuotesWidget.class.getName(), receivers.get(0).activityInfo.name);
			new RQuotesWidget().onReceive(context, control);

			// The app preferences hold the quote under this widget's id, and the widget shows it
			// folded.
			String saved = prefs("RQuotesAppPrefs").getString(key("StrFraseApp-%d"), "");
			assertFalse(saved.isEmpty());
			assertEquals(fold(saved), shown());
		}
	}

	@Test
	public void theQuoteAreaOpensTheMainScreenOnTheWidgetsQuote() {
		String saved = prefs("RQuotesAppPrefs").getString(key("StrFraseApp-%d"), "");

		RandomQuotes app = start(RandomQuotes.class, press(R.id.RelativeLayout02));

		// The main screen shows the saved text with carriage returns removed but line breaks kept.
		assertEquals(saved.replaceAll("\\r", ""), text(app, R.id.quoteTv));
	}

	@Test
	public void emailOpensAChooserWithTheWidgetsQuoteAndLinkThenCloses() {
		SharedPreferences em = prefs("RQuotesEmPrefs");

		EmailActivity email = start(EmailActivity.class, press(R.id.btnEmail));

		String body = chosen(shadowOf(email).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains(em.getString(key("StrFraseEm-%d"), "?")));
		// The body must end with the link for the saved quote id; the default of -1 makes a
		// missing id fail.
		assertTrue(body, body.endsWith("quoteId=" + em.getLong(key("IdFraseEm-%d"), -1)));
		assertTrue(email.isFinishing());
	}

	@Test
	public void twitterAndFacebookSendTheWidgetsQuote() {
		SharedPreferences tw = prefs("RQuotesTwitPrefs");
		String quote = tw.getString(key("StrFraseTwit-%d"), "?");

		TwitterActivity twitter = start(TwitterActivity.class, press(R.id.btnTwitter));
		assertEquals(quote + " #FrasesDeAmistad " + Constants.LINK_QUOTE_ID + tw.getLong(key("IdFraseTwit-%d"), -1), SocialTest.tweetText(twitter));

		start(FacebookActivity.class, press(R.id.btnFacebook));
		assertTrue(SocialTest.postedFeed().contains("<b>" + quote + "<b>"));
	}

	@Test
	public void eachOfTwoWidgetsSendsItsOwnQuote() {
		int other = widgets.createWidget(RQuotesWidget.class, R.layout.widget_word);
		// Updates the second widget until its quote differs, up to 100 tries, so the checks below
		// can tell the two widgets apart.
		for (int i = 0; i < 100 && shown(other).equals(shown()); i++) {
			widgets.getAppWidgetProviderFor(other).onUpdate(context, AppWidgetManager.getInstance(context), new int[] { other });
		}

		for (int id : new int[] { widgetId, other }) {
			EmailActivity email = start(EmailActivity.class, press(id, R.id.btnEmail));
			String body = chosen(shadowOf(email).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT);
			// Each activity must carry the quote of the widget that was pressed, compared after
			// folding line breaks.
			assertTrue(body, fold(body).contains(shown(id)));
			TwitterActivity twitter = start(TwitterActivity.class, press(id, R.id.btnTwitter));
			assertTrue(fold(SocialTest.tweetText(twitter)).startsWith(shown(id)));
			RandomQuotes app = start(RandomQuotes.class, press(id, R.id.application));
			assertEquals(shown(id), fold(text(app, R.id.quoteTv)));
		}
	}

	@Test
	public void removingTheWidgetClearsTheSavedPhrases() {
		assertTrue(prefs("RQuotesTwitPrefs").contains(key("StrFraseTwit-%d")));

		// Deleting the widget must remove its entries from all four preference files.
		widgets.getAppWidgetProviderFor(widgetId).onReceive(context,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

		assertFalse(prefs("RQuotesTwitPrefs").contains(key("StrFraseTwit-%d")));
		assertFalse(prefs("RQuotesFacePrefs").contains(key("StrFraseFace-%d")));
		assertFalse(prefs("RQuotesEmPrefs").contains(key("StrFraseEm-%d")));
		assertFalse(prefs("RQuotesAppPrefs").contains(key("StrFraseApp-%d")));
	}
}
