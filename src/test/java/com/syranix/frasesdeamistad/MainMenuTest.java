/*
 * Tests the main screen's options menu and sharing. It covers choosing an author category and
 * keeping that choice across a restart, the Categories screen's reset cases, and the About
 * screen's links and emails. It also covers the more-apps link, how back works with the share
 * menu, the tracking URLs, and SMS and email sharing. Tracking is seen through the URLs recorded
 * by the base class's WebView shadow, each one TRACK plus an event name. The last test adds a
 * BitmapFactory shadow to learn which background the email attaches.
 */
package com.syranix.frasesdeamistad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

public class MainMenuTest extends AppTestBase {

	/**
	 * Prefix of every tracking URL; the tests append event names such as loadApp, sms or mailSent.
	 */
	private static final String TRACK = "http://android.quotes-apps.example?ref=FrasesDeAmistad&evt=";

	/** Opens Categories from the menu, picks the row, and hands the result back as the system does. */
	private void pickCategory(ActivityController<RandomQuotes> main, int row) {
		shadowOf(main.get()).clickMenuItem(R.id.item_categorias);
		// Categories is started for a result, so its intent comes from
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		Categories categories = start(Categories.class, intent);
		ListView list = categories.getListView();
		// performItemClick needs a row view, so one is built from the adapter with no recycled
		// view.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(categories.isFinishing());
		// Pausing before receiveResult and resuming after it follows the order the system uses to
		// deliver a result. That way whatever the main screen does on resume runs after the new
		// category arrives.
		main.pause();
		shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
		main.resume();
	}

	/** Records the drawable of each bitmap decoded from a resource, as the email attaches the background. */
	@Implements(BitmapFactory.class)
	public static class RecordingBitmapFactory extends ShadowBitmapFactory {
		/**
		 * Static so the test can read it after the click. It is reset to 0 just before the action
		 * under test so that an earlier decode cannot match.
		 */
		static int lastResId;

