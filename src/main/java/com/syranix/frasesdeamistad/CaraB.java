package com.syranix.frasesdeamistad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class CaraB extends Activity {
	
	public static final String KEY_QUOTE_ID="quoteId";
	public static final String KEY_TIPO_ESTILO="tipoEstilo";
	public static final String KEY_TIPO_APP="tipoApp";
	/**
	 * Defaults to 0 when the intent carries no quote id.
	 */
	private long quoteId;
	DbRQuotesHelper myDbHelper;
	private boolean resultadoOK;
	private ImageView image;
	
	private String app_type="", style_type="";
		
	RelativeLayout social_Menu;
	
	/**
	 * Shortened landing link added to SMS bodies. It stays empty when the answer is a web page,
	 * because it is only loaded for text answers.
	 */
	String strlink = "";
	String[] paramsAnswers = new String[2];
	/**
	 * params[0] is used as the email subject and is repeated in the email body.
	 */
	String[] params = new String[2];
			
	private TextView quoteTv_b;
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		quoteId = getIntent().getLongExtra(KEY_QUOTE_ID,0); // cargamos el id de la frase a mostrar
		app_type = getIntent().getStringExtra(KEY_TIPO_APP);
		style_type = getIntent().getStringExtra(KEY_TIPO_ESTILO);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		/*	Creación y apertura de la base de datos	*/
	        
        myDbHelper = new DbRQuotesHelper(this);
        
        // createDataBase reports success. On failure the toast is shown and the return stops
        // onCreate from going on to use a database that is not open.
        resultadoOK=true;
		resultadoOK=myDbHelper.createDataBase();
		if(!resultadoOK){
			Toast toast = Toast.makeText(this, "Error copying the Database, the Activity will close.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			this.finish();
			return;
		}else{				
			resultadoOK=myDbHelper.openDataBase();
			if(!resultadoOK){
			Toast toast = Toast.makeText(this, "Error opening the Database, the Activity will close.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			this.finish();				
			return;
		   }	
		}
		
        // Replaces the preallocated array with the helper's result, and every later branch reads
        // it.
        paramsAnswers = myDbHelper.getQuoteAnswers(quoteId);
        
        // These pixel sizes drive every proportional margin below and are also read later by the
        // ad listener callbacks.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // A missing answer still inflates a layout, so the lookups below find their views, and the
        // dialog's only button closes the activity.
        if (paramsAnswers[0]==null){
        	setContentView(R.layout.cara_b_wiki);
        	new AlertDialog.Builder(this)
            .setTitle("Attention")
            .setMessage("Error: there is no phrase or web site to show.")
            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dlg, int id) {
        			finish();
        		}
        	})
            .show();
        	
        } else if (paramsAnswers[0].startsWith("http://")){
        	
        	setContentView(R.layout.cara_b_wiki);
        } else {
                setContentView(R.layout.cara_b_full);
   }
        
    // This lookup runs for all three layouts, so each of them must define social_Menu.
    social_Menu = (RelativeLayout)findViewById(R.id.social_Menu);
    RelativeLayout.LayoutParams lpSocialMenu = (RelativeLayout.LayoutParams)social_Menu.getLayoutParams();
    
    if(paramsAnswers[0]!=null){
    	if(paramsAnswers[0].startsWith("http://")){
			/*	Web page	*/    		
    		webView = (WebView)findViewById(R.id.webview_component);
    		// JavaScript is turned on before the page loads so that scripted pages work inside the
    		// view.
    		webView.getSettings().setJavaScriptEnabled(true);
    		webView.loadUrl(paramsAnswers[0]);
    		
    	} else {
        	// Fortune apps show the share menu pushed down by 10.5% of the screen height, e.g.
        	// 1920 px gives a 201 px top margin. This leaves room for the ad until the ad listener
        	// changes it.
        	if(app_type.contains("F")){
        		social_Menu.setVisibility(android.view.View.VISIBLE);
        		int medidaH = (int) (dm.heightPixels*0.105);
                lpSocialMenu.topMargin = medidaH;
         	}
	        quoteTv_b = (TextView)findViewById( R.id.quoteTv_b );
	        
	        // Drops carriage returns so that "\r\n" line ends in the stored text display as single
	        // line breaks.
	        paramsAnswers[0] = paramsAnswers[0].replaceAll("\\r",  "");
	        
	        quoteTv_b.setText(paramsAnswers[0]);
	        RelativeLayout.LayoutParams lpText = (RelativeLayout.LayoutParams)quoteTv_b.getLayoutParams();
	        
	        // the following code is for show the quote's picture/image 
			image = (ImageView)findViewById(R.id.image);
			RelativeLayout.LayoutParams lpImage = (RelativeLayout.LayoutParams)image.getLayoutParams();

			// getIdentifier returns 0 when no drawable has that name, and 0 hides the image while
			// keeping its space in the layout.
			int identifier=getResources().getIdentifier(paramsAnswers[1], "drawable", getPackageName());
			if (identifier!=0){
				image.setVisibility(android.view.View.VISIBLE);
				image.setBackgroundResource(identifier);
			} else {
				image.setVisibility(android.view.View.INVISIBLE);
			}
	                
              // Define el tamaño de la imagen dependiendo del tipo de app
	       	if (app_type.contains("F")){
		    	int medidaW = (int) (dm.widthPixels*0.7);
				image.getLayoutParams().width = medidaW;
				int medidaH = (int) (dm.heightPixels*0.48);
				image.getLayoutParams().height = medidaH;
	     	}
			else if (app_type.contains("Q")){
	        	int medidaW = (int) (dm.widthPixels*0.5);
				image.getLayoutParams().width = medidaW;
				int medidaH = (int) (dm.heightPixels*0.34);
				image.getLayoutParams().height = medidaH;
	        }
       	
       	// A 15% left margin beside a 70% wide image centers it horizontally, e.g. 162 px on a 1080
       	// px screen, with the top at 480 px on a 1920 px screen.
       	int x, y;
       	// posiciona imagen para version full
       	if (app_type.contains("F")){
       		x = (int) (dm.widthPixels*0.15);
       		y = (int) (dm.heightPixels*0.25);
    		lpImage.leftMargin = x;
          	lpImage.topMargin = y;
	  	}
       	
		// Side margin for the text is 5% of the width, e.g. 54 px on 1080 px.
		x = (int) (dm.widthPixels*0.05);
		// posiciona el texto según el tipo de app
		if (app_type.contains("F")){
			y = (int) (dm.heightPixels*0.05);
	        lpText.leftMargin = x;
	        lpText.rightMargin = x;
	        lpText.topMargin = y;
        }
      	else if (app_type.contains("Q")){
       		y = (int) (dm.heightPixels*0.05);
       		// With no image, the quote-app text is centered and raised above the hidden image and
       		// gets no margins. With an image, the image is centered and the text is anchored below
       		// it.
       		if(identifier==0){
       			quoteTv_b.bringToFront();
           		lpText.addRule(RelativeLayout.CENTER_IN_PARENT);
           		quoteTv_b.setLayoutParams(lpText);
            } else {
           		lpImage.addRule(RelativeLayout.CENTER_IN_PARENT);
           		image.setLayoutParams(lpImage);

           		lpText.addRule(RelativeLayout.BELOW, R.id.image);
               	quoteTv_b.setLayoutParams(lpText);
               	
               	lpText.leftMargin = x;
                lpText.rightMargin = x;
                lpText.topMargin = y;
            }
       	}
       	
       	// Both values are looked up by the app id string resource. They are only needed by the
       	// share actions, which the text layout offers.
       	strlink = myDbHelper.getLandingPageLinkShortened(getString(R.string.app_id_bbdd));
        params = myDbHelper.getEmailParams(getString(R.string.app_id_bbdd));
    	}
    }
             
	    // ADMOB SETTINGS 
        // Look up the AdView as a resource.
        AdView av = (AdView)this.findViewById(R.id.adView);
        // Once an ad arrives, the fortune share menu moves to the top. If none comes, it keeps its
        // 10.5% offset.
        av.setAdListener(new AdListener() {
  		  
        	// The listener keeps its own lookup of the ad view, which shadows the local variable
        	// above.
        	AdView av = (AdView)findViewById(R.id.adView);
        	
            @Override
            public void onDismissScreen(Ad ad) {
            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
            	if(app_type.contains("F")){
            		int medidaH = (int) (dm.heightPixels*0.105);
                	lpSocialMenu.topMargin = medidaH;
            	}

            }

            @Override
            public void onLeaveApplication(Ad ad) {
            }

            @Override
            public void onPresentScreen(Ad ad) {
            }

            @Override
            public void onReceiveAd(Ad ad) {
                av.setVisibility(View.VISIBLE);
                if(app_type.contains("F")){
                	lpSocialMenu.topMargin = 0;
                	
                }
            }
		});
    	
    // Closing here is possible because the listener callbacks and the share handlers only use
    // values already read.
    myDbHelper.close(); // cerramos la base de datos
    
}  

    
	/**
	 * Routes the four share buttons by view id. Any other id does nothing.
	 */
	public void myClickHandler(View component){

	    // Gets the id of the triggered view
	    switch (component.getId()){

	        case R.id.sms_Btn_b:
	        	sendSms();
	            break;

	        case R.id.mail_Btn_b:
	        	sendEmail();
	            break;

	            case R.id.face_Btn_b:
	        	connectFacebook();
	            break;
	            
	            case R.id.tweet_Btn_b:
	        	connectTwitter();
	            break;
		        
	     }
	}
	        

	/**
	 * Returning true marks the back key as handled after finishing, and every other key goes to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	   	// when the back key is pressed
	    case KeyEvent.KEYCODE_BACK: finish(); break;	     
	    default: return super.onKeyDown(keyCode, event);
	    }
	
	return true; 
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fortune apps close on the lift of any touch. All touch events are reported as consumed
        // whatever the app type.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (app_type.contains("F")){
            	finish();
            }
        }
        return true;

    }

	/**
	 * commit writes synchronously, so the answer, its id and alert type 1 (the value of
	 * Constants.MENSAJE_ALERT_DIALOG) are stored under these keys before the Twitter screen
	 * starts.
	 */
	private void connectTwitter(){
		// Guardar la frase en SharedPreferences
		SharedPreferences shaTw = getSharedPreferences("RQuotesTwitPrefs",MODE_PRIVATE);
		SharedPreferences.Editor editTw = shaTw.edit();
		editTw.putString("StrFraseTwit-%d", paramsAnswers[0]);
		editTw.putLong("IdFraseTwit-%d", quoteId);
		editTw.putInt("TipoAlertaTwit-%d", 1);
		editTw.commit();
		Intent intent = new Intent(this, TwitterActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Only the answer text is stored for the Facebook screen, under its own preferences file.
	 */
	private void connectFacebook(){
		// Guardar la frase en SharedPreferences
		SharedPreferences shaFc = getSharedPreferences("RQuotesFacePrefs",MODE_PRIVATE);
		SharedPreferences.Editor editFc = shaFc.edit();
		editFc.putString("StrFraseFace-%d", paramsAnswers[0]);
		editFc.commit();
		Intent intent = new Intent(this, FacebookActivity.class);
		startActivity(intent);
	}
		
	/**
	 * The body is the intro text, the answer, the closing text, the subject value and the landing
	 * link, separated by blank lines. For example, quote id 42 ends it with the prefix followed by
	 * 42.
	 */
	private void sendEmail(){

    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("application/octet-stream");
    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
    		getString(R.string.email_text)+"\n\n"+paramsAnswers[0]+"\n\n"+getString(R.string.email_text_bottom)+"\n\n"+params[0]+"\n"+Constants.LINK_QUOTE_ID+quoteId);
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, params[0]);
    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
    	
    }
	
	 /**
	  * Opens the SMS app through an ACTION_VIEW intent on an empty sms: address, with a body of
	  * the answer, a blank line, then the shortened link.
	  */
	 private void sendSms(){
	    
		 Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		 smsIntent.setData(Uri.parse("sms:"));
		 smsIntent.putExtra("sms_body", paramsAnswers[0]+"\n\n"+strlink);
		 startActivity(smsIntent);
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
	public void onDestroy() {
		super.onDestroy();
	}
 
}
