/*
 * Home-screen widget provider that draws a one-row phone status strip: operator name and logo,
 * country, network type, phone number, mobile data state, and the free share of the data and
 * external storage. Each update reads shared preferences, writes any missing defaults, picks one
 * of six layouts, builds a RemoteViews and pushes it to every instance of the provider through its
 * ComponentName. It also registers a PhoneStateListener whose signal callback fills a second
 * RemoteViews with ASU, dBm and a percentage bar and pushes only those views. The static
 * phoneStateListener field keeps the newest listener so the next update can stop it. The fields
 * ntiporete, lineType and xrsrq are shared between the update pass and the listener callbacks.
 */
package com.drarevik.phono;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.widget.RemoteViews;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

@SuppressLint("NewApi") 
public class PhonoWidget4x1 extends AppWidgetProvider {
public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
private String TAG = "pw1x1";
/**
 * Parsed from the forceroaming preference: 1 keeps the chosen logo method while roaming, and any
 * other value, 2 by default, limits roaming to methods 1 and 2.
 */
int setforceroaming;
RemoteViews remoteViews;
AppWidgetManager appWidgetManager;
ComponentName watchWidget;
/**
 * Signal kind (LTE, GSM, EVDO or CDMA) last set by a listener callback; onUpdate writes it into
 * tipolinea, so before the first reading the text is the string null.
 */
private String lineType;
public static final String ACTION_SIGNAL_STRENGTH_CHANGED = "android.intent.action.SIG_STR";
 int apilevel;
 String txtcolor;
 String txtrcolor;
 int mbkg;
 int mstile=1;
 int mstile4=1;
 /**
  * Layout resource chosen from stile4 in onUpdate; a stile4 outside 1 to 6 leaves the value from
  * the previous pass, 0 at first.
  */
 int mlayoutID;
 /**
  * Network type code from getNetworkType, used to index ttiporete and to decide in both listeners
  * whether to take the LTE branch.
  */
 int ntiporete;
 /**
  * Display names indexed by the network type code, 32 entries for codes 0 to 31: index 13 is LTE,
  * matching NETWORK_TYPE_LTE, and codes 16 to 31 show NA.
  */
 String[] ttiporete = {"NA","GPRS","EDGE","UMTS","CDMA","EVDO_0","EVDO_A","1xRTT","HSDPA","HSUPA","HSPA","iDen","EVDO_B","LTE","EHRDP","HSPA+","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA"};
 TelephonyManager tm;
 /**
  * Static so it outlives the provider instance; holds the listener registered by the latest
  * onUpdate so the next pass can stop it with LISTEN_NONE.
  */
 static PhoneStateListener phoneStateListener;
  protected PhoneStateListener signalListener;
  public int n;
 /**
  * Value of token 8 from phono.lteToken; 99 makes the listeners skip the LTE branch and fall back
  * to the GSM, EVDO or CDMA readings.
  */
 int xrsrq;
private int signalStrengthdBm = 0;
/**
 * Starts at 99, the value the GSM check treats as unknown.
 */
private int signalStrengthAsu = 99;
private int signalStrengthCdmadBm = 0;
private int signalStrengthCdmaEcio = 0;
private int signalStrengthEvdodBm = 0;
private int signalStrengthEvdoEcio = 0;
private int signalStrengthSnr = 0;
private int signalStrengthBitErrorRate = 0;
private int signalStrengthGsm = 0;
private boolean signalStrengthIsGsm = false;
@SuppressWarnings("unused")
private int blevel = -1;
/**
 * ARGB parts of the holo layout background; theme 1 sets dark grey 34,34,34, theme 2 light grey
 * 221,221,221, and any other theme keeps the last values, opaque white at first.
 */
int xkalpha=255;
int xkred=255;
int xkgreen=255;
int xkblue=255;
int appId;
int appId2;
/**
 * Every broadcast the provider receives, whatever its action, rebuilds the widget through
 * onUpdate; the id array {0} is never read there, because onUpdate addresses all instances through
 * a ComponentName.
 */
public void onReceive(Context context, Intent intent) {
		appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context, AppWidgetManager.getInstance(context), new int[] {0} );
}
/**
 * Writes missing preference defaults, draws the widget once through onUpdate, then registers a
 * signal listener that writes into the remoteViews field and pushes it to watchWidget.
 */
