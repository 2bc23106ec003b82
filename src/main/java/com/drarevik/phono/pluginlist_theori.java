/*
 * Shows a placeholder plugin list whose single row opens a dialog with linkified text when tapped.
 * onCreate applies the saved theme and fills the list and the parallel pkg and activ arrays.
 * onListItemClick reads the entries at the tapped position and then builds and shows the dialog
 * without any installation check, so the row always leads to the same message.
 */
package com.drarevik.phono;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class pluginlist_theori extends ListActivity implements View.OnClickListener, View.OnKeyListener {
	boolean app_installed ;
	String pkg[];
	String activ[];
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		 String theme;
		  SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
		  theme=prefs.getString("theme","1");
	      switch(Integer.valueOf(theme)) {
	          case 1: setTheme(R.style.MyTheme);
	          		break;
	          case 2: setTheme(R.style.MyThemeLight);
	          		break;
	    }		
		String[] items ={"Soon..."};
		// Kept the same length as items so that indexing by position in onListItemClick stays in
		// range.
		String[] pach ={""};
		String[] actpach ={""};
		pkg=pach;
		activ=actpach;
		
	
		ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, items);        
        setListAdapter(adapter);
	}
	 
    protected void onListItemClick(ListView l, View v, int position, long id) {
       super.onListItemClick(l, v, position, id);
       l.getItemAtPosition(position).toString();
      
       String pack =pkg[position];
       String actpack =activ[position];
       final AlertDialog alertDialog;
       			alertDialog = new AlertDialog.Builder(this).create();
				String title;
				title=getString(R.string.tmp_title);
				final TextView tv = new TextView(this);					
				alertDialog.setTitle(title);
        		// Linkify adds URL spans for web addresses found in the string resource.
        		SpannableString s = new SpannableString(getText(R.string.tmp_message));
        		Linkify.addLinks(s, Linkify.WEB_URLS);
        		tv.setText(s);
        		tv.setMovementMethod(LinkMovementMethod.getInstance());				
				alertDialog.setMessage(s);
				// The listener is empty; pressing Ok only dismisses the dialog.
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}});	
			    // show() has to come first, because the message view exists only once the dialog
			    // is displayed, and findViewById would return null before that.
			    alertDialog.show();
			    // Make links in the shown message clickable
			    ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

       
       
    }
    
    /**
     * Returns true if getPackageInfo finds the package and false on NameNotFoundException, and
     * stores the same value in app_installed.
     */
    private boolean appInstalledOrNot(String uri)
	{
		PackageManager pm = getPackageManager();
		app_installed = false;
		try 
		{
		    pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
		    // Logs the package info under the tag "pakg".
		    Log.d("pakg",pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES).toString());
		    
		    app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_installed = false;
		}
		return app_installed;
	}

	@Override
	public void onClick(View arg0) {
		
	}

	/**
	 * Returning false lets other handlers process the key.
	 */
	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		return false;
	}
}
