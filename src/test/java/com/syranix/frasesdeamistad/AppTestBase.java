/*
 * Shared base for the Robolectric tests of the app. Every test runs with a WebView shadow that
 * records each loaded URL, and that record and the context are reset before each test. launch
 * builds the main activity from the package's real launcher intent. browseTo, share and click
 * press views and then drain the main looper, so posted work finishes before the assertions. start
 * and chosen unwrap the intents the app fires, and the constants mirror the content of the bundled
 * test database.
 */
package com.syranix.frasesdeamistad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Shared steps of the tests: the app started as the launcher starts it, and what the database holds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.RecordingWebView.class)
public abstract class AppTestBase {

	static final String APP_ID = "1000001";
	static final String Q1 = "La amistad es un jardín que se riega con tiempo y paciencia.";
	static final String Q2 = "Un buen amigo se ríe contigo de lo que a otros les haría llorar.";
	static final String Q3 = "Los amigos son la familia que uno va eligiendo por el camino.";
	static final String Q5 = "Compartir un silencio cómodo\n\nes la prueba de una gran amistad.";
	/** The app's quotes by id (index), as the main screen shows them. */
	static final List<String> QUOTES = Arrays.asList(null, Q1, Q2, Q3, "", Q5);
	static final String ANSWER1 = "Cada visita es una semilla que florece.";
	static final String ANSWER4 = "Quien tiene un amigo tiene un refugio.";
	static final String WIKI2 = "http://es.wikipedia.example/wiki/Amistad";
	static final String SHORT_LINK = "http://amist.example/fa";

	/** Every URL that any WebView of the app loads, the hidden tracking ones included. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, so it collects URLs from every WebView and activity of a test; only
		 * clearRecordedUrls empties it.
		 */
		static final List<String> urls = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// Passing the call on to ShadowWebView keeps getLastLoadedUrl working for the tests
			// that read it.
			super.loadUrl(url);
		}
	}

	Context context;

	@Before
	public void clearRecordedUrls() {
		// Runs before each test of every subclass, since the static list would otherwise carry
		// URLs from earlier tests.
		RecordingWebView.urls.clear();
		context = RuntimeEnvironment.getApplication();
	}

	ActivityController<RandomQuotes> launch() {
		// setup runs create, start, postCreate, resume and visible, so the controller holds a
		// fully shown main screen.
		return Robolectric.buildActivity(RandomQuotes.class, launcher()).setup();
	}

	Intent launcher() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails early if the manifest's launcher entry stops pointing at RandomQuotes.
		assertEquals(RandomQuotes.class.getName(), launcher.getComponent().getClassName());
		return launcher;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling the main looper runs anything the click posted, so the screen is updated before
		// the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses next until the main screen shows the quote. */
	static void browseTo(RandomQuotes app, String quote) {
		// At most QUOTES.size() presses, six in all, which covers a full cycle of the five quotes
		// from any start. The assert below fails if the quote is never reached.
		for (int i = 0; i < QUOTES.size() && !text(app, R.id.quoteTv).equals(quote); i++) {
			click(app, R.id.rightButton);
		}
		assertEquals(quote, text(app, R.id.quoteTv));
	}

	/** Shows the quote, opens the share menu and presses one of its buttons. */
	static void share(RandomQuotes app, String quote, int button) {
		browseTo(app, quote);
		// The share buttons sit in the social menu that this item makes visible.
		shadowOf(app).clickMenuItem(R.id.item_compartir);
		click(app, button);
	}

	/** Starts the activity that the intent names, as the system would. */
	static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		// A wrong target class fails here with a clear message instead of later in the activity
		// build.
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	static Intent chosen(Intent chooser) {
		// The app wraps its emails in a chooser. This checks for that and returns the wrapped
		// intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