public void onStart(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String notifiche = prefs.getString("notifiche", "No List value");
			String stileop = prefs.getString("stileop", "null");
			String mstileop = prefs.getString("mstileop", "null");
			String stile4 = prefs.getString("stile4", "null");
			String colori = prefs.getString("colori", "#006600");
			String capit = prefs.getString("capit", "null");
			apilevel = android.os.Build.VERSION.SDK_INT;
			String nomebar = prefs.getString("nomebar", "null");
			String honeynomebar = prefs.getString("honeynomebar", "null");
			String positionnomebar = prefs.getString("positionnomebar", "null");
			String pnomec = prefs.getString("pnomec", "null");
			// Logo method 1, the MCC and MNC lookup, is stored when pnomec is unset.
			if (pnomec=="null") {
				Editor editor = prefs.edit();
				editor.putString("pnomec", "1");
				editor.commit();
			}
			
			String forceroaming = prefs.getString("forceroaming", "null");
			if (forceroaming=="null") {
				Editor editor = prefs.edit();
				editor.putString("forceroaming", "2");
				editor.commit();
				forceroaming = "2";
			}
			// A stored forceroaming that is not a number makes Integer.valueOf throw here.
			setforceroaming = Integer.valueOf(forceroaming);
			String pmnc = prefs.getString("pmnc", "null");
			String numbop = prefs.getString("numbop", "null");
			@SuppressWarnings("unused")
			int numopl = numbop.length();
			// A missing notifiche value marks first use: the full set of defaults is written with
			// a commit after each put, and the local mstileop and stile4 copies follow so the
			// checks below see them as set.
			if (notifiche=="No List value") { 
			   Editor editor = prefs.edit();
				editor.putString("stileop", "11");
				editor.commit();
				editor.putString("notifiche", "2");
				editor.commit();
				editor.putString("stileop", "10");
				editor.commit();
				editor.putString("mstileop", "1");
				editor.commit();
				mstileop = "1";
				editor.putString("stile4", "1");
				editor.commit();
				stile4 = "1";
				editor.putString("capit", "2");
				editor.commit();
				editor.putString("notifiche", "2");
				editor.commit();
				editor.putString("nomebar", "1");
				editor.commit();
				editor.putString("positionnomebar", "1");
				editor.commit();
				editor.putString("pnomec", "1");
				editor.commit();
				editor.putString("honeynomebar", "1");
				editor.commit();
				editor.putString("numop", "null");
				editor.commit();
				editor.putString("textcolor", "#FFFFFF");
				editor.commit();
				editor.putString("forceroaming", "2");
				editor.commit();
				setforceroaming = Integer.valueOf(forceroaming);
			};
			if (mstileop=="null") { 
			   Editor editor = prefs.edit();
				editor.putString("mstileop", "1");
				editor.commit();
			};
			if (stile4=="null") { 
			   Editor editor = prefs.edit();
				editor.putString("stile4", "1");
				editor.commit();
			};
	final Intent intent = new Intent(context, PhonoWidget4x1.class);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds);
	final Bundle extras = intent.getExtras();
	// The widget is drawn once before the listener exists, so it has content without waiting for a
	// signal change.
	onUpdate(context, AppWidgetManager.getInstance(context), new int[] {0} );
   
