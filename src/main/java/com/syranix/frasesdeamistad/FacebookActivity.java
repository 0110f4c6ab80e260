/*
 * Posts the quote saved for a home-screen widget to the user's Facebook feed. onCreate reads the
 * quote text from shared preferences, prepares the bundled database through DbRQuotesHelper, looks
 * up the Facebook application id and starts authorization. On success LoginDialogListener calls
 * facebookWallPost, which reads the post's title, picture and link from the appconfig table and
 * opens the feed dialog. Every outcome of the feed dialog, and every login failure once the retry
 * is spent, finishes the activity, and onDestroy then closes the database helper.
 */
package com.syranix.frasesdeamistad;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookActivity extends Activity {

	public static final String SHARED_WIDGET_FC_NAME = "RQuotesFacePrefs";
	
	public static final String SHARED_WIDGET_FC_STRFRASE = "StrFraseFace-%d";

	private String[] PERMISSIONS = {
		"publish_stream"
	};

	private static String facebookAppId;

	private String strQuotes;

	/**
	 * Marks that the fallback login has already been tried, so a second login error ends the
	 * activity instead of retrying again.
	 */
	private boolean NoSingleSignOnStarted;

	// Se pueden tener varios Toast de "Error abriendo la base de datos, la aplicacion terminara" dependiendo del punto donde ocurra el error
	private boolean resultadoOK;

	private Facebook facebook;

	DbRQuotesHelper myDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent launchIntent = getIntent();
		
		setContentView(R.layout.widget_facebook);
		
		strQuotes = "";
		
		SharedPreferences sha_app = getSharedPreferences(SHARED_WIDGET_FC_NAME, MODE_PRIVATE);
		int appWidgetId = launchIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// The text is stored per widget, under a key built from the widget id in the launch
		// intent; a missing entry leaves strQuotes as "", which then posts an empty description.
		strQuotes = sha_app.getString(RQuotesWidget.keyFor(SHARED_WIDGET_FC_STRFRASE, appWidgetId), "");

		//--- Init DDBB  
		myDbHelper = new DbRQuotesHelper(this);
		resultadoOK = true; 

		//Create the database itself
		resultadoOK = myDbHelper.createDataBase();
		// createDataBase copies the bundled database only when none can be opened yet. Both it and
		// openDataBase must succeed before any query, and each failure returns early, so facebook
		// is never created on those paths.
		if (resultadoOK == true) {  		        

			//Open the database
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

		//--- Init Facebook parameters
		NoSingleSignOnStarted = false;

		// Looked up in appconfig by the app's own id string; when no row matches, the helper
		// returns "".
		facebookAppId = myDbHelper.getFacebookApplicationId(getString(R.string.app_id_bbdd));

		facebook = new Facebook(facebookAppId);

		// The login result reaches LoginDialogListener either directly or through
		// onActivityResult, which hands it back to the SDK.
		facebook.authorize(this, PERMISSIONS, new LoginDialogListener());

	}

	class LoginDialogListener implements com.facebook.android.Facebook.DialogListener {
		public void onComplete(Bundle values) {
			facebookWallPost();			
		}

		public void onFacebookError(FacebookError e) {
			// Only the first error triggers the retry: error, retry, then a second error gives the
			// toast and finishes.
			if (NoSingleSignOnStarted == false) {
				// single sign-on failed, retry with the login dialog
				NoSingleSignOnStarted = true;
				authorizeNSso();
			} else {
				Toast toast = Toast.makeText(FacebookActivity.this, "onFacebookError in Login, " + e.getMessage() + ". Please try later.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				finalizar();
			}
		}

		public void onError(DialogError e) {
			Toast toast = Toast.makeText(FacebookActivity.this, "onError in Login, " + e.getMessage() + ". Please try later.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finalizar();
		}

		public void onCancel() {
			Toast toast = Toast.makeText(FacebookActivity.this, "Action cancelled.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();  
			finalizar();
		}
	}

	public class SampleDialogListener implements com.facebook.android.Facebook.DialogListener {
		public void onComplete(Bundle values) {
			// A non-empty bundle is treated as a completed post; an empty one finishes without a
			// message.
			if (!values.isEmpty()) {
				Toast toast = Toast.makeText(FacebookActivity.this, getString(R.string.facebook_ok), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();  				
			}  	
			finalizar();
		}

		public void onFacebookError(FacebookError e) {
			Toast toast = Toast.makeText(FacebookActivity.this, "onFacebookError, " + e.getMessage() + ". Please try later.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finalizar();
		}

		public void onError(DialogError e) {
			Toast toast = Toast.makeText(FacebookActivity.this, "onError, " + e.getMessage() + ". Please try later.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finalizar();
		}

		public void onCancel() {
			Toast toast = Toast.makeText(FacebookActivity.this, "Action cancelled.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finalizar();
		}
	}

	private void facebookWallPost() {		
		//Get Facebook parameters to post
    	Cursor facebookCursor = null;            	
    	// Columns come back as applicationTitle, attachmentImage, landingPageLinkShortened,
    	// checkOutText, so index 2, the shortened landing page link, serves as both the post link
    	// and the properties href, while checkOutText is not read here.
    	facebookCursor = myDbHelper.getFacebookParams(facebookCursor, getString(R.string.app_id_bbdd));		 
    	
    	facebookCursor.moveToFirst();
    	String name = facebookCursor.getString(0);
    	String picture = facebookCursor.getString(1);
    	String link = facebookCursor.getString(2);
    	String prop_href = facebookCursor.getString(2);
    	facebookCursor.close();
    	
		String text;	
		Bundle params = new Bundle();
		params.putString("picture", picture);
		params.putString("name", name); 
		params.putString("link", link);

		//The caption that appears underneath the name in the feed dialog e.g., apps.facebook.com
		params.putString("caption", "  ");

		//injecting it to the description text box.
		text = "<center>-</center>" + "<b>" + strQuotes + "<b>" + "<center>-</center>";
		params.putString("description", text);			

		//Attaches some style to your feed story. The contents must be JSON-encoded.
		//Use the text property of the first hash to name a link displayed in the bottom right corner of a post in the streams.
		params.putString("properties", "{\"Android\":{\"text\":\"Sent from my Android\",\"href\":\"" + prop_href + "\"}}");

		// The feed dialog reports through SampleDialogListener, whose every callback ends the
		// activity.
		facebook.dialog(this, "feed", params, new SampleDialogListener());

	}

	private void authorizeNSso() {
		// Same permissions and listener as the first attempt, but with -1 as the activity code;
		// the flag set before this call limits it to one retry.
		facebook.authorize(this, PERMISSIONS, -1, new LoginDialogListener());
	}

	private void finalizar() {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, a login completed through another app would never reach
		// LoginDialogListener.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override		
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		strQuotes = null;
		// Closes the opened database along with the helper; it also runs after an early finish in
		// onCreate, since the helper is created before either check.
		myDbHelper.close();
	}
}
