/*
 * Shows a dialog-styled screen with four buttons that act on connectivity and app settings.
 * onCreate reads the "theme" preference before it inflates the layout, paints the Wi-Fi button
 * from the radio's current state, and then wires each button: the wireless settings screen, a
 * Wi-Fi toggle, the app manager, and the phone app's network screen. The toggle reads the radio
 * state on each click and hands off to wifioff or wifion, which repaint the button before they ask
 * WifiManager to change state.
 */
package com.drarevik.phono;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

public class SysConf extends Activity{
	
	 /**
	  * Bound in onCreate; wifion and wifioff repaint wifi, so it must be assigned before either
	  * can run.
	  */
	 Button start,wifi,appl,netpref;
	 int apilevel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 String theme;
			SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(this);
			theme=prefs.getString("theme","1");
			// setTheme must come before setContentView to take effect; "1" picks the dark dialog
			// style, "2" the light one, any other integer keeps the manifest theme, and a
			// non-numeric value makes Integer.valueOf throw.
			switch(Integer.valueOf(theme)) {
				case 1: setTheme(R.style.MyThemeDialog);
						break;
				case 2: setTheme(R.style.MyThemeLightDialog);
						break;
			}
		 setContentView(R.layout.sysconf);
		 // Plays the slide-in animation as this screen opens.
		 overridePendingTransition(R.anim.slidein, R.anim.slideout);
		 wifi=(Button)findViewById(R.id.button2);
		 wifi.setBackgroundResource(R.drawable.wifion);
		 // The icon reflects the radio state read once, at creation.
		 WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		   if (wifiManager.isWifiEnabled())
		     {
			   wifi.setBackgroundResource(R.drawable.wifion);
		     }
	       else
		     {
	         wifi.setBackgroundResource(R.drawable.wifioff);}
	   	 start=(Button)findViewById(R.id.button1);          
		 start.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View arg0) {
		   		 Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
		   		 startActivity(intent);
		    }
		 });
		 
		 wifi=(Button)findViewById(R.id.button2);          
		 wifi.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View arg0) {
					// The state is re-read on every click, so a change made elsewhere is honoured:
					// enabled turns off, and any other state turns on.
					WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (wifiManager.isWifiEnabled())
					{
						wifioff();
					}
					else 
						wifion();
				
		    }
		 });	 
		 appl=(Button)findViewById(R.id.button3);          
		 appl.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View arg0) {
					Intent intent2 = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
			   		 startActivity(intent2);
		    }
		 });	 	
		 netpref=(Button)findViewById(R.id.button4);          
		 netpref.setOnClickListener(new View.OnClickListener() {
			 
			 public void onClick(View arg0) {

				   Intent intent = new Intent(Intent.ACTION_MAIN);
				   // Opens the phone app's network screen by explicit class name; on devices
				   // without that component the system's network operator settings open instead.
				   intent.setComponent(new ComponentName("com.android.phone",
				   "com.android.phone.NetworkSetting"));
				   try { startActivity(intent); }
				   catch (ActivityNotFoundException e) { startActivity(new Intent(android.provider.Settings.ACTION_NETWORK_OPERATOR_SETTINGS)); }
		    }
		 });	 	
}
	
protected void onPause(){
    super.onPause();
    // 0 means no enter animation for the screen coming forward, while slideout runs on this one as
    // it leaves.
    overridePendingTransition(0,R.anim.slideout);
   
}
private void wifioff()
{
// The icon is set before the request, so it shows the requested state rather than a confirmed one.
wifi.setBackgroundResource(R.drawable.wifioff);
WifiManager w = (WifiManager) getApplicationContext().     
getSystemService(Context.WIFI_SERVICE);
w.setWifiEnabled(false);
}
private void wifion()
{
wifi.setBackgroundResource(R.drawable.wifion);
WifiManager w = (WifiManager) getApplicationContext().     
getSystemService(Context.WIFI_SERVICE);
w.setWifiEnabled(true);
}


}