PhoneStateListener strengthListener = new PhoneStateListener() {
@SuppressLint("NewApi")
@SuppressWarnings("static-access")
@Override
public void onSignalStrengthsChanged(SignalStrength strength) {
// LTE values are read from the text form of SignalStrength
if (ntiporete==31) {
	// In this listener token 8 is refreshed only when ntiporete is 31; otherwise the LTE test
	// below uses the xrsrq last stored by either listener.
	xrsrq = phono.lteToken(strength, 8);}
if ((ntiporete==TelephonyManager.NETWORK_TYPE_LTE) & (xrsrq!=99)) {
	int rsrp = phono.lteToken(strength, 9);
	// RSRP from token 9 plus 140 gives the shown ASU, and the bar scales it against 70; for
	// example -100 dBm gives 40 ASU and 40/70*100 = 57.
	int db4 = rsrp + 140;
	lineType = "LTE";
	remoteViews.setTextViewText(R.id.tipolinea, db4+" ASU");
	remoteViews.setTextViewText(R.id.db, rsrp+"dBm");
	remoteViews.setProgressBar(R.id.signalLevel, 100, (int) (((float)db4 / 70.0) * 100.0), false);
}else{
	signalStrengthCdmadBm = strength.getCdmaDbm();
	signalStrengthCdmaEcio = strength.getCdmaEcio();
	signalStrengthEvdodBm = strength.getEvdoDbm();
	signalStrengthEvdoEcio = strength.getEvdoEcio();
	signalStrengthSnr = strength.getEvdoSnr();
	signalStrengthBitErrorRate = strength.getGsmBitErrorRate();
	signalStrengthAsu = strength.getGsmSignalStrength();
	// Converts GSM ASU to dBm: 2 * ASU - 113. For example, ASU 20 gives -73 dBm and ASU 0 gives
	// -113 dBm. ASU 99 means the strength is unknown, so the GSM check below leaves it out.
	signalStrengthdBm = (2 * signalStrengthAsu) - 113 ;
	signalStrengthIsGsm = strength.isGsm();
	if ((strength.isGsm())&(signalStrengthAsu!=99)) {
		lineType = "GSM";
		// The bar is ASU/31*100 cut to an int, so ASU 20 gives 64 and ASU 31 gives 100.
		int progress = (int) (((float)signalStrengthAsu / 31.0) * 100.0);
		remoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu+" ASU");
		remoteViews.setTextViewText(R.id.db, signalStrengthdBm+"dBm");
		remoteViews.setProgressBar(R.id.signalLevel, 100, progress, false);
	} else if (strength.getEvdoDbm() < 0) {
		// In this listener the EVDO and CDMA branches update only the two text views and leave the
		// bar as it was.
		lineType = "EVDO";
		float evdoDbm = strength.getEvdoDbm();
		// Turns an EVDO dBm back into an ASU-like value with (dBm + 113) / 2, which reverses the GSM
		// conversion above. For example, -75 dBm gives 19.
		signalStrengthAsu = Math.round((evdoDbm + 113)/2);
		remoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu+" ASU");
		remoteViews.setTextViewText(R.id.db, signalStrengthEvdodBm+"dBm");
		int progress = signalStrengthAsu;
	} else if (strength.getCdmaDbm() < 0) {
		//CDMA
		lineType = "CDMA";
		float cdmaDbm = strength.getCdmaDbm();
		signalStrengthAsu = Math.round((cdmaDbm + 113)/2);
		remoteViews.setTextViewText(R.id.db, signalStrengthCdmadBm+"dBm");
		remoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu+" ASU");
		int progress = signalStrengthAsu;
	}
	}
    // Pushes the whole remoteViews field after any branch, including when none of them matched.
    appWidgetManager.updateAppWidget(watchWidget, remoteViews);
    super.onSignalStrengthsChanged(strength);
}};
tm.listen(strengthListener , PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
};

@Override
public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
// Preferences are read fresh on every pass, so a change made in settings shows at the next update.
SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
String notifiche = prefs.getString("notifiche", "null");
String colori = prefs.getString("colori", "#FFFFFF");
String rcolori = prefs.getString("rcolori", "#FF0000");
String funnyop = prefs.getString("funnyop", "null");
String textcolor = prefs.getString("textcolor", "#FFFFFF");
String mstileop = prefs.getString("mstileop", "null");
String stile4 = prefs.getString("stile4", "null");
String pmnc = prefs.getString("pmnc", "null");
String pnomec = prefs.getString("pnomec", "null");
// pnomec defaults to 1, and the local copy is set too because it is parsed into logoMethod below.
if (pnomec=="null") {
	Editor editor = prefs.edit();
	editor.putString("pnomec", "1");
	editor.commit();
	pnomec="1";
}
String forceroaming = prefs.getString("forceroaming", "null");
if (forceroaming=="null") {
	Editor editor = prefs.edit();
	editor.putString("forceroaming", "2");
	editor.commit();
	forceroaming = "2";
}
setforceroaming = Integer.valueOf(forceroaming);
String capit2 = prefs.getString("capit", "null");
// capit defaults to 2. The operator name is upper-cased further down when the value is 2 or more.
if (capit2=="null") {capit2 = "2";};
int mcapit = Integer.valueOf(capit2);
String numbop = prefs.getString("numbop", "null");
int numopl = numbop.length();
// A stored own number shorter than three characters counts as unset, so the line number from the
// SIM is used further down.
if (numopl<3) {numbop="null";}
	// A missing notifiche value marks first use; defaults are written and the local mstileop and
	// stile4 follow, so the layout switch below gets 1.
	if (notifiche=="null") { 
	   Editor editor = prefs.edit();
		editor.putString("stileop", "10");
		editor.commit();
		editor.putString("capit", "2");
		editor.commit();
		editor.putString("notifiche", "2");
		editor.commit();
		editor.putString("nomebar", "1");
		editor.commit();
		editor.putString("positionnomebar", "1");
		editor.commit();
		editor.putString("pnomec", "1");
		editor.commit();
		editor.putString("honeynomebar", "1");
		editor.commit();
		editor.putString("numop", "null");
		editor.commit();
		editor.putString("textcolor", "#FFFFFF");
		editor.commit();
		editor.putString("mstileop", "1");
		editor.commit();
		mstileop = "1";
		editor.putString("stile4", "1");
		editor.commit();
		editor.putString("forceroaming", "2");
		editor.commit();
		setforceroaming = Integer.valueOf(forceroaming);
		stile4 = "1";
	};
	if (mstileop=="null") { 
	   Editor editor = prefs.edit();
		editor.putString("mstileop", "1");
		editor.commit();
	};
	if (stile4=="null") { 
	   Editor editor = prefs.edit();
		editor.putString("stile4", "1");
		editor.commit();
		stile4 = "1";
	};
	mstile4 = Integer.valueOf(stile4);
