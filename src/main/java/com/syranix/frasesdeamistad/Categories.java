/*
 * Lists quote categories from the local database and hands the tapped one back to the calling
 * activity as a result extra before finishing. A catch-all entry, either Constants.ALL_CATEGORIES
 * or the label passed under KEY_CATEG_ALL, gets a distinct row background and is returned as an
 * empty string, meaning no filter. The back key returns a result too, so callers always receive
 * RESULT_OK.
 */
package com.syranix.frasesdeamistad;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Categories extends ListActivity {

	public static final String KEY_TIPO_ESTILO = "tipoEstilo"; // clave para obtener el tipo de estilo
	public static final String KEY_CATEG_ALL="categAll";
	
	/**
	 * Static and shared by all instances. Each onCreate replaces it with a fresh query result.
	 */
	private static ArrayList<String> categories = new ArrayList<String>();
	private CategoriesAdapter myCategAdapter;
	private ListView lv; 
	private DbRQuotesHelper myDbHelper;
	private boolean resultadoOK;
	private String categ, categ_all="", style_type="";
	/**
	 * Static and reset in each onCreate, and read by the adapter's isSpecial to choose row
	 * backgrounds.
	 */
	private static String[] SPECIAL_TAGS;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		style_type = getIntent().getStringExtra(KEY_TIPO_ESTILO);
		
		if (style_type.contains("S")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			setContentView(R.layout.categories_small);
        } else {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	setContentView(R.layout.categories);
        }
		
		categ_all = getIntent().getStringExtra(KEY_CATEG_ALL);
		
		// An empty label falls back to Constants.ALL_CATEGORIES. Otherwise the caller's label
		// marks the special rows.
		if (categ_all.equals("")){
			SPECIAL_TAGS = new String[]{ Constants.ALL_CATEGORIES};
		} else {
			SPECIAL_TAGS = new String[]{ categ_all};
		}
		// Starts empty so that pressing back without a tap returns "".
		categ="";
			
		/*	Creación y apertura de la base de datos	*/

		myDbHelper = new DbRQuotesHelper(this);
		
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
        
		// The catch-all label is passed to the helper along with the query.
		categories = myDbHelper.getCategories(categ_all); // cargamos todas las categorías
		
		myCategAdapter = new CategoriesAdapter(categories); // cargamos la lista de categorías en el Adapter
		setListAdapter(myCategAdapter);

		lv = getListView();
		lv.setSelector(R.drawable.categ_list); // cargamos el background del selector, o sea, el efecto cuando presionamos el item de la lista
		// Draws the selector over the row background so the pressed effect stays visible on
		// special rows.
		lv.setDrawSelectorOnTop(true);
		lv.invalidateViews();
					
		lv.setOnItemClickListener(new OnItemClickListener(){
				
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
								
				// The cast holds because getView only ever returns TextView rows.
				categ = (String) ((TextView) view).getText();
				
				// la categoría especial equivale a no filtrar por categoría
				if (categ_all.equals("")){
					if (categ.equals(Constants.ALL_CATEGORIES)){
						categ = "";
					}
				} else {
					if (categ.equals(categ_all)){
						categ = "";
					}					
				}
								
				Salida();
			}	
		});
		
		// The list is already loaded, so clicks need no further database access.
		myDbHelper.close();
	
	}
	   
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	switch (keyCode) {
	   	// when the back key is pressed
	    case KeyEvent.KEYCODE_BACK: Salida(); break;
	    default: return super.onKeyDown(keyCode, event);
	    }
	return true; 
	}
	
	/**
	 * Always reports RESULT_OK with the current categ under the "category" extra, whether it was
	 * picked or left empty.
	 */
	private void Salida() {
	    	
	     Intent i = new Intent();
	     i.putExtra("category", categ);
	     setResult(Activity.RESULT_OK, i);
	     finish();
	     	
	   }
	
	/**
	 * Keeps a reference to the list it is given and reads it for count, items and views.
	 */
	private class CategoriesAdapter extends BaseAdapter {

        private ArrayList<String> mData;        
        public CategoriesAdapter(ArrayList<String> data) {
            mData = data;
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	TextView result;
            // The text color is only set on newly inflated rows, but the background is set on
            // every call because a recycled row may have shown a different kind of entry.
            if (convertView == null) {
                result = (TextView) getLayoutInflater().inflate(R.layout.categories_text, parent, false);
                result.setTextColor(Color.BLACK);
                
            } else {
                result = (TextView) convertView;
            }    
            String category = getItem(position);
            result.setText(category);
            
            int normalId = R.drawable.categ_list_back_normal;
            int specialId = R.drawable.categ_list_back_special;
            result.setBackgroundResource(isSpecial(category) ? specialId : normalId);
            return result;
        }

        /**
         * Matching is a case-sensitive substring test, so with the tag "All" a category named "All
         * friends" is special too. A null category is never special.
         */
        private boolean isSpecial(String category) {
            if (category != null) {
                for (String tag : SPECIAL_TAGS) {
                    if (category.contains(tag)) {
                        return true;
                    }
                }
            }
            return false;
        }
        
 }
	
}