		@Implementation
		protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
			lastResId = id;
			// Delegates so the decode still returns a bitmap to the app.
			return ShadowBitmapFactory.decodeResource(res, id, options);
		}
	}

	private static int background(RandomQuotes app) {
		// Identifies the background by the drawable resource it was created from.
		return shadowOf(app.findViewById(R.id.img_Fondo).getBackground()).getCreatedFromResId();
	}

	private static HashSet<String> authorsOfAllQuotes(RandomQuotes app) {
		HashSet<String> authors = new HashSet<>();
		// Five presses cover every quote once. Under a filter the cycle is shorter and repeats,
		// which still yields only the filtered authors.
		for (int i = 0; i < 5; i++) {
			authors.add(text(app, R.id.txt_Categ_Author));
			click(app, R.id.rightButton);
		}
		return authors;
	}

	@Test
	public void categoriesListAllThenEachAuthorAndFilterAcrossARestart() {
		ActivityController<RandomQuotes> main = launch();
		shadowOf(main.get()).clickMenuItem(R.id.item_categorias);
		Categories categories = start(Categories.class, shadowOf(main.get()).getNextStartedActivityForResult().intent);
		ListAdapter rows = categories.getListView().getAdapter();
		// One all-authors row, "Todas", plus one row per author; the test data has two authors.
		assertEquals(3, rows.getCount());
		assertEquals("Todas", rows.getItem(0));
		assertEquals(new HashSet<>(Arrays.asList("Lucía Marín", "Tomás Vega")), new HashSet<>(Arrays.asList(rows.getItem(1), rows.getItem(2))));
		// Author row order is not fixed, so the wanted row is found by its text.
		int lucia = rows.getItem(1).equals("Lucía Marín") ? 1 : 2;

		pickCategory(main, lucia);
		assertEquals(new HashSet<>(Arrays.asList("Lucía Marín")), authorsOfAllQuotes(main.get()));
		// Destroying and relaunching checks that the chosen category is kept across a restart, not
		// only in memory.
		main.pause().stop().destroy();

		main = launch();
		assertEquals(new HashSet<>(Arrays.asList("Lucía Marín")), authorsOfAllQuotes(main.get()));
		// Row 0 is the all-authors label, and picking it clears the filter.
		pickCategory(main, 0);
		assertEquals(new HashSet<>(Arrays.asList("Lucía Marín", "Tomás Vega")), authorsOfAllQuotes(main.get()));
	}

	@Test
	public void categoriesBackAndTheAllLabelClearTheFilter() {
		// The categAll extra supplies the first row's label. An empty one yields "All", and
		// picking that row returns an empty category.
		Intent intent = new Intent(context, Categories.class).putExtra("categAll", "").putExtra("tipoEstilo", "F");
		Categories categories = start(Categories.class, intent);
		ListView list = categories.getListView();
		assertEquals("All", list.getAdapter().getItem(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("", shadowOf(categories).getResultIntent().getStringExtra("category"));

		categories = start(Categories.class, intent.putExtra("categAll", "Todas"));
		// Back also finishes with an empty category, so the caller drops any filter.
		categories.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(categories.isFinishing());
		assertEquals("", shadowOf(categories).getResultIntent().getStringExtra("category"));
	}

	@Test
	public void aboutOpensTheSitesAndTheSuggestionAndSupportEmails() {
		RandomQuotes app = launch().get();
		shadowOf(app).clickMenuItem(R.id.item_acerca);
		About about = start(About.class, shadowOf(app).getNextStartedActivity());

		click(about, R.id.logo_syranix);
		assertEquals(Uri.parse("http://applications.appmaker.example/"), shadowOf(about).getNextStartedActivity().getData());
		click(about, R.id.web_Btn);
		assertEquals(Uri.parse("http://www.appmaker.example"), shadowOf(about).getNextStartedActivity().getData());

		click(about, R.id.sugerencia_Btn);
		// The suggestion and support emails each go through a chooser with their own address,
		// subject and body strings.
		Intent suggestion = chosen(shadowOf(about).getNextStartedActivity());
		assertArrayEquals(new String[] { "suggestions@appmaker.example" }, suggestion.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(about.getString(R.string.suggestion_subject), suggestion.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(about.getString(R.string.suggestion_body), suggestion.getStringExtra(Intent.EXTRA_TEXT));

		click(about, R.id.soporte_Btn);
		Intent support = chosen(shadowOf(about).getNextStartedActivity());
		assertArrayEquals(new String[] { "support@appmaker.example" }, support.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(about.getString(R.string.support_subject), support.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(about.getString(R.string.support_body), support.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsOpensTheAppsPage() {
		RandomQuotes app = launch().get();
		shadowOf(app).clickMenuItem(R.id.item_masapps);

		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://applications.quotes-apps.example/", browser.getDataString());
	}

	@Test
	public void shareMenuShowsBackHidesItAndBackAgainClosesWhileOtherKeysPassOn() {
		RandomQuotes app = launch().get();
		View social = app.findViewById(R.id.social_Menu);
		assertEquals(View.INVISIBLE, social.getVisibility());

		shadowOf(app).clickMenuItem(R.id.item_compartir);
		assertEquals(View.VISIBLE, social.getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// While the share menu is open, back only hides it; the next back finishes the activity.
		assertEquals(View.INVISIBLE, social.getVisibility());
		assertFalse(app.isFinishing());
		// Keys other than back are not consumed, so onKeyDown returns false.
		assertFalse(app.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(app.isFinishing());
	}

	@Test
	public void loadingTheAppIsTracked() {
		launch();

		// The recorded list is the failure message, showing what was tracked instead.
		assertTrue(RecordingWebView.urls.toString(), RecordingWebView.urls.contains(TRACK + "loadApp"));
	}

	@Test
	public void smsSendsTheQuoteWithTheShortLinkAndIsTracked() {
		RandomQuotes app = launch().get();
		share(app, Q2, R.id.sms_Btn);

		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", sms.getDataString());
		// The SMS body is the quote, a blank line, then the short link.
		assertEquals(Q2 + "\n\n" + SHORT_LINK, sms.getStringExtra("sms_body"));
		assertTrue(RecordingWebView.urls.contains(TRACK + "sms"));
	}

	@Test
	public void emailSendsTheQuoteWithItsLinkAndTheBackgroundAndIsTracked() {
		RandomQuotes app = launch().get();
		share(app, Q3, R.id.mail_Btn);

		Intent email = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals("Frases de Amistad", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getStringExtra(Intent.EXTRA_TEXT);
		// The body starts with the header string, the quote and the footer string, each separated
		// by a blank line. It ends with the app name and the landing link for quote id 3.
		assertTrue(body, body.startsWith(app.getString(R.string.email_text) + "\n\n" + Q3 + "\n\n" + app.getString(R.string.email_text_bottom)));
		assertTrue(body, body.endsWith("Frases de Amistad\nhttp://applications.quotes-apps.example/q/landing.php?quoteId=3"));
		// The background image is attached through a content URI.
		assertEquals("content", ((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		assertTrue(RecordingWebView.urls.contains(TRACK + "mailSent"));
	}

	@Test
	@Config(shadows = RecordingBitmapFactory.class)
	public void emailAttachesTheBackgroundOnScreenAfterAResume() {
		// Only create runs here, so the background set at creation can be recorded before any
		// resume.
		ActivityController<RandomQuotes> main = Robolectric.buildActivity(RandomQuotes.class, launcher()).create();
		int created = background(main.get());
		main.start().postCreate(null).resume().visible();
		// Up to 100 pause and resume cycles are tried until the background differs from the one
		// set at create. The test then covers a background chosen on resume.
		for (int i = 0; i < 100 && background(main.get()) == created; i++) {
			main.pause().resume();
		}
		shadowOf(main.get()).clickMenuItem(R.id.item_compartir);
		RecordingBitmapFactory.lastResId = 0;
		click(main.get(), R.id.mail_Btn);

		// The attached bitmap must come from the background now on screen, not from the one set at
		// create.
		assertEquals(background(main.get()), RecordingBitmapFactory.lastResId);
	}
}