// stile4 values 1 to 6 each select a layout; 6 is the holo one whose frame can take the theme
// colour.
switch (mstile4) {
case 1: mlayoutID = R.layout.phonomini4x1;break;
case 2: mlayoutID = R.layout.phonomini4x1b;break;
case 3: mlayoutID = R.layout.phonomini4x1c;break;
case 4: mlayoutID = R.layout.phonomini4x1d;break;
case 5: mlayoutID = R.layout.phonomini4x1e;break;
case 6: mlayoutID = R.layout.phonomini4x1holo;break;
}
	
			
			TelephonyManager tm = (TelephonyManager)
			context.getSystemService( Context.TELEPHONY_SERVICE );
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			ntiporete = tm.getNetworkType();
			// The raw network type indexes the name table, so 0 gives NA and 13 gives LTE.
			String tiporete = ttiporete[ntiporete];
			String testo = new Date().getSeconds()+"";
			 testo = " "+testo;
			 String prefraggio = prefs.getString("nomebar", "null");
			 // theme is parsed from its preference, 1 when unset; a value that is not a number
			 // throws here.
			 final int theme = Integer.valueOf(prefs.getString("theme", "1"));
				switch (theme) {
				case 1:	xkalpha=255;xkred=34;xkgreen=34;xkblue=34;break;
				case 2:	xkalpha=255;xkred=221;xkgreen=221;xkblue=221;break;
				}

				RemoteViews remoteViews = new RemoteViews( context.getPackageName(),mlayoutID);
				ComponentName watchWidget = new ComponentName( context, PhonoWidget4x1.class );
				String numline=tm.getLine1Number();
	     	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	     	    am.getMemoryInfo(mi);
	     	     
	     	    formatSize(mi.availMem);
	     	
	     		// One decimal place for the percentages, with no forced integer digit, so 12.34
	     		// becomes 12.3 and 0.5 becomes .5.
	     		DecimalFormat df = new DecimalFormat("########.0");
	     	
	     		 Long free_m = getIntFreeM();
	     	     String free_size_formatted = Formatter.formatFileSize(context, getIntFreeM());
	     	     Long tot_m = getIntTotM();
	     	     String tot_size_formatted = Formatter.formatFileSize(context, getIntTotM());
	     	     Long used_m = tot_m-free_m;
	     	     String used_size_formatted = Formatter.formatFileSize(context, used_m);
	     	     @SuppressWarnings("unused")
	     	     Double used_mp = ((used_m.doubleValue() / tot_m.doubleValue()) * 100);
	     	     // Free share of the data partition as free/total*100; for example 3 GB free of 12
	     	     // GB gives 25.0.
	     	     Double free_mp = ((free_m.doubleValue() / tot_m.doubleValue()) * 100);
	     	     
	     	    Long free_eq = getExtFreeM();
	     	     String free_size_formatted_eq = Formatter.formatFileSize(context, getExtFreeM());
	     	     Long tot_eq = getExtTotM();
	     	     @SuppressWarnings("unused")
				String tot_size_formatted_eq = Formatter.formatFileSize(context, getExtTotM());
	     	     Long used_eq = tot_eq-free_eq;
	     	     @SuppressWarnings("unused")
				String used_size_formatted_eq = Formatter.formatFileSize(context, used_eq);
	     	     @SuppressWarnings("unused")
	     	     Double used_mp_eq = ((used_eq.doubleValue() / tot_eq.doubleValue()) * 100);
	     	     // The external figures come from helpers that return 0 on any exception; with
	     	     // both at 0 the division is 0/0 and free_mp_eq is NaN.
	     	     Double free_mp_eq = ((free_eq.doubleValue() / tot_eq.doubleValue()) * 100);
	     	     
				Boolean roaming_status = tm.isNetworkRoaming();
				String _name = tm.getLine1Number();
				String re_op = tm.getNetworkOperatorName();
				String operator = tm.getNetworkOperatorName();
		     	String stroperator = funnyop.replace(" ", "");
		     	String fixop = preparanome(operator);
		     	String fixfunp = preparanome(stroperator);
		     	String simop = tm.getSimOperatorName();
		     	String fixsimop = preparanome(simop);
		     	 ContentResolver mCR = context.getApplicationContext().getContentResolver();
		     	// Reads the airplane mode flag, 0 when the setting is absent.
		     	int airplanemode = Settings.System.getInt(mCR, Settings.System.AIRPLANE_MODE_ON, 0);
		     	    
		     	    int mcc = 0;
		     	    int mnc = 0;
		     	   // MCC and MNC are parsed only outside airplane mode; a network operator string
		     	   // of 22210 gives mcc 222 and mnc 10. A string too short or not numeric throws
		     	   // and both stay 0, as in airplane mode, giving the logo name l00.
		     	   if (airplanemode!=1) {
		     	    try {
		     	    	final String networkOperator =  tm.getNetworkOperator();
		     	    	mcc = Integer.parseInt(networkOperator.substring(0, 3));
		     	    	mnc = Integer.parseInt(networkOperator.substring(3));
		     	    }
		     	    catch (Exception e) {
		     	    	mcc = 0;
		     	    	mnc = 0;
		     	    }
		     	    
		     	    }
		     	   // Logo name is l followed by the decimal MCC and MNC, so 222 and 10 give
		     	   // l22210; leading zeros of the MNC are lost by the int parse, so 001 becomes 1.
		     	   String logoName = "l"+mcc+""+mnc;
		     	// MCC 310 with MNC 0 gives l3100; an operator name longer than four characters
		     	// that starts with the four letters checked here selects the drawable of that name
		     	// instead.
		     	if (logoName.equals("l3100")) {
		     		 if ((tm.getNetworkOperatorName().length())>4) {
		     			 final String subs =  tm.getNetworkOperatorName().toLowerCase().substring(0, 4);
		     			 if (subs.equals("veri")) {
		       	    			logoName = "veri";
		     			 }
		     		 }
		     	};
		      // getIdentifier returns 0 when no drawable has that name, and logoId also stays 0
		      // when the method is not one the switch handles; either way the logo view is left
		      // unchanged below.
		      int logoId = 0;
		      int logoMethod = Integer.valueOf(pnomec);
		      // When not roaming, or when forceroaming is 1, methods 2 to 4 build names with
		      // preparanome from the network operator name, the custom name and the SIM operator
		      // name; while roaming only methods 1 and 2 are kept and any other falls back to the
		      // MCC and MNC name.
		      if ((!roaming_status)|(setforceroaming==1)) {
		      switch (logoMethod) {
		      case 1 : logoId = context.getResources().getIdentifier("com.drarevik.phono:drawable/"+logoName, null, null);break;
		      case 2 : logoId = context.getResources().getIdentifier("com.drarevik.phono:drawable/l"+fixop, null, null);break;
		      case 3 : logoId = context.getResources().getIdentifier("com.drarevik.phono:drawable/l"+fixfunp, null, null);break;
		      case 4 : logoId = context.getResources().getIdentifier("com.drarevik.phono:drawable/l"+fixsimop, null, null);break;
		      }}else{
		      switch (logoMethod) {
		      case 1 : logoId = context.getResources().getIdentifier("com.drarevik.phono:drawable/"+logoName, null, null);break;
		      case 2 : logoId = context.getResources().getIdentifier("com.drarevik.phono:drawable/l"+fixop, null, null);break;
		      default : logoId = context.getResources().getIdentifier("com.drarevik.phono:drawable/"+logoName, null, null);break;
		      }
		      };
		      String numeroomesso = numbop;
		   	// Without a stored number the SIM line number is shown, and when that is null or empty
		   	// the field is blank.
		   	if (numeroomesso=="null") {
		   		if (((numline==null)|(numline==""))!=false) {
		   			if (numeroomesso=="null") {numeroomesso="";}
		   			}else{
		   				numeroomesso=numline;
		   			};
		   			}
		   	String nomeoperatore = "";
		   	String paese = "";
		   	// A non-empty operator name is shown with the upper-cased network country code; an
		   	// empty one shows NO LINE with country na.
		   	if (re_op.length()>0) {
		   	
		   	
		           nomeoperatore = re_op;

		              if (((nomeoperatore.length())>5)) {
		              String muf = nomeoperatore.substring(0, 5)+".";
		              }
		           
		           	paese =  tm.getNetworkCountryIso().toUpperCase();
		   	}else{
		   		nomeoperatore = "NO LINE";
		        remoteViews.setTextColor(R.id.widget_textview, Color.GREEN);
		        paese =  "na";
		    }
		   	if (mcapit>=2) {
		   		nomeoperatore = nomeoperatore.toUpperCase();
		   	}
		   	RemoteViews widgetView = new RemoteViews(context.getPackageName(), mlayoutID);
	        ComponentName thisWidget = new ComponentName(context, PhonoWidget4x1.class);
	    	// The theme colour reaches only layout 6, and only above API 10 (GINGERBREAD), through
	    	// setBackgroundColor on the frame.
	    	if (((mstile4==6) & (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD))) {
	    	widgetView.setInt(R.id.frame, "setBackgroundColor", Color.argb(xkalpha, xkred, xkgreen, xkblue));
	    	}
	    	@SuppressWarnings("deprecation")
			NetworkInfo mobNetInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE );
	        // Shows the connected or disconnected icon according to the state of the mobile data
	        // network; a device without one shows disconnected.
	        if ( mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED )
	        {
	        	widgetView.setImageViewResource(R.id.conn3g, R.drawable.xgon);
	        }else{
	        	widgetView.setImageViewResource(R.id.conn3g, R.drawable.xgoff);
	        } 
	   
	    // While roaming the name uses rcolori, red by default, and the network name stays;
	    // otherwise colori is used and a non-empty funnyop replaces the name after the
	    // upper-casing above, so the custom name keeps its own case.
	    if (roaming_status) {
	    	widgetView.setTextColor(R.id.widget_textview, Color.parseColor(rcolori));
	} else {
		widgetView.setTextColor(R.id.widget_textview, Color.parseColor(colori));
		if ((funnyop=="null")|(funnyop.length()==0)) {
		}else{
			nomeoperatore = funnyop;
		}
	}
	    // Only a found drawable is set, so an unknown operator keeps whatever image the layout
	    // defines.
	    if (logoId>0) {
		widgetView.setImageViewResource(R.id.operatorlogo, logoId);}
		widgetView.setTextViewText(R.id.memoriarimanenteper, "" + df.format(free_mp) + "%");
		widgetView.setTextViewText(R.id.memoriarimanentepersd, "" + df.format(free_mp_eq) + "%");
		widgetView.setTextViewText(R.id.numero, "" + numeroomesso);
		// lineType comes from the last listener callback, so this text lags until a signal change
		// arrives.
		widgetView.setTextViewText(R.id.tipolinea, ""+lineType);
		
		widgetView.setTextViewText(R.id.widget_textview,""+nomeoperatore);
		widgetView.setTextViewText(R.id.nazione, paese+"-");
		widgetView.setTextViewText(R.id.tiporete, tiporete+" ");
		widgetView.setTextViewText(R.id.nomelinea, simop);
		// Color.parseColor throws on a string it cannot parse, so a bad stored textcolor stops the
		// update here before anything is pushed.
		widgetView.setTextColor(R.id.memoriarimanenteper, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.memoriarimanentepersd, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.numero, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.nazione, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.tiporete, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.tipolinea, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.db, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.forzaper, Color.parseColor(textcolor));
		widgetView.setTextColor(R.id.nomelinea, Color.parseColor(textcolor));
        // Both main areas open phono with appwid2; request code 0 keeps this PendingIntent apart
        // from the memory one, which uses 1.
        Intent i = new Intent(context, phono.class);
        i.putExtra("appwid2", appId2);
        PendingIntent pi = PendingIntent.getActivity(context, 0,
            i, 0);
        i.setAction(ACTION_WIDGET_CONFIGURE);
        widgetView.setOnClickPendingIntent(R.id.LinearLayout01, pi);
        widgetView.setOnClickPendingIntent(R.id.LinearLayout02, pi);
        // The memory area opens SysConf from API 5 (ECLAIR) up and phono on API 4 and below, so
        // every API level gets a target.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR) {
        	Intent intent = new Intent(context, SysConf.class/* il primo parametro (noi) è il nostro contesto, il secondo è la classe che occorre evocare */);
        	PendingIntent xpi = PendingIntent.getActivity(context, 1, intent, 0);
        	i.putExtra("1", appId);
        	widgetView.setOnClickPendingIntent(R.id.LinearLayoutMem, xpi);
        }else if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.DONUT) {
        	Intent intent = new Intent(context, phono.class/* il primo parametro (noi) è il nostro contesto, il secondo è la classe che occorre evocare */);
        	PendingIntent xpi = PendingIntent.getActivity(context, 1, intent, 0);
        	i.putExtra("1", appId);
        	widgetView.setOnClickPendingIntent(R.id.LinearLayoutMem, xpi);
        }
        // This RemoteViews is filled only by the listener and sent with partiallyUpdateAppWidget,
        // so a signal change does not rebuild the other views.
        RemoteViews xremoteViews = new RemoteViews( context.getPackageName(), mlayoutID);
		ComponentName xwatchWidget = new ComponentName( context, PhonoWidget4x1.class );
	     PhoneStateListener strengthListener = new PhoneStateListener() {

	    	@SuppressWarnings("static-access")
			@Override
	    	public void onSignalStrengthsChanged(SignalStrength strength) {
	    	// LTE values are read from the text form of SignalStrength
	    	if (ntiporete==TelephonyManager.NETWORK_TYPE_LTE) {
	    	// Unlike the listener in onStart, this one refreshes the token-8 value whenever the
	    	// network type is LTE.
	    	xrsrq = phono.lteToken(strength, 8);
	    	}
	    	if ((ntiporete==TelephonyManager.NETWORK_TYPE_LTE) & (xrsrq!=99)) {
	    		int rsrp = phono.lteToken(strength, 9);
	    		int db4 = rsrp + 140;
	    		lineType = "LTE";
	    		// RSRP plus 140 against a range of 70; -100 dBm gives 40 ASU and a bar of 57, and
	    		// -70 dBm gives 70 ASU and 100.
	    		int progress = (int) (((float)db4 / 70.0) * 100.0);
	    		xremoteViews.setTextViewText(R.id.tipolinea, db4+" ASU");
	    		xremoteViews.setTextViewText(R.id.db, rsrp+"dBm");
	    		xremoteViews.setTextViewText(R.id.forzaper, progress+"%");
	    		xremoteViews.setProgressBar(R.id.signalLevel, 100, progress, false);
	    	}else{
	    	signalStrengthCdmadBm = strength.getCdmaDbm();
	    	signalStrengthCdmaEcio = strength.getCdmaEcio();
	    	signalStrengthEvdodBm = strength.getEvdoDbm();
	    	signalStrengthEvdoEcio = strength.getEvdoEcio();
	    	signalStrengthSnr = strength.getEvdoSnr();
	    	signalStrengthBitErrorRate = strength.getGsmBitErrorRate();
	    	signalStrengthAsu = strength.getGsmSignalStrength();
	    	signalStrengthdBm = (2 * signalStrengthAsu) - 113 ;
	    	signalStrengthIsGsm = strength.isGsm();
	    	if ((strength.isGsm())&(signalStrengthAsu!=99)) {
	    		lineType = "GSM";
	    		// ASU 20 gives 20/31*100 = 64.5, cut to 64, shown both as text and on the bar.
	    		int progress = (int) (((float)signalStrengthAsu / 31.0) * 100.0);
	    		xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu+" ASU");
	    		xremoteViews.setTextViewText(R.id.db, signalStrengthdBm+"dBm");
	    		xremoteViews.setTextViewText(R.id.forzaper, progress+"%");
	    		xremoteViews.setProgressBar(R.id.signalLevel, 100, progress, false);
	    	} else if (strength.getEvdoDbm() < 0) {
	    		lineType = "EVDO";
	    		float evdoDbm = strength.getEvdoDbm();
	    		signalStrengthAsu = Math.round((evdoDbm + 113)/2);
	    		// EVDO at -75 dBm gives ASU 19 and a bar of 61.
	    		int progress = (int) (((float)signalStrengthAsu / 31.0) * 100.0);
	    		xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu+" ASU");
	    		xremoteViews.setTextViewText(R.id.db, signalStrengthEvdodBm+"dBm");
	    		xremoteViews.setTextViewText(R.id.forzaper, progress+"%");
	    		xremoteViews.setProgressBar(R.id.signalLevel, 100, progress, false);
	    	} else if (strength.getCdmaDbm() < 0) {
	    		//CDMA
	    		lineType = "CDMA";
	    		float cdmaDbm = strength.getCdmaDbm();
	    		// The same inverse conversion as EVDO; -90 dBm gives 11.5, rounded to 12, and a
	    		// bar of 38.
	    		signalStrengthAsu = Math.round((cdmaDbm + 113)/2);
	    		int progress = (int) (((float)signalStrengthAsu / 31.0) * 100.0);
	    		xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu+" ASU");
	    		xremoteViews.setTextViewText(R.id.db, signalStrengthCdmadBm+"dBm");
	    		xremoteViews.setTextViewText(R.id.forzaper, progress+"%");
	    		xremoteViews.setProgressBar(R.id.signalLevel, 100, progress, false);
	    	}
	    	}
	    // Applies only the actions recorded in xremoteViews to each instance id of the provider,
	    // an API 11 call, leaving the rest of each widget as the last full update drew it.
	    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(xwatchWidget), xremoteViews);
	    }};
	    tm.listen(strengthListener , PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// The previous update's listener stops; this one goes on refreshing the signal.
		if (phoneStateListener != null) tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		phoneStateListener = strengthListener;
        // The full view set is pushed last, after the new listener is in place.
        appWidgetManager.updateAppWidget( thisWidget, widgetView );
		
		};
			
