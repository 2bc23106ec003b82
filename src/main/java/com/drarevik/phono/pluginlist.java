/*
 * Lists plugins and opens the one that is tapped, or sends the user to its store page when it is
 * not installed. onCreate sets three parallel arrays with the label, package name and relative
 * activity name of each row, and the row position indexes pkg and activ directly. onListItemClick
 * checks installation through appInstalledOrNot and launches the plugin's activity by explicit
 * class name. Otherwise it opens a market URI and falls back to a dialog with linkified text when
 * nothing handles that URI.
 */
package com.drarevik.phono;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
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

public class pluginlist extends ListActivity implements View.OnClickListener, View.OnKeyListener {
	boolean app_installed ;
	/**
	 * Assigned in onCreate and indexed by list position, so each entry must line up with the row
	 * label at the same index.
	 */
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
		
		
		
		// One entry per plugin; a new plugin needs a row at the same index in all three arrays.
		String[] items ={"Hook Alarm"};
		String[] pach ={"com.drarevik.phonohookallarm"};
		String[] actpach ={".PhonoHookAllarmActivity"};
		pkg=pach;
		activ=actpach;
		
	
		ArrayAdapter<String> adapter;
        // simple_list_item_1 shows each label as a single line of text.
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, items);        
        setListAdapter(adapter);
	}
	 
    protected void onListItemClick(ListView l, View v, int position, long id) {
       super.onListItemClick(l, v, position, id);
       l.getItemAtPosition(position).toString();
       
       // position comes from the adapter built on items, so it stays in range only while pkg and
       // activ are at least as long as items.
       String pack =pkg[position];
       String actpack =activ[position];
      
       // This dialog is shown only when no app store can open the plugin's page.
       final AlertDialog alertDialog;
    	// Built before the branch so that the market fallback's catch block can show it.
    	alertDialog = new AlertDialog.Builder(this).create();
		String title;
		title=getString(R.string.tmp_title);
		final TextView tv = new TextView(this);	
		alertDialog.setTitle(title);
    	SpannableString s = new SpannableString(getText(R.string.tmp_message));
    	// Marks web URLs in the string resource as clickable spans.
    	Linkify.addLinks(s, Linkify.WEB_URLS);
    	tv.setText(s);
    	tv.setMovementMethod(LinkMovementMethod.getInstance());				
		alertDialog.setMessage(s);
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			}});	
       
       
       if (appInstalledOrNot(pack)) {
			
			PackageManager manager = getPackageManager();
			Intent i =new Intent();
			// The class name is package plus relative activity, e.g.
			// "com.drarevik.phonohookallarm" + ".PhonoHookAllarmActivity".
			i.setClassName(pack, pack+actpack );
			// Request code 0.
			startActivityForResult(i, 0);
         
       }else{

           System.out.println("App is not installed on your phone");
           Intent i = new Intent(Intent.ACTION_VIEW);
           i.setData(Uri.parse("market://details?id="+pack));
           try { startActivity(i); }
           catch (ActivityNotFoundException e) { alertDialog.show(); }
			     
       }
    }
    
    /**
     * Returns true when PackageManager knows the package name and false on NameNotFoundException,
     * and leaves the same value in app_installed.
     */
    private boolean appInstalledOrNot(String uri)
	{
		PackageManager pm = getPackageManager();
		app_installed = false;
		try 
		{
		    pm.getPackageInfo(uri,PackageManager.GET_ACTIVITIES);
		    // Logs the package info under the tag "pakg"; only the success of the lookup decides
		    // the result.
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
	 * Returning false leaves the key event to other handlers.
	 */
	@Override
	public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
		return false;
	}
}
