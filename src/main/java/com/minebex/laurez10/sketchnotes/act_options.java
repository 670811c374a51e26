/*
 * Options screen: two spinners pick the default paper background and the start behaviour, and
 * their selected positions are stored as ints in the "general" preferences. Cancel and accept both
 * finish with a result code; only accept writes the preferences. Other buttons open help, the
 * store page for this app, or a developer page in the store, and each of these also closes this
 * screen.
 */
package com.minebex.laurez10.sketchnotes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class act_options extends Activity {
	Button btn_cancel;
	/**
	 * Label arrays whose order defines the stored values: a saved int is a position in these
	 * arrays, so reordering them changes the meaning of existing settings.
	 */
	String [] defbg;
    String [] defstart;
	Spinner spinner_defbg;
    Spinner spinner_defstart;
	Button btn_aceptar;
	/**
	 * Leaves the preferences untouched and reports RESULT_CANCELED to StartActivity.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            act_options.this.setResult(RESULT_CANCELED, null);
            act_options.this.finish();
        }
     };
     
     private View.OnClickListener aceptListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
        	final SharedPreferences mPrefs = getSharedPreferences("general", MODE_PRIVATE);
     		SharedPreferences.Editor myPreferenceEditor = mPrefs.edit();
        	// Stores the spinner position, e.g. 2 for the third entry, opt_whitepaper, rather than
        	// the label text.
        	myPreferenceEditor.putInt("prefs_selectdefbg",spinner_defbg.getSelectedItemPosition());
            // StartActivity treats any nonzero value here as "reopen the last note", so only
            // position 0, opt_showall, shows the grid.
            myPreferenceEditor.putInt("prefs_selectdefstart",spinner_defstart.getSelectedItemPosition());
     		myPreferenceEditor.apply();
             // apply() writes in the background, so the values are already in the in-memory
             // preferences when the result returns.
             act_options.this.setResult(RESULT_OK, null);
             act_options.this.finish();
         }
      };
      
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutopt);
  
        btn_cancel=(Button)findViewById(R.id.btn_cancel);
        btn_aceptar=(Button)findViewById(R.id.btn_aceptar);
        btn_cancel.setOnClickListener(cancelListener);
        btn_aceptar.setOnClickListener(aceptListener);
        
       //Spinner defbackgother
        spinner_defbg=(Spinner)findViewById(R.id.spinner_defbg);
        spinner_defstart=(Spinner)findViewById(R.id.spinner_defstart);
        defbg= new String[]{getString(R.string.opt_graphpaper),getString(R.string.opt_linedpaper),getString(R.string.opt_whitepaper),getString(R.string.opt_oldpaper)};
        defstart= new String[]{getString(R.string.opt_showall),getString(R.string.opt_showlast)};

        final SharedPreferences mPrefs = getSharedPreferences("general", MODE_PRIVATE);
		// Defaults of 0 select the first entry of each list when nothing has been saved yet.
		int mPrefdefbg = mPrefs.getInt("prefs_selectdefbg", 0);
        int mPrefdefstart = mPrefs.getInt("prefs_selectdefstart", 0);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, defbg);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_defbg.setAdapter(adapter);
        // The stored positions come from these same arrays, which keeps the setSelection indices
        // within range.
        spinner_defbg.setSelection(mPrefdefbg);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, defstart);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_defstart.setAdapter(adapter2);
        spinner_defstart.setSelection(mPrefdefstart);
  
    }
    
    public void help(View view){
		Intent inthelp = new Intent(this, act_help.class);
		startActivity(inthelp);
		// Finishing here means closing help returns to the screen that opened options.
		finish();
	}
    public void rate (View view){
        // Tries the market: scheme first, so a store app handles it; if no activity accepts it,
        // the catch falls back to the web store page.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY together with NEW_DOCUMENT and MULTIPLE_TASK opens the store in its own task
        // and keeps it off this app's back stack.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
        // Reports RESULT_CANCELED because no settings were changed.
        act_options.this.setResult(RESULT_CANCELED, null);
        act_options.this.finish();
    }
    public void moreapps (View view){
        // Opens the developer's store listing in a browser or store app.
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=SampleDeveloper");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
        act_options.this.setResult(RESULT_CANCELED, null);
        act_options.this.finish();
    }
}
