package com.syranix.frasesdeamistad;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

public class EmailActivity extends Activity {
	
    public static final String SHARED_WIDGET_EM_NAME = "RQuotesEmPrefs";

    public static final String SHARED_WIDGET_EM_STRFRASE = "StrFraseEm-%d";
    
    public static final String SHARED_WIDGET_EM_IDFRASE = "IdFraseEm-%d";
    
	// Se pueden tener varios Toast de "Error abriendo la base de datos, la aplicacion terminara" dependiendo del punto donde ocurra el error
    private boolean resultadoOK;	

    private String strQuotes;
    
    /**
     * Static, so when the intent carries no widget id the link reuses the id from an earlier
     * launch in this process, or 0.
     */
    private static long quoteId = 0;
    
    DbRQuotesHelper myDbHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        strQuotes = "";
    	
        int mAppWidgetId  = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  AppWidgetManager.INVALID_APPWIDGET_ID);
    	
		// Without a widget id the saved quote is skipped, and strQuotes stays "".
		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {    		
			SharedPreferences sha_app = getSharedPreferences(SHARED_WIDGET_EM_NAME, MODE_PRIVATE);
			strQuotes = sha_app.getString(String.format(SHARED_WIDGET_EM_STRFRASE, mAppWidgetId), "");
			quoteId = sha_app.getLong(String.format(SHARED_WIDGET_EM_IDFRASE, mAppWidgetId), 0);
		}
		
    	setContentView(R.layout.widget_email);
    	
    	//--- Init DDBB  
        myDbHelper = new DbRQuotesHelper(this);
        resultadoOK = true; 
      	
        //Create the database itself
  		resultadoOK = myDbHelper.createDataBase();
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
    	
    	//Get EmailsParams from DDBB
    	String[] emailParams = myDbHelper.getEmailParams(getResources().getString(R.string.app_id_bbdd));
    	
    	//this will create intent which further takes the user to select the medium to send quote.
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	emailIntent.setType("application/octet-stream");
    	emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
    			getString(R.string.email_text) + 
    			"\n\n" + 
    			strQuotes + 
    			"\n\n" +
    			getString(R.string.email_text_bottom) + 
    			"\n\n" + 
    			emailParams[0] + 
    			"\n" + 
    			"http://applications.example/q/landing.php?quoteId=" + quoteId);
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailParams[0]);
    	    	
    	startActivity(android.content.Intent.createChooser(emailIntent, getString(R.string.send_email)));
    	// The activity only launches the chooser and ends; onDestroy then closes the helper.
    	finish();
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
        myDbHelper.close();
    }
}