/**
 * Measures the data partition. Both factors are longs, so the product does not overflow int.
 */
public Long getIntFreeM() {
			// Free bytes are available blocks times block size; for example 1000 blocks of 4096
			// bytes give 4,096,000.
			StatFs fsi = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			Long available = (long) fsi.getAvailableBlocks();
			Long bsize = (long) fsi.getBlockSize();
			Long free = available * bsize;
			return free;
			};			

/**
 * Free bytes of external storage, or 0 when StatFs or the multiplication throws.
 */
public Long getExtFreeM() {
				try{
					StatFs fsi = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
					// The cast applies to the block count, so the product is computed in long.
					Long aval = (long) fsi.getAvailableBlocks()*fsi.getBlockSize();			
					return aval;
				} catch (Exception e) {
					e.printStackTrace();
					return 0L;
				}
			};
				
/**
 * Total bytes of external storage as block count times block size, or 0 on any exception, which
 * onUpdate then divides by.
 */
public Long getExtTotM(){
				try{
					StatFs fsi = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
					Long ctot = (long) fsi.getBlockCount()*fsi.getBlockSize();			
					return ctot;
				} catch (Exception e) {
					e.printStackTrace();
					return 0L;
				}
};	

/**
 * Total bytes of the data partition; unlike the external helpers it has no catch, so a StatFs
 * failure propagates to onUpdate.
 */
