package com.syranix.frasesdeamistad;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

public class RQuotesWidget extends AppWidgetProvider {

    public static final String URI_SCHEME = "rquotes_widget";
    
	private static final String ACTION_WIDGET_CONTROL = "com.syranix.frasesdeamistad.WIDGET_CONTROL";

	/**
	 * Per-channel copies of the displayed phrase: Twitter, Facebook, email and the main app.
	 * Facebook keeps only the text.
	 */
	private class State {
		String strFraseTwit;
		String strFraseFace;
		String strFraseEm;
		String strFraseApp;
		long idFraseTwit;
		long idFraseApp;
		long idFraseEm;
    }

	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	
	
	ContextWrapper contextWrap;
	DbRQuotesHelper myDbHelper;
	private boolean resultadoOK;
	
	/**
	 * These fields are scratch values shared by all widgets handled by this instance. They are
	 * copied into the state right after each getFrase call.
	 */
	String strFrase = ""; 
	long id = 0;

	
    @Override
    public void onEnabled(Context context) {
    	
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	
    	for (int appWidgetId : appWidgetIds) {
            State state = getState(context, appWidgetId);
            
            // contextWrap has to be set before getFrase, because getFrase reads the app id string
            // through it.
            contextWrap = new ContextWrapper(context);

        	// call the DbRQuotesHelper class to manipulate DB
        	getFrase(context);

        	//Guardamos las frases en cada estado para que si uno se envia por alguna red, se use esa frase concreta y no otra
            state.strFraseTwit = strFrase;
            // All four channels get the same phrase. The Facebook entry carries no id.
            state.idFraseTwit = id;
            
            state.strFraseFace = strFrase;
            
            state.strFraseApp = strFrase;
            state.idFraseApp = id;
            
            state.strFraseEm = strFrase;
            state.idFraseEm = id;
            
    		//Eliminamos los retornos de carro de la frase por si los hubiera. Tb el salto de linea doble
            String auxi = strFrase.replaceAll("\\r", "");
    		auxi = auxi.replaceAll("\\n\\n", " ");

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_word);
            remoteView.setTextViewText(R.id.word_type, auxi);
            
            // The state is stored before the buttons are rebound, so every button of this widget
            // refers to the phrase just displayed.
            storeState(context, appWidgetId, state);
            updateDisplayState(context, remoteView, state, appWidgetId);
        }
        
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	
        for (int appWidgetId : appWidgetIds) {
            deleteStateForId(context, appWidgetId);
        }
        super.onDeleted(context, appWidgetIds);
    }
    
    public void updateDisplayState(Context context, RemoteViews remoteView, State state, int appWidgetId) {
    	
        // Register an onClickListener for btnPrevious
        remoteView.setOnClickPendingIntent(R.id.btnPrevious, makeControlPendingIntent(context, "prev", appWidgetId));

        // Register an onClickListener for app to get a new quote
        remoteView.setOnClickPendingIntent(R.id.btnNext, makeControlPendingIntent(context, "next", appWidgetId));
        
        
        //Registramos listener del evento de click al enviar mail
        Intent intentForEmail = new Intent(context, EmailActivity.class);
        intentForEmail.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id goes into the data URI because extras are ignored when PendingIntents are
        // matched. Without it, FLAG_UPDATE_CURRENT would let one widget's intent overwrite
        // another's extras.
        Uri data1 = Uri.withAppendedPath(Uri.parse(RQuotesWidget.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
        intentForEmail.setData(data1);
        PendingIntent pendingIntentForEmail = PendingIntent.getActivity(context, 0, intentForEmail,
        		PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.btnEmail, pendingIntentForEmail);
        
        //Registramos listener para ll. a la Activity principal RandomQuotes 
        Intent intentForApp = new Intent(context, RandomQuotes.class);
        intentForApp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Uri data2 = Uri.withAppendedPath(Uri.parse(RQuotesWidget.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
        intentForApp.setData(data2);
        PendingIntent pendingIntentForApp = PendingIntent.getActivity(context, 0, intentForApp,
        		PendingIntent.FLAG_UPDATE_CURRENT);

        // Both the quote area and the application view open the main activity with the same
        // intent.
        remoteView.setOnClickPendingIntent(R.id.RelativeLayout02, pendingIntentForApp);
        remoteView.setOnClickPendingIntent(R.id.application, pendingIntentForApp);
        
        
        //Registramos listener para ll. a la Activity de Twitter
        Intent intentForTwitter = new Intent(context, TwitterActivity.class);
        intentForTwitter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Uri data3 = Uri.withAppendedPath(Uri.parse(RQuotesWidget.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
        intentForTwitter.setData(data3);
        PendingIntent pendingIntentForTwitter = PendingIntent.getActivity(context, 0, intentForTwitter,
        		PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.btnTwitter, pendingIntentForTwitter);
        
        
        //Registramos listener para ll. a la Activity de Facebook
        Intent intentForFacebook = new Intent(context, FacebookActivity.class);
        intentForFacebook.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Uri data4 = Uri.withAppendedPath(Uri.parse(RQuotesWidget.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId));
        intentForFacebook.setData(data4);
        PendingIntent pendingIntentForFacebook = PendingIntent.getActivity(context, 0, intentForFacebook,
        		PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.btnFacebook, pendingIntentForFacebook);
        
        
        
        // Tell the AppWidgetManager to perform an update on the APP widget
        AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
        widgetMgr.updateAppWidget(appWidgetId, remoteView);
        
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	
        final String action = intent.getAction();
        
        if (ACTION_WIDGET_CONTROL.equals(action)) {
        	
        	// A missing extra means no widget, and the broadcast is then ignored.
        	final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        	if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
        		final Uri data = intent.getData();
        		onHandleAction(context, appWidgetId, data);
        	}
        } 
        
        else {

            // Standard widget broadcasts go to the superclass, which dispatches them to onUpdate,
            // onDeleted and onEnabled.
            super.onReceive(context, intent);
        }
    }

    // Function that checks to see if the Previous or Next action has been executed and performs.
    public void onHandleAction(Context context, int appWidgetId, Uri data) {
    	
        State state = getState(context, appWidgetId);
        
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_word);

        // The command travels as the URI fragment set in makeControlPendingIntent. A URI without a
        // fragment makes controlType null, and the next line then throws.
        String controlType = data.getFragment();
        
        // Any other command stores the state unchanged and rebuilds the view without setting its
        // text.
        if (controlType.equalsIgnoreCase("next") | controlType.equalsIgnoreCase("prev")) {
        	
        	
            contextWrap = new ContextWrapper(context);

        	// call the DbRQuotesHelper class to manipulate DB
        	getFrase(context);
                
        	//Guardamos las frases en cada estado para que si uno se envia por alguna red, se use esa frase concreta y no otra
            state.strFraseTwit = strFrase;
            state.idFraseTwit = id;

            state.strFraseFace = strFrase;

            state.strFraseApp = strFrase;
            state.idFraseApp = id;

            state.strFraseEm = strFrase;
            state.idFraseEm = id;
        	
    		//Eliminamos los retornos de carro de la frase por si los hubiera. Tb el salto de linea doble
            String auxi = strFrase.replaceAll("\\r", "");
    		auxi = auxi.replaceAll("\\n\\n", " ");

    		remoteView.setTextViewText(R.id.word_type, auxi);

        }  	
        
        storeState(context, appWidgetId, state);
        updateDisplayState(context, remoteView, state, appWidgetId);
        
    }
    
    //Obtenemos la frase de la BBDD
    public void getFrase(Context context) {
    	
        // call the DbRQuotesHelper class to manipulate DB
        myDbHelper = new DbRQuotesHelper(context);

    	resultadoOK = true; // true if operations have not throw exceptions
    	// The result of createDataBase replaces the initial true. On failure the phrase becomes
    	// empty with id 0.
    	resultadoOK = myDbHelper.createDataBase();

    	if (resultadoOK) {

			// Get a random Quote in already stored
			String[] frase = myDbHelper.getWidgetRandom(contextWrap.getResources().getString(R.string.app_id_bbdd));
			// A null result, such as no stored quotes, also gives an empty phrase and id 0.
			if (frase != null) {
				strFrase = frase[0];
				// The second element must be numeric, otherwise parseLong throws and the database
				// helper is left open.
				id = Long.parseLong(frase[1]);
			
			} else {
				strFrase = "";
				id = 0;
			}
			
        } else {
        	strFrase = "";
        	id = 0;
        }

    	myDbHelper.close();
        
    }
    
    // Creates an intent for the broadcast of the action and attaches it as the content of the RemoteViews widget
    private PendingIntent makeControlPendingIntent(Context context, String command, int appWidgetId) {
    	
        Intent active = new Intent();
        active.setAction(ACTION_WIDGET_CONTROL);

        active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Command and widget id both go into the URI, so each button of each widget gets its own
        // PendingIntent even though the request code is always 0.
        Uri data = Uri.withAppendedPath(Uri.parse(RQuotesWidget.URI_SCHEME + "://widget/id/#" + command), String.valueOf(appWidgetId)); 
        active.setData(data); 
        // FLAG_ONE_SHOT makes each intent usable once. Every action ends in updateDisplayState,
        // which registers fresh ones.
        return(PendingIntent.getBroadcast(context, 0, active, PendingIntent.FLAG_ONE_SHOT));
        
    }
    
    /**
     * The preference key that a screen started with appWidgetId reads: a widget's id takes the
     * place of "%d"; without one (the app's own screens) the key is used literally.
     */
    static String keyFor(String key, int appWidgetId) {
        return appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID ? String.format(key, appWidgetId) : key;
    }

    private State getState(Context context, int appWidgetId) {
    	
        State state = new State();
        
    	//Obtenemos por app
        SharedPreferences prefsTw = context.getSharedPreferences("RQuotesTwitPrefs", Context.MODE_PRIVATE);
    	// appWidgetId takes the place of "%d" in these keys, so each widget keeps its own entries.
    	state.strFraseTwit = prefsTw.getString(String.format("StrFraseTwit-%d", appWidgetId), "");  
    	state.idFraseTwit = prefsTw.getLong(String.format("IdFraseTwit-%d", appWidgetId), 0);
    	
        SharedPreferences prefsFc = context.getSharedPreferences("RQuotesFacePrefs", Context.MODE_PRIVATE);
    	state.strFraseFace = prefsFc.getString(String.format("StrFraseFace-%d", appWidgetId), "");  
    	
        SharedPreferences prefsEm = context.getSharedPreferences("RQuotesEmPrefs", Context.MODE_PRIVATE);
    	state.strFraseEm = prefsEm.getString(String.format("StrFraseEm-%d", appWidgetId), "");
    	state.idFraseEm = prefsEm.getLong(String.format("IdFraseEm-%d", appWidgetId), 0);
    	
        SharedPreferences prefsApp = context.getSharedPreferences("RQuotesAppPrefs", Context.MODE_PRIVATE);
    	state.strFraseApp = prefsApp.getString(String.format("StrFraseApp-%d", appWidgetId), "");  
    	state.idFraseApp = prefsApp.getLong(String.format("IdFraseApp-%d", appWidgetId), 0);

        return state;
    }


    private void storeState(Context context, int appWidgetId, State state) {

    	//Almacenamos por app
        SharedPreferences prefsTw = context.getSharedPreferences("RQuotesTwitPrefs", Context.MODE_PRIVATE);
    	// The four channels live in separate preference files, each committed synchronously before
    	// the next one is written.
    	SharedPreferences.Editor prefsEditor = prefsTw.edit();
    	prefsEditor.putString(String.format("StrFraseTwit-%d", appWidgetId), state.strFraseTwit); 
        prefsEditor.putLong(String.format("IdFraseTwit-%d", appWidgetId), state.idFraseTwit);
        prefsEditor.commit();
        
        SharedPreferences prefsFc = context.getSharedPreferences("RQuotesFacePrefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditorFc = prefsFc.edit();
        prefsEditorFc.putString(String.format("StrFraseFace-%d", appWidgetId), state.strFraseFace); 
        prefsEditorFc.commit();
    	
        SharedPreferences prefsEm = context.getSharedPreferences("RQuotesEmPrefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditorEm = prefsEm.edit();
        prefsEditorEm.putString(String.format("StrFraseEm-%d", appWidgetId), state.strFraseEm);
        prefsEditorEm.putLong(String.format("IdFraseEm-%d", appWidgetId), state.idFraseEm);
        prefsEditorEm.commit();
    	
        SharedPreferences prefsApp = context.getSharedPreferences("RQuotesAppPrefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditorApp = prefsApp.edit();
        prefsEditorApp.putString(String.format("StrFraseApp-%d", appWidgetId), state.strFraseApp); 
        prefsEditorApp.putLong(String.format("IdFraseApp-%d", appWidgetId), state.idFraseApp);
        prefsEditorApp.commit();
        
    }
    
    /**
     * Clears only this widget's entries; the other widgets keep theirs.
     */
    private void deleteStateForId(Context context, int appWidgetId) {
    	
    	//Eliminamos por app
        SharedPreferences prefsTw = context.getSharedPreferences("RQuotesTwitPrefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditor = prefsTw.edit();
    	prefsEditor.remove(String.format("StrFraseTwit-%d", appWidgetId));
    	prefsEditor.remove(String.format("IdFraseTwit-%d", appWidgetId));
    	prefsEditor.commit();
    	
        SharedPreferences prefsFc = context.getSharedPreferences("RQuotesFacePrefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditorFc = prefsFc.edit();
    	prefsEditorFc.remove(String.format("StrFraseFace-%d", appWidgetId));
        prefsEditorFc.commit();
    	
        SharedPreferences prefsEm = context.getSharedPreferences("RQuotesEmPrefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditorEm = prefsEm.edit();
    	prefsEditorEm.remove(String.format("StrFraseEm-%d", appWidgetId));
    	prefsEditorEm.remove(String.format("IdFraseEm-%d", appWidgetId));
        prefsEditorEm.commit();
    	
        SharedPreferences prefsApp = context.getSharedPreferences("RQuotesAppPrefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor prefsEditorApp = prefsApp.edit();
        prefsEditorApp.remove(String.format("StrFraseApp-%d", appWidgetId));
        prefsEditorApp.remove(String.format("IdFraseApp-%d", appWidgetId));
        prefsEditorApp.commit();
        
    }
    
}
