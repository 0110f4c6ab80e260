/*
 * Builds a tweet from the quote that a home-screen widget saved and opens the tweet page for it
 * inside a WebView. onCreate reads the quote text and id from the widget preferences, using keys
 * built from the widget id in the starting intent. It then makes sure the bundled database is
 * copied and opened, appends the app's hashtag and a quote link, and loads the encoded text. The
 * database helper opened here is closed in onDestroy.
 */
package com.syranix.frasesdeamistad;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class TwitterActivity extends Activity {

	public static final String SHARED_WIDGET_TW_NAME = "RQuotesTwitPrefs";

	/**
	 * The %d takes the widget id, so that two widgets keep separate quotes; WidgetTest reads the
	 * same keys with String.format and the widget id.
	 */
	public static final String SHARED_WIDGET_TW_STRFRASE = "StrFraseTwit-%d";

	public static final String SHARED_WIDGET_TW_IDFRASE = "IdFraseTwit-%d";

	private static final String URL_TWEET = "https://twitter.com/intent/tweet?text=";

	private boolean resultadoOK;

	private String strQuotes;

	private long quoteId = 0;

	DbRQuotesHelper myDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_twitter);
		setTitle(R.string.twitter_title);

		SharedPreferences sha_app = getSharedPreferences(SHARED_WIDGET_TW_NAME, MODE_PRIVATE);
		// Without the extra the id is INVALID_APPWIDGET_ID. When nothing is stored under keys for
		// that id, the defaults "" and 0 below apply.
		int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		strQuotes = sha_app.getString(RQuotesWidget.keyFor(SHARED_WIDGET_TW_STRFRASE, appWidgetId), "");
		quoteId = sha_app.getLong(RQuotesWidget.keyFor(SHARED_WIDGET_TW_IDFRASE, appWidgetId), 0);

		//--- Init DDBB
		myDbHelper = new DbRQuotesHelper(this);
		// openDataBase is only tried after createDataBase succeeds. Either failure shows a toast
		// and finishes, and the return keeps the WebView from loading.
		resultadoOK = myDbHelper.createDataBase();
		if (resultadoOK == true) {
			resultadoOK = myDbHelper.openDataBase();
			if (resultadoOK == false) {
				Toast toast = Toast.makeText(this, "Error opening the Database, the Activity will close.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finish();
				return;
			}
		} else {
			Toast toast = Toast.makeText(this, "Error copying the Database, the Activity will close.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
			return;
		}
		//--end init BBDD

		String text = strQuotes + " " + myDbHelper.getHashtag(getString(R.string.app_id_bbdd)) + " " + Constants.LINK_QUOTE_ID + quoteId;

		// The tweet page stays inside this view.
		WebView webView = (WebView) findViewById(R.id.twitter_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Uri.encode escapes spaces, '#' and line breaks, so the whole text arrives as the single
		// text query parameter. For quote id 1 the decoded parameter is the quote, a space, the
		// hashtag, a space, then LINK_QUOTE_ID followed by 1.
		webView.loadUrl(URL_TWEET + Uri.encode(text));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// myDbHelper is assigned before either early finish, so it is non-null here even when
		// onCreate returned early.
		myDbHelper.close();
	}
}
