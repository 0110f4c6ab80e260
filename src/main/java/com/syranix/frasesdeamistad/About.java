/*
 * Shows an about screen whose layout and orientation are chosen from the style string in the
 * launching intent, then sends taps on four views through one click handler. The logo and web
 * button open fixed web addresses with an ACTION_VIEW intent. The suggestion and support buttons
 * build ACTION_SEND mail intents with a fixed recipient and with subject and body from string
 * resources, then show a chooser. The caller is expected to put the style string under
 * KEY_TIPO_ESTILO, because onCreate searches it for letters without a null check.
 */
package com.syranix.frasesdeamistad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class About extends Activity implements View.OnClickListener{
	
	/**
	 * Callers put a style string under this key, and its letters, such as Constants.ESTILO_SMALL,
	 * pick the layout.
	 */
	public static final String KEY_TIPO_ESTILO = "tipoEstilo"; // clave para obtener el tipo de estilo
	
	private static final String URL_HOME = "http://www.appmaker.example";
	private static final String URL_APPS_HOME = "http://applications.appmaker.example/";
	
	private String style_type = "";
	
	TextView WebText, SugerenciaText;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      
        style_type = getIntent().getStringExtra(KEY_TIPO_ESTILO);
        
        // Only a string containing S frees the orientation and uses the small layout, and S is
        // tested first, so a value like "SF" still takes this branch. Any other value, e.g. "F" or
        // "M", gets portrait and the full layout.
        if (style_type.contains("S")) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	setContentView(R.layout.about_small);
        } else if (style_type.contains("F")) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	setContentView(R.layout.about_full);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	setContentView(R.layout.about_full);
        }
        WebText = (TextView)findViewById(R.id.web_text);
        SugerenciaText = (TextView)findViewById(R.id.sugerencia_text);
        
        // Both layouts must define these four ids, since each lookup result is used directly to
        // attach the listener.
        View logo_syranix = findViewById(R.id.logo_syranix);
        logo_syranix.setOnClickListener(this);
        View sugerencia_Btn = findViewById(R.id.sugerencia_Btn);
        sugerencia_Btn.setOnClickListener(this);
        View soporte_Btn = findViewById(R.id.soporte_Btn);
        soporte_Btn.setOnClickListener(this);
        View web_Btn = findViewById(R.id.web_Btn);
        web_Btn.setOnClickListener(this);
    }

    /**
     * Ids not listed here are ignored, so a new clickable view needs both a listener in onCreate
     * and a case here.
     */
    public void onClick(View component){
    switch (component.getId()){
        case R.id.logo_syranix:
        	openBrowserApps();
        	break;
        case R.id.web_Btn:
        	openBrowser();
        	break;
        case R.id.sugerencia_Btn:
        	sendEmailSugg();
        	break;
        case R.id.soporte_Btn:
        	sendEmailSupport();
        	break;
    }
    }

    /**
     * Leaves it to the system to choose which app handles the web address.
     */
    private void openBrowserApps(){
    Uri uri = Uri.parse(URL_APPS_HOME);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(intent);
    	
    }
    
    private void openBrowser(){
        Uri uri = Uri.parse(URL_HOME);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
        	
    }
    
    /**
     * EXTRA_EMAIL takes a String array, so the single recipient is wrapped in one. The MIME type
     * set here decides which apps the chooser lists.
     */
    private void sendEmailSugg(){
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    String[] mailto = { "suggestions@appmaker.example" };
    sendIntent.setType("application/octet-stream");
    sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestion_subject)); 
    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.suggestion_body));
    startActivity(Intent.createChooser(sendIntent, getString(R.string.send_suggestion)));
}
    
    /**
     * Same mail intent as the suggestion one, with the support recipient and the support subject,
     * body and chooser title strings.
     */
    private void sendEmailSupport(){
    		Intent sendIntent = new Intent(Intent.ACTION_SEND);
    		String[] mailto = { "support@appmaker.example" };
    		sendIntent.setType("application/octet-stream");
    		sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
    		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_subject)); 
    		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.support_body));
    		startActivity(Intent.createChooser(sendIntent, getString(R.string.send_support)));
    }
    
    /**
     * These lifecycle overrides only call through to the superclass and keep no state of their
     * own.
     */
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
