package com.syranix.frasesdeamistad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class RandomQuotes extends Activity {

    /**
     * Constants
     */
    private static final String TAG = "RandomQuotes";

    /**
     * Loads a tracking URL in a WebView that is never added to a layout, only so the request is
     * sent. For example, ("abc", "sms") requests ...?ref=abc&evt=sms. Values are concatenated
     * without URL encoding.
     */
    public void trackEvent(String applicationName, String eventName){

        WebView webView = new WebView(this);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                50, 50);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);

        webView.setLayoutParams(p);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new MyWebViewClient());

        webView.loadUrl("http://android.quotes-apps.example?ref="+applicationName+"&evt="+eventName);
    }

    /**
     * Keeps redirects inside the hidden WebView instead of handing them to a browser app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true after loading the URL ourselves tells WebView not to load it a second
            // time.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Preference file and keys shared with the widget, which reads and writes the same names.
     */
    public static final String SHARED_WIDGET_APP_NAME = "RQuotesAppPrefs";
    public static final String SHARED_WIDGET_APP_STRFRASE = "StrFraseApp-%d";
    public static final String SHARED_WIDGET_APP_IDFRASE = "IdFraseApp-%d";

    /**
     * Same key as the literal "category" written in onActivityResult. Both must stay equal.
     */
    private static final String ACTUAL_CATEGORY = "category";

    /**
     * Variables
     */
    ImageView img_Fondo;
    TextView quoteTv;
    TextView txt_Categ_Author;
    Button leftButton;
    Button rightButton;

    LinearLayout LayoutBottomButtons;

    RelativeLayout mainLayout;

    Random generator;

    DbRQuotesHelper myDbHelper;
    Cursor myCursor = null;

    private String app_type = "";
    private String style_type = "";

    private long quoteId = 0;

    /**
     * Holds indexes into bgResource, not resource ids, one per background picked in onCreate,
     * onResume, doLeft and doRight. sendEmail reads the last entry, and the list is saved under
     * "bg" across instance state.
     */
    ArrayList<Integer> bgStack = new ArrayList<Integer>();
    /**
     * Static, so every instance of this activity shares it for the life of the process. Holds
     * drawable resource ids found by the scan in onCreate.
     */
    private static ArrayList<Integer> bgResource = new ArrayList<Integer>();

    private boolean resultadoOK;

    private String category = "";
    private String visible_category = "";

    private static final String URL_APPS_HOME = "http://applications.quotes-apps.example/";

    LinearLayout relCaraB;
    TextView txt_Source;
    ScrollView scrollQuoteTv;
    RelativeLayout social_Menu;

    private ProgressDialog dialog;

    /**
     * Applications events
     */

    View.OnTouchListener gestureListener;

    PointF start = new PointF();
    float dist = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // we initiate the Database
        resultadoOK = true;
        myDbHelper = new DbRQuotesHelper(this);
        resultadoOK = myDbHelper.createDataBase();

        if(resultadoOK){
            //Abrir BBDD
            resultadoOK = myDbHelper.openDataBase();
            if(!resultadoOK){

                Toast toast = Toast.makeText(RandomQuotes.this, "Error opening the Database, the Application will close.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                finish();
            }
        }else{
            Toast toast = Toast.makeText(RandomQuotes.this, "Error copying the Database, the Application will close.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            finish();
        }

        if(resultadoOK){
            // we consult the Database to know the app_type and we pass it to the application
            String[] paramsApp = myDbHelper.getAppTypeStyleType(getResources().getString(R.string.app_id_bbdd));

            // Without an appconfig row for this app id both entries are null.
            if(paramsApp == null || paramsApp[0] == null || paramsApp[0].length() == 0){
                // if we do not have an app_type something is wrong,
                // we log the error to spot it.
                Log.e(TAG, "app_type and/or style_type not defined.");
                Toast toast = Toast.makeText(RandomQuotes.this, "Error of definitions in the Database, the Application will close.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                finish();
                return;
            }
            // paramsApp[0] is the app type and paramsApp[1] is the style type. An empty style
            // falls back to full screen.
            if(paramsApp[1].length() == 0){
                // if the style has never been defined, then we define it as full type
                style_type = "F";
            }else{
                style_type = paramsApp[1];
            }

            app_type = paramsApp[0];

            // depending on the style we change the View of the application
            // F Full -> fullscreen
            // S Small -> horizontal tab
            // M Meme -> polaroid style
            if(style_type.contains("S")){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // set the corresponding layout depending on the selected style
            if(style_type.contains("F")){
                setContentView(R.layout.cara_a_full);
            }else if(style_type.contains("S")){
                setContentView(R.layout.cara_a_small);
            }else if(style_type.contains("M")){
                setContentView(R.layout.cara_a_meme);
            }else{
                // safety measure for when the style type has not been set,
                // that the loaded view is still the FULL.
                setContentView(R.layout.cara_a_full);
            }

            mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

            img_Fondo = (ImageView) findViewById(R.id.img_Fondo);

            // collect background_001, background_002, ... until one is missing
            int i = 1;
            int idx;
            // Probes background_001, background_002 and so on, and stops at the first name with no
            // drawable, since getIdentifier returns 0 then. A gap in the numbering ends the scan.
            // Padding gives i=7 -> "007", i=42 -> "042", and i=123 -> "123" unchanged.
            do{
                // function to process the name of the background image depending on the number
                String numero = String.valueOf(i);
                if(numero.length() == 1){
                    numero = "00"+numero;
                }else if(numero.length() == 2){
                    numero = "0"+numero;
                }
                idx = getResources().getIdentifier("background_"+ numero, "drawable", getPackageName());
                // The 0 that ends the loop is never added, so bgResource holds only valid ids.
                if(idx != 0) bgResource.add(idx);
                i += 1;
            }while(idx != 0);

            if(!bgResource.isEmpty()){
                 generator = new Random();
                 int index = generator.nextInt(bgResource.size());
                 img_Fondo.setBackgroundResource(bgResource.get(index));
                 // we add the id that acts as a reference of the background image
                 bgStack.add(index);
            }

            // category is still "" here, so the first load uses the empty category. onResume
            // reloads if the stored category differs.
            myCursor = myDbHelper.getRandom(myCursor, getResources().getString(R.string.app_id_bbdd), category);

            String quote     = "";
            String strAuthor = "";
            String strSource = "";

            if(myCursor.getCount() == 0){

                //if there is no tuple to show
                quote       = "";
                strAuthor   = "";
                strSource   = "";

                quoteId     = 0;
                // there are no quotes in the Database so an informative dialog box is opened
                new AlertDialog.Builder(this)
                .setTitle("Attention")
                .setMessage("Error: there is no phrases to show.")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // only closes the dialog
                    }
                })
                .show();
            }else{

                myCursor.moveToFirst();
                // Column layout used everywhere in this class: 0 quote text, 2 quote id, 5 source,
                // 6 author.
                quote     = myCursor.getString(0);
                strAuthor = myCursor.getString(6);
                strSource = myCursor.getString(5);

                quoteId   = myCursor.getInt(2);

            }

            // If we are generating the first quote it means that we come from the widget's
            // creation, so we overwrite the quoteId and quote with values from sharePreferences
            int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){

                // Skipped when the cursor was empty, so an empty database still shows "". The
                // widget writes the preference keys with its id in place of "%d".
                if(myCursor.getCount() != 0){
                    SharedPreferences shaApp = getSharedPreferences(SHARED_WIDGET_APP_NAME, MODE_PRIVATE);
                    quote = shaApp.getString(String.format(SHARED_WIDGET_APP_STRFRASE, appWidgetId), "");
                    quoteId = shaApp.getLong(String.format(SHARED_WIDGET_APP_IDFRASE, appWidgetId), 0);

                }
            }

             //social icons relative layout
            if(app_type.contains("Q")){
                social_Menu = (RelativeLayout) findViewById(R.id.social_Menu);
            }

            LayoutBottomButtons = (LinearLayout) findViewById(R.id.LayoutBottomButtons);

            leftButton      = (Button) findViewById(R.id.leftButton);
            rightButton     = (Button) findViewById(R.id.rightButton);

            // Navigation only makes sense with two or more rows. With one row, doLeft/doRight
            // would wrap onto the same quote.
            if(myCursor.getCount() > 1){
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
            }else{
                // if there are no more tuples we make them disappear
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                leftButton.setEnabled(false);
                rightButton.setEnabled(false);
            }

            txt_Categ_Author    = (TextView)findViewById(R.id.txt_Categ_Author);
            txt_Source          = (TextView)findViewById(R.id.txt_Source);

            txt_Categ_Author.setVisibility(View.VISIBLE);
            txt_Source.setVisibility(View.VISIBLE);

            txt_Categ_Author.setText(strAuthor);
            txt_Source.setText(strSource);

            scrollQuoteTv = (ScrollView) findViewById(R.id.scrollQuoteTv);
            RelativeLayout.LayoutParams lpScrollQuoteTv = (RelativeLayout.LayoutParams)scrollQuoteTv.getLayoutParams();

            quoteTv = (TextView)findViewById(R.id.quoteTv);
            quoteTv.setVisibility(View.VISIBLE);
            // workaround to eliminate \r from quotes in spanish.
            quote = quote.replaceAll("\\r", "");
            quoteTv.setText(quote);

            // BUSCAMOS LAS RESPUESTAS
            String params[] = myDbHelper.getQuoteAnswers(quoteId);

            relCaraB = (LinearLayout)findViewById(R.id.relCaraB);
            RelativeLayout.LayoutParams lpRelCaraB = (RelativeLayout.LayoutParams)relCaraB.getLayoutParams();

            // A null first answer means the quote has no answers, so the flip area is hidden.
            if(params[0] == null){
                // SI NO HAY RESPUESTAS QUITAMOS EL BOTON
                relCaraB.setVisibility(View.INVISIBLE);
            }else{
                // SI LAS HAY PONEMOS EL FUNCIONAMIENTO
                relCaraB.setVisibility(View.VISIBLE);

                // With text, the scroll view sits above the flip area, which sits above the bottom
                // buttons. With an empty quote, the flip area is centred and raised over the other
                // views.
                if(quote != null && !quote.equals("")){
                    lpScrollQuoteTv.addRule(RelativeLayout.ABOVE, R.id.relCaraB);
                    scrollQuoteTv.setLayoutParams(lpScrollQuoteTv);

                    lpRelCaraB.addRule(RelativeLayout.ABOVE, R.id.LayoutBottomButtons);
                    relCaraB.setLayoutParams(lpRelCaraB);

                }else{
                    relCaraB.bringToFront();
                    lpRelCaraB.addRule(RelativeLayout.CENTER_IN_PARENT);
                    relCaraB.setLayoutParams(lpRelCaraB);
                }
            }

            String hashtag = myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd));

            trackEvent(hashtag, "loadApp");

            dialog = null;
            // The cursor stays open when it has rows, because doLeft and doRight move through it
            // later. It is closed in onDestroy.
            if(myCursor.getCount() == 0){
                myCursor.close();
            }
        }

    }

    // Menu inflater
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    // PrepareMenu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // we check the applications type and we disable share and categories on fun phrases
        if(app_type.contains("F")){
            menu.findItem(R.id.item_compartir).setEnabled(false);
            menu.findItem(R.id.item_categorias).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        Intent intent;

        switch (item.getItemId()) {

        case R.id.item_masapps:

            Uri uri = Uri.parse(URL_APPS_HOME);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

            handled = true;
            break;

        case R.id.item_categorias:

            intent = new Intent(this, Categories.class);
            intent.putExtra("categAll", getResources().getString(R.string.categ_all));
            intent.putExtra("tipoEstilo", style_type);

            // Request code 1 must match the check in onActivityResult.
            startActivityForResult(intent, 1);

            handled = true;
            break;

        case R.id.item_acerca:

            intent = new Intent(this, About.class);
            // enviamos información.
            intent.putExtra("tipoEstilo", style_type);

            startActivity(intent);

            handled = true;
            break;

        case R.id.item_compartir:
            // social_Menu is only looked up for "Q" apps, so every use of it is guarded by the
            // same test.
            if(app_type.contains("Q")){
                social_Menu.setVisibility(View.VISIBLE);
            }
            handled = true;
            break;

        default:
            handled = false;
        }

        return handled;
    }

    //Clicking function
    public void myClickHandler(View view){

        // Every button is ignored when the cursor has no rows, since the handlers read from the
        // current row.
        if(myCursor.getCount() != 0){
            switch (view.getId()) {
                case R.id.flip_Btn:
                    /*
                    We launch the activity that rotates the quote to show the answer
                     */
                    callCaraB();
                    break;
                case R.id.leftButton:
                    /*
                    Left button: show the previous quote
                     */
                    doLeft();
                    break;
                case R.id.rightButton:
                    /*
                     Right button: show the next quote
                     */
                    doRight();
                    break;
                case R.id.sms_Btn:
                    trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "sms");
                    /*
                    Function to send the quote using SMS.
                     */
                    sendSms();
                    break;
                case R.id.mail_Btn:
                    trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "mailSent");
                    /*
                     Function to send the quote by email.
                     */
                    sendEmail();
                    break;
                case R.id.face_Btn:
                    trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "postFB");
                    /*
                     Function to link with Facebook (redirection)
                     */
                    connectFacebook();
                    break;
                case R.id.tweet_Btn:
                    trackEvent(myDbHelper.getRawHashtag(this.getString(R.string.app_id_bbdd)), "twitted");
                    /*
                     Function to connect with Twitter (via redirection).
                     */
                    connectTwitter();
                    break;
            }
        }
    }

    // Go to the right
    private void doRight() {
        if(app_type.contains("Q") && social_Menu.getVisibility() == View.VISIBLE) social_Menu.setVisibility(View.INVISIBLE);

        // Wraps around. With 3 rows, Right from row 3 goes to row 1.
        if(myCursor.isLast()){
            myCursor.moveToFirst();
        }else{
            myCursor.moveToNext();
        }

        String quote    = myCursor.getString(0);
        String strAuthor= myCursor.getString(6);
        String strSource= myCursor.getString(5);
        quoteId         = myCursor.getInt(2);

        // workaround to eliminate \r from quotes in spanish.
        quote = quote.replaceAll("\\r", "");

        quoteTv.setText(quote);
        txt_Categ_Author.setText(strAuthor);
        txt_Source.setText(strSource);

        // A new random background on every move. Its index is pushed so sendEmail can find it.
        if(!bgResource.isEmpty()){
                generator = new Random();
                int index = generator.nextInt(bgResource.size());
                img_Fondo.setBackgroundResource(bgResource.get(index));
                // add the id that acts as a reference of the background image
                bgStack.add(index);
        }

        // check answers
        String params[] = myDbHelper.getQuoteAnswers(quoteId);

        if(params[0] == null ){
                // if there are no answers, remove all toggle buttons
                relCaraB.setVisibility(View.INVISIBLE);
        }else{
                //add func
                relCaraB.setVisibility(View.VISIBLE);
        }

    }

    // Go to the left
    private void doLeft() {
        if(app_type.contains("Q") && social_Menu.getVisibility() == View.VISIBLE) social_Menu.setVisibility(View.INVISIBLE);

        // Wraps the other way. With 3 rows, Left from row 1 goes to row 3.
        if(myCursor.isFirst()){
            myCursor.moveToLast();
        }else{
            myCursor.moveToPrevious();
        }

        String quote = myCursor.getString(0);
        String strAuthor = myCursor.getString(6);
        String strSource = myCursor.getString(5);
        quoteId = myCursor.getInt(2);

        // workaround to eliminate \r from quotes in spanish.
        quote = quote.replaceAll("\\r", "");

        quoteTv.setText(quote);
        txt_Categ_Author.setText(strAuthor);
        txt_Source.setText(strSource);

        if(!bgResource.isEmpty()){
                generator = new Random();
                int index = generator.nextInt(bgResource.size());
                img_Fondo.setBackgroundResource(bgResource.get(index));
                // add the id that acts as a reference of the background image
                bgStack.add(index);
        }

        // check the answers
        String params[] = myDbHelper.getQuoteAnswers(quoteId);

        if(params[0] == null ){
                // if there are no answers, remove all toggle buttons
                relCaraB.setVisibility(View.INVISIBLE);
        }else{
                //add func
                relCaraB.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Method to call the TwitterActivity that will allow us to post directly on Twitter
     * the quote that is being displayed on the screen.
     */
    private void connectTwitter(){

        // The progress dialog stays up until this activity resumes, where onResume dismisses it.
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);

        // The quote is handed to TwitterActivity through this preference file, not through intent
        // extras. The keys are used literally.
        SharedPreferences shaTw = getSharedPreferences("RQuotesTwitPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editTw = shaTw.edit();
        // Save values
        editTw.putString("StrFraseTwit-%d", quoteTv.getText().toString());
        editTw.putLong("IdFraseTwit-%d", quoteId);
        editTw.putInt("TipoAlertaTwit-%d", 1);
        editTw.commit();

        //Pasar a la otra actividad
        Intent intent = new Intent(this, TwitterActivity.class);
        startActivity(intent);

    }

    /**
     * Method to call the FacebookActivity that will allow us to post directly on Facebook
     * the quote that is being displayed on the screen.
     */
    private void connectFacebook(){
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);

        // Same hand-off as for Twitter, through a separate preference file.
        SharedPreferences shaFc = getSharedPreferences("RQuotesFacePrefs", MODE_PRIVATE);
        SharedPreferences.Editor editFc = shaFc.edit();
        // Save values
        editFc.putString("StrFraseFace-%d", quoteTv.getText().toString());
        editFc.commit();

        Intent intent = new Intent(this, FacebookActivity.class);
        startActivity(intent);


    }

    /**
     * Method that prepares an email to send a quote to family and friends.
     */
    private void sendEmail(){

        // get email Subject from the Database according to the app id
        String params[] = myDbHelper.getEmailParams(this.getString(R.string.app_id_bbdd));

        // Needs at least one entry in bgStack. That only holds when bgResource had backgrounds at
        // startup.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                                          bgResource.get(
                                          bgStack.get(bgStack.size()-1)));

        // store the current background in the media store to attach it
        String path = MediaStore.Images.Media.insertImage(
                                         getContentResolver(),
                                         bmp,
                                         "quotes.png", null);

        // Invoke the intent of generic Message using SEND
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        Uri screenshotUri = Uri.parse(path);

        emailIntent.setType("application/octet-stream");
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getString(R.string.email_text)+"\n\n"+quoteTv.getText().toString()+"\n\n"+getString(R.string.email_text_bottom)+"\n\n"+params[0]+"\n"+"http://applications.quotes-apps.example/q/landing.php?quoteId="+quoteId);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, params[0]);

        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));

        // The image is already in the media store, so the bitmap memory can be released once the
        // chooser has been started.
        bmp.recycle();

    }

    /**
     * Method to send via SMS a shortened link of the landing page to share the quote with
     * whomever the user desires.
     */
    private void sendSms(){

        String strlink = myDbHelper.getLandingPageLinkShortened(this.getString(R.string.app_id_bbdd));

        // An "sms:" URI with no number opens the messaging app and lets the user choose the
        // recipient. sms_body prefills the text.
        final Intent smsIntent = new Intent("android.intent.action.VIEW");
        smsIntent.setData(Uri.parse("sms:"));
        smsIntent.putExtra("sms_body",
                           quoteTv.getText().toString()+"\n\n"+strlink);

        startActivity(smsIntent);
    }

    /**
     * Method that allows to go to the second slide of the application, in which the answers
     * of a quote are displayed.
     *
     * This activity is called regardless of the type of quote.
     */
    private void callCaraB() {

        Intent intent = new Intent(this, CaraB.class);
        // we pass the quote id and style so that the activity doesn't need to guess it
        intent.putExtra("quoteId", quoteId);
        intent.putExtra("tipoEstilo", style_type);
        // and also the app type so that we can know which kind of a back slide we need to
        // show
        intent.putExtra("tipoApp", app_type);

        startActivity(intent);

    }

    @Override
    //Keys Pressed
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Returns true for the keys handled here; the others are passed on.
        switch(keyCode){
            case KeyEvent.KEYCODE_MENU:
                openOptionsMenu();
                break;
            case KeyEvent.KEYCODE_BACK:
                // clicking on the back key it makes the Social Menu disappear if visible
                if(app_type.contains("Q") && social_Menu.getVisibility() == View.VISIBLE){
                    social_Menu.setVisibility(View.INVISIBLE);
                }else{
                    finish();
                }

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Events
     */

    @Override
    public void onResume(){

        super.onResume();

        // Delete the progressDialog if it exists
        if(dialog != null){
                if(dialog.isShowing()) dialog.dismiss();
        }

        // get the preferences
        SharedPreferences OP = getPreferences(MODE_PRIVATE);
        visible_category = OP.getString(ACTUAL_CATEGORY, "");

        if(!bgResource.isEmpty()){
             generator = new Random();
             int index = generator.nextInt(bgResource.size());
             img_Fondo.setBackgroundResource(bgResource.get(index));
             // pushed as in onCreate, so that sendEmail attaches the background on screen
             bgStack.add(index);
        }

        if(app_type.contains("Q") && social_Menu.getVisibility() == View.VISIBLE){
            social_Menu.setVisibility(View.INVISIBLE);
        }

        // only go to database again if visible_category is different to category
        if(!visible_category.equals(category)){

            myCursor = myDbHelper.getRandom(myCursor, getResources().getString(R.string.app_id_bbdd), visible_category);

            String quote     = "";
            String strAuthor = "";
            String strSource = "";

            if(myCursor.getCount() == 0){

                //if there is no tuple to show
                quote       = "";
                strAuthor   = "";
                strSource   = "";

                quoteId     = 0;
                // if there are no quotes in the database, an informative dialog box is opened
                new AlertDialog.Builder(this)
                   .setTitle("Attention")
                   .setMessage("Error: there is no phrases to show.")
                   .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           // only closes the dialog
                       }
                   })
                   .show();
            }else{

                myCursor.moveToFirst();
                quote     = myCursor.getString(0);
                // workaround to eliminate \r from quotes in spanish.
                quote = quote.replaceAll("\\r", "");

                strAuthor = myCursor.getString(6);
                strSource = myCursor.getString(5);

                quoteId = myCursor.getInt(2);

            }

            quoteTv.setText(quote);
            txt_Categ_Author.setText(strAuthor);
            txt_Source.setText(strSource);

            // check the answers
            String params[] = myDbHelper.getQuoteAnswers(quoteId);

            if(params[0] == null ){
                // if there are no answers we remove the button
                relCaraB.setVisibility(View.INVISIBLE);
            }else{
                // SI LAS HAY PONEMOS EL FUNCIONAMIENTO
                relCaraB.setVisibility(View.VISIBLE);
            }

            if(myCursor.getCount() > 1){
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
                // Re-enables the buttons here because a previous load with one row or none may
                // have disabled them.
                leftButton.setEnabled(true);
                rightButton.setEnabled(true);
            }else{
                // si no hay más tuplas las hacemos desaparecer
                leftButton.setVisibility(View.INVISIBLE);
                rightButton.setVisibility(View.INVISIBLE);
                leftButton.setEnabled(false);
                rightButton.setEnabled(false);
            }

            // Recording the loaded category stops the next onResume from querying again.
            category = visible_category;
        }

    }

    @Override
    public void onPause(){

        super.onPause();

        if(!quoteTv.getText().toString().equals("")){
            // save the preferences before shutting down
            SharedPreferences OP = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor e = OP.edit();

            // Save values
            e.putString(ACTUAL_CATEGORY, category);
            e.commit();
        }
    }

    @Override
    public void onRestart(){

        super.onRestart();

    }

    @Override
    public void onStart(){

        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // we also save the stack of backgrounds shown
        savedInstanceState.putIntegerArrayList("bg", bgStack);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // acquire the background
        bgStack = savedInstanceState.getIntegerArrayList("bg");
    }

    /**
     * Categories
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

        // onActivityResult runs before onResume, so the value written here is read and applied by
        // the onResume that follows.
        if (requestCode == 1) {
                // We load the preferences of the menu
                SharedPreferences OPCat = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor f = OPCat.edit();

                // Save values
                f.putString("category", data.getStringExtra("category"));

                // the new category is read in onResume()
                f.commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy(){

        // The cursor may already have been closed in onCreate when it had no rows.
        if (myCursor != null) {
            myCursor.close();
        }

        // Database is closed
        myDbHelper.close();

        super.onDestroy();
    }

}
