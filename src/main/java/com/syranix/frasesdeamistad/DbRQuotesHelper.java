package com.syranix.frasesdeamistad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * DbRQuotesHelper class - Helper to access the SQLite Backend for R Quotes
 * 
 */
public class DbRQuotesHelper extends SQLiteOpenHelper {
	//The Android's default system path of your application database
	private static String DB_PATH = "/data/data/com.syranix.frasesdeamistad/databases/";
	private static final String TAG = "DbRQuotesHelper";
	private static String DB_NAME = "contents.sqlite.jet";
	private SQLiteDatabase myDataBase;
	private final Context myContext;
	int previousRandom = 0;
	// Draws of getQuoteAnswers for a picture name before it gives up on a quote without one.
	private static final int MAX_IMAGE_RETRIES = 10;

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DbRQuotesHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the schema and data come only from the
		// asset copied over this file.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}	

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public boolean createDataBase() {
		boolean resultadoOK = true;
		boolean dbExist = checkDataBase();

		if(!dbExist){
			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase();

			try {
				copyDataBase();
			}
			catch (IOException e) {
				resultadoOK = false;
				Log.e(TAG, "Error copying database ", e);
			}
		}
		
		return resultadoOK;
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if exists, false if not
	 */
	private boolean checkDataBase(){
		// Opening read-only serves as the existence test. Any SQLiteException counts as absent and
		// leads to a fresh copy from assets.
		SQLiteDatabase checkDB = null;
		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
			Log.e(TAG, "Database does't exist yet.");
		}

		if(checkDB != null){
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring ByteStream.
	 * */
	private void copyDataBase() throws IOException{
		//Open your local DB as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		//Path to the just created empty DB
		String outFileName = DB_PATH + DB_NAME;

		//Open the empty DB as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read() returns -1 at end of stream; the buffer holds 1024 bytes, so the last chunk may
		// be shorter.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public boolean openDataBase() {
		boolean resultadoOK = true;
		//Open the database
		String myPath = DB_PATH + DB_NAME;
		try {
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (SQLiteException e) {
			resultadoOK = false;
			Log.e(TAG, "Error opening database ", e);
		}
		
		return resultadoOK;
	}

	@Override
	public synchronized void close() {
		// The database opened by openDataBase() is separate from the helper's own, so both are
		// closed.
		if(myDataBase != null){
			myDataBase.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Returns a random Quote from the DDBB
	 * @param cursor
	 * @param appId
	 * @param category 
	 * @return Cursor
	 */
	public Cursor getRandom(Cursor cursor, String appId, String category) {		
		// An empty category drops the author filter; otherwise category is matched against the
		// author column. The cursor argument is replaced, and the caller owns closing the returned
		// cursor.
		if (category.equals("")) {
			cursor = myDataBase.rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM()", new String[] { appId });
		} else {
			cursor = myDataBase.rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? AND author = ? ORDER BY RANDOM()", new String[] { appId, category });
		}

		return cursor;
	}

	/**
	 * Get a random quote.
	 * @param appId
	 * @return Quote message
	 */
	public String getRandom(String appId) {
		String msg = "";
		// Returns "" when no quote exists for the application id. Column 0 is quote, selected
		// ahead of *.
		Cursor cursor = myDataBase.rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM() LIMIT 1", new String[] { appId });
		if (cursor.moveToNext()) {			
			msg = cursor.getString(0);			
		}
		cursor.close();	
		return msg;
	}
	
	/**
	 * Get a random quote for widget.
	 * @param appId
	 * @return quotemsg, quoteId (array)
	 */
	public String[] getWidgetRandom(String appId) {
		String[] quoteMsg = new String[2];
		
		// Opens its own connection and closes it before returning, so no prior openDataBase() is
		// needed. With no matching row both array slots stay null.
		if (openDataBase() == true) {
			Cursor cursor = myDataBase.rawQuery("SELECT quote, id FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM() LIMIT 1", new String[] { appId });
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				//Get quotemsg.
				quoteMsg[0] = cursor.getString(0);
				//Get quote ID.
				quoteMsg[1] = String.valueOf(cursor.getLong(1));
			}

			//check if it's an empty quote (fix it, then if it's necessary)
			if ((cursor.getCount() != 0) && (quoteMsg[0].length() == 0)) {
				// An empty quote text is replaced by a random answer for the same id; quoteMsg[1]
				// then comes from answers.quote_id, which equals the id matched here.
				Cursor cursorDos = myDataBase.rawQuery("SELECT quote, quote_id FROM answers WHERE quote_id = ? ORDER BY RANDOM() LIMIT 1", new String[] { quoteMsg[1] });
				if (cursorDos.getCount() != 0) {
					cursorDos.moveToFirst();
					quoteMsg[0] = cursorDos.getString(0);
					quoteMsg[1] = cursorDos.getString(1);
				}
				cursorDos.close();
			}
			cursor.close();
		}
		
		if (myDataBase != null){
			myDataBase.close();
		}
		
		return quoteMsg;
	}
	
	/**
	 * Get LandingPageLinkShortened from DDBB
	 * @param appId
	 * @return LandingPageLinkShortened
	 */
	public String getLandingPageLinkShortened(String appId) {
		String lpls = ""; 
		// All appconfig lookups match on facebookApplicationId, so the id from
		// R.string.app_id_bbdd must appear in that column.
		Cursor cursor = myDataBase.rawQuery("SELECT landingPageLinkShortened FROM appconfig where facebookApplicationId = ?", new String[] { appId });
		if (cursor.moveToNext()) {			
			lpls = cursor.getString(0);
		}
		cursor.close();	
		return lpls;
	}

	/**
	 * Get FacebookApplicationId from DDBB
	 * @param appId
	 * @return FacebookApplicationId
	 */
	public String getFacebookApplicationId(String appId) {
		String facebookApplicationId = "";
		Cursor cursor = myDataBase.rawQuery("SELECT facebookApplicationId FROM appconfig where facebookApplicationId = ?", new String[] { appId });
		if (cursor.moveToNext()) {
			facebookApplicationId = cursor.getString(0);
		}

		cursor.close();
		return facebookApplicationId;
	}

	/**
	 * Get FacebookParams from DDBB
	 * @param cursor
	 * @param appId
	 * @return FacebookParams
	 */
	public Cursor getFacebookParams(Cursor cursor, String appId) {
		cursor = myDataBase.rawQuery("SELECT applicationTitle, attachmentImage, landingPageLinkShortened, checkOutText FROM appconfig where facebookApplicationId = ?", new String[] { appId });
		return cursor;
	}

	/**
	 * Get keys from DDBB
	 * @param appId
	 * @return Consumer key and consumer secret
	 */
	public String[] getTwitterKeys(String appId) {
		String[] claves = new String[2];		
		Cursor cursor = myDataBase.rawQuery("SELECT kOAuthConsumerKey, kOAuthConsumerSecret FROM appconfig where facebookApplicationId = ?", new String[] { appId });
		if (cursor.moveToNext()) {			
			claves[0] = cursor.getString(0);
			claves[1] = cursor.getString(1);
		}
		cursor.close();	
		return claves;
	}
	
	/**
	 * Get Twitter hashtag from DDBB
	 * @param appId
	 * @return hashtag
	 */
	public String getHashtag(String appId) {
		// With no appconfig row this returns "#" alone.
		String hashtag = "#" + getRawHashtag(appId);
		return hashtag;		
	}


	public String getRawHashtag(String appId) {
		String hashtag = "";

		Cursor cursor = myDataBase.rawQuery("SELECT hashtag FROM appconfig where facebookApplicationId = ?", new String[] { appId });

		if (cursor.moveToNext()) {
			hashtag = cursor.getString(0);
		}
		cursor.close();	

		return hashtag;		
	}

	/**
	 * Email params.
	 * @param appId
	 * @return title and link for EmailParams.
	 */
	public String[] getEmailParams(String appId) {
		String[] emailParams = new String[2];

		// Slots stay null without a matching row; string concatenation then shows them as "null".
		Cursor cursor = myDataBase.rawQuery("SELECT applicationTitle, landingPageLinkShortened FROM appconfig where facebookApplicationId = ?", new String[] { appId });

		if (cursor.moveToNext()) {
			emailParams[0] = cursor.getString(0);
			emailParams[1] = cursor.getString(1);
		}				
		cursor.close();	

		return emailParams;        	
	}

	/**
	 * Gets Quote and Image answers.
	 * @param quoteId
	 * @return Quote and Image answers.
	 */
	public String[] getQuoteAnswers(long quoteId) {
		String[] answers = new String[2];

		Cursor cursor = myDataBase.rawQuery("SELECT quote, imageurl FROM answers WHERE quote_id = ? ORDER BY RANDOM() LIMIT 1", new String[] { String.valueOf(quoteId) });

		if (cursor.moveToNext()) {
			answers[0] = cursor.getString(0); // Quote
			answers[1] = cursor.getString(1); // ImageURL 

			//strip the image extension
			if 	(answers[0].startsWith("http://") == false){
				// Cuts the name at the first match, checked in the order .jpg, .JPG, .png, .PNG,
				// dropping everything from it onward: "flor.jpg" gives "flor", "a.png.jpg" gives
				// "a.png". With no match the name is kept whole.
				int index = answers[1].indexOf(".jpg");
				if (index == -1) {
					index = answers[1].indexOf(".JPG");
				}
				if (index == -1) {
					index = answers[1].indexOf(".png");
				}
				if (index == -1) {
					index = answers[1].indexOf(".PNG");
				}

				String parteNombreFichero;
				if (index == -1) {
					parteNombreFichero = answers[1];
				} else {
					parteNombreFichero = answers[1].substring(0, index);	
				}

				// An empty result, from "" or from a bare ".jpg", is not returned; another random
				// image for the same quote is drawn instead, up to MAX_IMAGE_RETRIES times, after
				// which the name stays empty and no picture is shown.
				if (parteNombreFichero.length() != 0) {
					answers[1] = parteNombreFichero;
				} else {
					//retry until a non empty image name is found
					boolean seguirLoop = true;
					int intentos = 0;
					while (seguirLoop == true) {
						answers[1] = randomImageAnswers(quoteId);					

						int index2 = answers[1].indexOf(".jpg");
						if (index2 == -1) {
							index2 = answers[1].indexOf(".JPG");
						}
						if (index2 == -1) {
							index2 = answers[1].indexOf(".png");
						}
						if (index2 == -1) {
							index2 = answers[1].indexOf(".PNG");
						}

						String parteNombreFichero2;
						if (index2 == -1) {
							parteNombreFichero2 = answers[1];
						} else {
							parteNombreFichero2 = answers[1].substring(0, index2);	
						}

						if (parteNombreFichero2.length() != 0 || ++intentos == MAX_IMAGE_RETRIES) {
							answers[1] = parteNombreFichero2;
							seguirLoop = false;
						}
					}							
				}				
			}
		}		
		cursor.close();	

		return answers;
	}


	/**
	 * Draws one random imageurl for the quote; returns "" when the quote has no answers, so the
	 * caller's retry draws again until a name remains after stripping or its tries run out.
	 */
	private String randomImageAnswers(long quoteId) {
		String imagen = "";
		Cursor cursor = myDataBase.rawQuery("SELECT imageurl FROM answers WHERE quote_id = ? ORDER BY RANDOM() LIMIT 1", new String[] { String.valueOf(quoteId) });
		if (cursor.moveToNext()) {
			imagen = cursor.getString(0);
		}
		cursor.close();
		return imagen;
	}

	/**
	 * Gets application type and bk image layout from database.
	 * @param appId
	 * @return Application type and bk image layout.
	 */
	public String[] getAppTypeStyleType(String appId) {
		String[] params = new String[2];

		Cursor cursor = myDataBase.rawQuery("SELECT APPLICATION_TYPE, bkImageLayout FROM appconfig WHERE facebookApplicationId = ?", new String[] { appId });

		if (cursor.moveToNext()) {
			params[0] = cursor.getString(0); // application type
			params[1] = cursor.getString(1); // bk image layout
		}		
		cursor.close();	

		return params;
	}

	/**
	 * Gets the Categories from DDBB.
	 * @param categAll
	 * @return ArrayList<String> categorias
	 */
	public ArrayList<String> getCategories(String categAll) {

		ArrayList<String> categorias = new ArrayList<String>();
		String textSelectCategory;

		Cursor cursor = myDataBase.rawQuery("SELECT DISTINCT author FROM quotes", null);

		// The first entry is always the "All" label or categAll; authors follow, skipping empty
		// strings.
		if (categAll.equals("")) {
			textSelectCategory = "All";	
			categorias.add(textSelectCategory);
		} else {
			textSelectCategory = categAll;
			categorias.add(textSelectCategory);
		}

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if (!cursor.getString(0).equals("")) {
					categorias.add(cursor.getString(0));
				}
				cursor.moveToNext();
			}
		}			

		cursor.close();	

		return categorias;
	}

}