public Long getIntTotM() {				
			StatFs fsi = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			Long bcount = (long) fsi.getBlockCount();
			Long lsize = (long) fsi.getBlockSize();
			Long total  = bcount * lsize;
			return total;
			};
			
/**
 * Same figure as getIntFreeM but as a primitive long.
 */
public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
}

	/**
	 * Divides by 1024 at most twice, so 2,000,000,000 bytes become 1953125 Kb and then 1907 Mb,
	 * and larger sizes stay in Mb; under 1024 no suffix is added.
	 */
	public static String formatSize(long size) {
		String suffix = null;
		if (size >= 1024) {
			suffix = "Kb";
			size /= 1024;
			if (size >= 1024) {
				suffix = "Mb";
				size /= 1024;
			}
		}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
		// Inserts a comma every three digits from the right, so 1907 becomes 1,907 and 1234567
		// becomes 1,234,567.
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
		if (suffix != null)
			resultBuffer.append(suffix);
 
		return resultBuffer.toString();
 
	}
 
	/**
	 * External storage counts as available only in the mounted state.
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
 
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}
 
	/**
	 * Returns -1 when external storage is not mounted, so callers can tell it apart from an empty
	 * volume.
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}
 
	/**
	 * Free bytes of mounted external storage, or -1 when not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize; 
		} else {
			return -1;
		} 
	}
	/**
	 * Makes a logo name part: spaces, dashes, asterisks and at signs are dropped, dots and
	 * ampersands become underscores, names longer than three characters are cut to four, and the
	 * result is lower case; Alpha Net gives alph, and names of three characters or fewer are only
	 * lower-cased.
	 */
	public String preparanome (String variabile) { String xop=variabile.replace( " ", "").replace(".", "_").replace("&", "_").replace("-", "").replace("*", "").replace("@", ""); if ((xop.length()>3)|(xop.length()==3)) { if (xop.length()>3) { xop = xop.substring(0,4); } else { xop = xop.substring(0,3); } } xop=xop.toLowerCase(); return xop.toLowerCase(); }




/**
 * Stops the listener kept in the static field by registering it again with LISTEN_NONE through the
 * tm field.
 */
public void onDisabled(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){
	tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
}

}
