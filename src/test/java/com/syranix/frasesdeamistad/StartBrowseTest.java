/*
 * Tests the main screen against the bundled quote database, and against broken databases written
 * by hand, then calls the database helper's queries directly. The broken cases create a file under
 * the app's database name before launch, and the app then opens that file. One file has tables but
 * no quotes and must give an alert; the other lacks the app's definitions and must close the app.
 */
package com.syranix.frasesdeamistad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartBrowseTest extends AppTestBase {

	private static boolean hasAnswer(String quote) {
		// Quotes 1 and 2 and the empty quote 4 have an answer, so the flip area shows for them;
		// quotes 3 and 5 have none.
		return quote.equals(Q1) || quote.equals(Q2) || quote.isEmpty();
	}

	@Test
	public void launcherShowsAQuoteOfTheAppWithAuthorSourceAndBackground() {
		RandomQuotes app = launch().get();

		assertFalse(app.isFinishing());
		String quote = text(app, R.id.quoteTv);
		// The launched quote is random, so its id is looked up first. Ids 1 and 3 share one author
		// and source, and the others share the second pair.
		int id = QUOTES.indexOf(quote);
		assertTrue(quote, id > 0);
		assertEquals(id == 1 || id == 3 ? "Lucía Marín" : "Tomás Vega", text(app, R.id.txt_Categ_Author));
		assertEquals(id == 1 || id == 3 ? "Cuaderno de tardes" : "Notas de viaje", text(app, R.id.txt_Source));
		assertNotNull(app.findViewById(R.id.img_Fondo).getBackground());
		assertEquals(hasAnswer(quote) ? View.VISIBLE : View.INVISIBLE, app.findViewById(R.id.relCaraB).getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(R.id.leftButton).getVisibility());
		assertEquals(View.VISIBLE, app.findViewById(R.id.rightButton).getVisibility());
	}

	@Test
	public void nextAndPreviousWalkEveryQuoteAndWrapAtBothEnds() {
		RandomQuotes app = launch().get();
		String first = text(app, R.id.quoteTv);
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			click(app, R.id.rightButton);
			String quote = text(app, R.id.quoteTv);
			seen.add(quote);
			assertEquals(quote, hasAnswer(quote) ? View.VISIBLE : View.INVISIBLE, app.findViewById(R.id.relCaraB).getVisibility());
		}
		// Five presses must visit all five quotes and wrap back to the starting one on the fifth.
		assertEquals(new HashSet<>(QUOTES.subList(1, 6)), new HashSet<>(seen));
		assertEquals(first, seen.get(4));

		click(app, R.id.leftButton);
		// One press back from the start returns to the fourth quote seen; four more walk back
		// around to the start.
		assertEquals(seen.get(3), text(app, R.id.quoteTv));
		for (int i = 0; i < 4; i++) {
			click(app, R.id.leftButton);
		}
		assertEquals(first, text(app, R.id.quoteTv));
		// bgStack grows with the moves; after the launch and ten presses it holds 12 entries.
		assertEquals(12, app.bgStack.size());
	}

	@Test
	public void aDatabaseWithoutQuotesGivesTheNoPhrasesAlert() {
		// Created before launch under the name the app uses, so the app finds and opens this file.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("contents.sqlite.jet"), null);
		db.execSQL("CREATE TABLE quotes (APPLICATION_ID, id, quote, language, source, author)");
		db.execSQL("CREATE TABLE answers (quote_id, quote, imageurl)");
		db.execSQL("CREATE TABLE appconfig (facebookApplicationId, APPLICATION_TYPE, bkImageLayout, hashtag)");
		// The config row matches APP_ID, but the quotes table is left empty.
		db.execSQL("INSERT INTO appconfig VALUES (?, 'Q', 'F', 'x')", new Object[] { APP_ID });
		db.close();

		RandomQuotes app = launch().get();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error: there is no phrases to show.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		assertEquals("", text(app, R.id.quoteTv));
		assertEquals(View.INVISIBLE, app.findViewById(R.id.rightButton).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.relCaraB).getVisibility());
	}

	@Test
	public void aDatabaseWithoutTheAppsConfigClosesWithAToast() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("contents.sqlite.jet"), null);
		// Only an empty appconfig table with no hashtag column, and no other tables.
		db.execSQL("CREATE TABLE appconfig (facebookApplicationId, APPLICATION_TYPE, bkImageLayout)");
		db.close();

		// Only create runs, since the activity finishes inside onCreate.
		RandomQuotes app = Robolectric.buildActivity(RandomQuotes.class, launcher()).create().get();

		assertTrue(app.isFinishing());
		assertEquals("Error of definitions in the Database, the Application will close.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void databaseRulesForCategoriesAnswersHashtagAndAppType() throws Exception {
		DbRQuotesHelper db = new DbRQuotesHelper(context);
		assertTrue(db.createDataBase());
		assertTrue(db.openDataBase());

		// An empty category means all five quotes. An author name filters to that author's two
		// quotes, and the author is in column 6.
		Cursor all = db.getRandom(null, APP_ID, "");
		assertEquals(5, all.getCount());
		all.close();
		Cursor lucia = db.getRandom(null, APP_ID, "Lucía Marín");
		assertEquals(2, lucia.getCount());
		while (lucia.moveToNext()) {
			assertEquals("Lucía Marín", lucia.getString(6));
		}
		lucia.close();
		// The first category is the label passed in, "All" when that label is empty, followed by
		// the two authors.
		assertEquals(3, db.getCategories("").size());
		assertEquals("All", db.getCategories("").get(0));

		// An answer is its text plus an image name. Quote 2's answer is a URL, and quote 3 has
		// none, so its text is null.
		assertArrayEquals(new String[] { ANSWER1, "jardin" }, db.getQuoteAnswers(1));
		assertArrayEquals(new String[] { ANSWER4, "refugio" }, db.getQuoteAnswers(4));
		assertEquals(WIKI2, db.getQuoteAnswers(2)[0]);
		assertNull(db.getQuoteAnswers(3)[0]);
		SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("contents.sqlite.jet").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// A row for quote 3 is added through a separate connection, with an image name that is
		// only an extension.
		file.execSQL("INSERT INTO answers (quote_id, quote, imageurl) VALUES (3, ?, '.jpg')", new Object[] { ANSWER1 });
		file.close();
		// A picture name that is only an extension gives no picture; on its own thread, so a
		// redraw that never ends fails here instead of hanging the run.
		Future<String[]> noPicture = Executors.newSingleThreadExecutor().submit(() -> db.getQuoteAnswers(3));
		// Waits at most 30 seconds, and a timeout fails the test.
		assertArrayEquals(new String[] { ANSWER1, "" }, noPicture.get(30, TimeUnit.SECONDS));

		assertEquals("#FrasesDeAmistad", db.getHashtag(APP_ID));
		// An app id with no config row gives a lone "#".
		assertEquals("#", db.getHashtag("0"));
		assertArrayEquals(new String[] { "Q", "F" }, db.getAppTypeStyleType(APP_ID));
		db.close();
	}
}
