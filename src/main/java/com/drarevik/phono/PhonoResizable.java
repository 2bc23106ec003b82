/*
 * Runs a home-screen widget that shows the network operator's name, logo and country, the line
 * number, the network type, whether mobile data is connected, the free share of the data partition
 * and of external storage, and live signal strength. Every broadcast reaches onReceive, which
 * calls onUpdate. onUpdate reads the preferences, writing defaults on first run, then gathers
 * telephony, connectivity and storage data. It pushes a full RemoteViews and registers a
 * PhoneStateListener whose callbacks partially update the signal views. Fields such as ntiporete
 * and lineType carry values between onUpdate and those callbacks. The static phoneStateListener
 * keeps the latest listener so the next update can stop it.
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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

public class PhonoResizable extends AppWidgetProvider {

	private String TAG="pw1x1";
	
	/**
	 * xrsrq holds the LTE token read by a listener; the value 99 keeps the listeners out of the
	 * LTE branch.
	 */
	int mbkg;int xrsrq;
	int apilevel;
	public int n;
	String txtcolor,txtrcolor;
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
    int mlayoutID;
   int mstile=1;
   /**
    * Parsed from the stile4 preference in onUpdate; it picks the layout and, when it is 6, turns
    * on the themed frame background.
    */
   int mstile4=1;
   /**
    * Parsed from the forceroaming preference; 1 makes the logo lookup behave as if the phone were
    * not roaming.
    */
   int setforceroaming;

   /*starting signal stuff*/
   		int appId2;
   	    int appId;
   	    TelephonyManager tm;
   	    /**
   	     * Static, so it outlives the provider object that registered it; onUpdate replaces it each
   	     * run after stopping the previous listener.
   	     */
   	    static PhoneStateListener phoneStateListener;
   	    protected PhoneStateListener signalListener;
   	    public static final String ACTION_SIGNAL_STRENGTH_CHANGED = "android.intent.action.SIG_STR";	    
   	    RemoteViews remoteViews;
   	    ComponentName watchWidget;
   	    AppWidgetManager appWidgetManager;
   	    private String lineType;
   	    /**
   	     * Indexed directly by TelephonyManager.getNetworkType(), so code 13 (NETWORK_TYPE_LTE)
   	     * reads "LTE" and code 0 reads "NA".
   	     */
   	    String [] ttiporete={"NA","GPRS", "EDGE","UMTS","CDMA","EVDO_0","EVDO_A","1xRTT","HSDPA","HSUPA","HSPA","iDen","EVDO_B","LTE","EHRDP","HSPA+","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA"};
   	         
   	 /**
   	  * Set in onUpdate from getNetworkType(); the signal listeners read it later to decide whether
   	  * to take the LTE branch.
   	  */
   	 int ntiporete;

   	 private int signalStrengthdBm = 0;
   	 /**
   	  * 99 is the GSM "unknown" strength; the listeners treat 99 as no GSM reading.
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
   	 private int blevel = -1;
   	 /**
   	  * ARGB parts of the frame background; onUpdate sets them from the theme preference, and they
   	  * stay white (255) for any theme other than 1 or 2.
   	  */
   	 int xkalpha=255;
   	 int xkred=255;
   	 int xkgreen=255;
   	 int xkblue=255;
   /*ending level stuff*/   
  
   	@Override
   	public void onReceive(Context context, Intent intent){
	 		 // Every broadcast, whatever its action, triggers a full redraw; the id array {0} is a
	 		 // placeholder because onUpdate updates by component name and never reads the ids.
	 		 appWidgetManager = AppWidgetManager.getInstance(context);
			 onUpdate(context, AppWidgetManager.getInstance(context), new int[] {0});
	   }
   
	   /**
	    * Writes first-run preference defaults, redraws the widget through onUpdate, then registers
	    * a listener on tm that writes signal readings into the remoteViews field and pushes them
	    * to watchWidget.
	    */
	   public void onStart(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
			   

		   SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		   // "No List value" marks a preference store that has never been set up; the block at 127
		   // writes every default when it sees it.
		   String notifiche=mPrefs.getString("notifiche", "No List value");
		   
		   // The value read from "stileop" is replaced at once, so only the "mstileop" key decides
		   // mstileop below.
		   String mstileop=mPrefs.getString("stileop", "null");
		   mstileop=mPrefs.getString("mstileop", "null");
		   String stile4=mPrefs.getString("stile4", "null");
		   					   
		   String colori=mPrefs.getString("colori", "#006600");
		   
		   String capit=mPrefs.getString("capit", "null");
		   
		       
		    apilevel=Build.VERSION.SDK_INT;
		   
		   String nomebar=mPrefs.getString("nomebar", "null");    
		   
		    String honeynomebar=mPrefs.getString("honeynomebar", "null");
			String positionnomebar=mPrefs.getString("positionnomebar", "null");
			String pmnc=mPrefs.getString("pmnc","null");
			String pnomec=mPrefs.getString("pnomec","null");
			// The == test is true when getString hands back the default literal itself, which
			// happens when the key is absent.
			if (pnomec=="null"){
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("pnomec", "1");
			editor.commit();
			}
			       
		    String forceroaming = mPrefs.getString("forceroaming", "null");
					if (forceroaming == "null"){
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("forceroaming", "2");
						editor.commit();
						forceroaming = "2";
					}
					// Integer.valueOf throws NumberFormatException if the stored value is not a
					// decimal integer.
					setforceroaming=Integer.valueOf(forceroaming);

					
			String numop=mPrefs.getString("numbop", "null");
			int numere=numop.length();

			// First-run block: it seeds each preference that onUpdate reads, so later runs find
			// stored values instead of defaults.
			if(notifiche=="No List value"){
		       SharedPreferences.Editor editor = mPrefs.edit();
		       editor.putString("stileop", "11");
		       editor.commit();
		       editor.putString("notifiche", "2");
		       editor.commit();
		       editor.putString("stileop", "10");
		       editor.commit();
		       editor.putString("mstileop", "1");
		       editor.commit(); mstileop="1";
		       editor.putString("stile4", "1");
		       editor.commit(); stile4="1";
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
		       setforceroaming=Integer.valueOf(forceroaming);
		       
			}
			
		    // These two checks cover stores that were set up before these keys existed; either key
		    // may be missing on its own.
		    if(mstileop=="null"){
		   		    	 SharedPreferences.Editor editor = mPrefs.edit();	
		    	 editor.putString("mstileop", "1");
		    	 editor.commit();

		}
		    if(stile4=="null"){
	   		    	 SharedPreferences.Editor editor = mPrefs.edit();	
	   		 editor.putString("stile4", "1");
	   		 editor.commit();
		}	

			

			/*from now on is DRAWING stuff*/
			Intent intent = new Intent(context, PhonoWidget4x1.class);
			intent.putExtra("appWidgetId", appWidgetIds);
			intent.getExtras();
	 		// The full redraw runs before the listener is registered, so the widget shows operator
	 		// and storage data even if no signal callback ever arrives.
	 		onUpdate(context, AppWidgetManager.getInstance(context), new int[] {0});

			
			
 			// The callback chooses the first matching source in this order: LTE (type LTE and a
 			// usable xrsrq), then GSM, then EVDO, then CDMA. Nothing is written when none matches,
 			// but the push at 242 still runs.
 			PhoneStateListener startListener = new PhoneStateListener() {
			     	@SuppressLint("NewApi")
			     	@Override
				        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength){
			     		
						     if (ntiporete==31){
								     // Reads the RSRQ from the ninth space-separated token of
								     // SignalStrength.toString(), or from the LTE part where the
								     // system prints another text.
								     xrsrq = phono.lteToken(signalStrength, 8);
							     }
			     			     
						     // Both operands of & are evaluated. Here xrsrq keeps whatever value
						     // was last stored, because this listener refreshes it only when
						     // ntiporete is 31.
						     if ((ntiporete == TelephonyManager.NETWORK_TYPE_LTE)&(xrsrq!=99) ){
						     	 int rsrp = phono.lteToken(signalStrength, 9);		
							     // LTE RSRP maps to the ASU scale by adding 140. For example, -100
							     // dBm gives 40 ASU, and 40/70*100 = 57.1, drawn as 57 on the
							     // 0–100 bar.
							     int asu = rsrp + 140;
							     lineType= "LTE";
							     remoteViews.setTextViewText(R.id.tipolinea, asu + " ASU");	
							     remoteViews.setTextViewText(R.id.db, rsrp + "dBm");
							     double f =(float) asu/70.0*100.00;
							     remoteViews.setProgressBar(R.id.signalLevel, 100, (int)f, false);
			
						     }else{
						    	 signalStrengthCdmadBm = signalStrength.getCdmaDbm();
								 signalStrengthCdmaEcio = signalStrength.getCdmaEcio();
								 signalStrengthEvdodBm = signalStrength.getEvdoDbm();
								 signalStrengthEvdoEcio = signalStrength.getEvdoEcio();
								 signalStrengthSnr = signalStrength.getEvdoSnr();
								 signalStrengthBitErrorRate = signalStrength.getGsmBitErrorRate();
								 signalStrengthAsu = signalStrength.getGsmSignalStrength();
									// GSM ASU to dBm: 15 ASU gives -113 + 30 = -83 dBm. For the
									// unknown value 99 it gives 85, but the branch below skips
									// that case.
									signalStrengthdBm = -113 + 2 * signalStrengthAsu; 
								 signalStrengthIsGsm = signalStrength.isGsm();
									if (signalStrength.isGsm() & (signalStrengthAsu!=99)) {
										lineType="GSM";
									int gsmSignalStrength = signalStrengthAsu;
									// GSM ASU runs 0–31, so 15 ASU fills 15/31*100 = 48.4, drawn
									// as 48.
									double perc = (float)gsmSignalStrength/31.0*100.00;
									remoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
							   		remoteViews.setTextViewText(R.id.db, signalStrengthdBm + "dBm");
							   		remoteViews.setProgressBar(R.id.signalLevel, 100, (int)perc, false);
									}else{
									if (signalStrength.getEvdoDbm() < 0) {
										lineType="EVDO";
							   			// dBm becomes ASU as (dBm + 113) / 2 with rounding. For
							   			// example, -90 dBm gives 23, then 11.5, which Math.round
							   			// turns into 12. A non-negative EVDO dBm means no EVDO
							   			// reading, so CDMA is tried next.
							   			int value = signalStrength.getEvdoDbm() + 113;
							   			int converted = Math.round((float)value / 2);
							   			signalStrengthAsu=converted;
							   			remoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
							   			remoteViews.setTextViewText(R.id.db, signalStrengthEvdodBm + "dBm");
										}else{
											if (signalStrength.getCdmaDbm() < 0) {
												lineType="CDMA";
									   			int value = signalStrength.getCdmaDbm() + 113;
									   			int converted = Math.round((float)value / 2);
									   			signalStrengthAsu=converted;
									   			remoteViews.setTextViewText(R.id.db, signalStrengthCdmadBm + "dBm");
									   			remoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
											}
										}
									}

							}				     
							// Replaces the whole layout of watchWidget with remoteViews, so only
							// views set on this object are shown after the push.
							appWidgetManager.updateAppWidget(watchWidget, remoteViews);	
					  super.onSignalStrengthsChanged(signalStrength);
				     	}	            
			     };
			     tm.listen(startListener,
			     PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	   }


/**
 * Only MEDIA_MOUNTED counts. A read-only mount or a removed card reports false, and the callers
 * then return ERROR.
 */
public static boolean externalMemoryAvailable() {
	return android.os.Environment.getExternalStorageState().equals(
	android.os.Environment.MEDIA_MOUNTED);
}

/**
 * Calculates the free space of the data partition.
 *
 * @return Number of bytes available.
 */
public static long getAvailableInternalMemorySize() {
	File path = Environment.getDataDirectory();
	StatFs stat = new StatFs(path.getPath());
	// Block size and count are widened to long before multiplying, so partitions over 2 GB do not
	// wrap around in int arithmetic.
	long blockSize = stat.getBlockSize();
	long availableBlocks = stat.getAvailableBlocks();
	return availableBlocks * blockSize;
}
/**
* Calculates the total size of the data partition.
*
* @return Total number of bytes.
*/
public static long getTotalInternalMemorySize() {
	File path = Environment.getDataDirectory();
	StatFs stat = new StatFs(path.getPath());
	long blockSize = stat.getBlockSize();
	long totalBlocks = stat.getBlockCount();
	return totalBlocks * blockSize;
}
/**
* Calculates the free space of the external storage.
*
* @return The number of bytes available or -1 in case no external storage
* is mounted.
*/
public static long getAvailableExternalMemorySize() {
	// When nothing is mounted, StatFs is never built and -1 (ERROR) is returned instead of a byte
	// count.
	if (externalMemoryAvailable()) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	} else {
		return ERROR;
	}
}
/**
* Calculates the total size of the external storage.
*
* @return The total number of bytes or -1 in case no external storage
* is mounted.
*/
public static long getTotalExternalMemorySize() {
	if (externalMemoryAvailable()) {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	} else {
		return ERROR;
	}
}
/**
* Formats a byte count with a Kb or Mb suffix (Kilo is 1024 bytes, Mega is
* Kilo * Kilo) and commas between groups of three digits.
*/
public static String formatSize(long size) {
	String suffix = null;
	// The divisions truncate. For example, 1536 bytes gives 1 Kb, and 5,368,709,120 bytes gives
	// 5,242,880 Kb and then 5120 Mb, printed as "5,120Mb". Values under 1024 get no suffix.
	if (size >= 1024) {
		suffix = "Kb";
		size /= 1024;
			if (size >= 1024) {
				suffix = "Mb";
				size /= 1024;
				}
			}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
		// Commas go in from the right every three digits. For 1234567 the offset starts at 4,
		// giving "1234,567", then moves to 1, giving "1,234,567". Four digits or fewer get at most
		// one comma.
		int commaOffset = resultBuffer.length() - 3;
			while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}
			if (suffix != null) resultBuffer.append(suffix);
			return resultBuffer.toString();
		}


/**
 * Sentinel returned by the external-storage size methods when external storage is not mounted.
 */
static final int ERROR = -1;
/**
 * Stops the static listener by re-registering it on tm with LISTEN_NONE.
 */
public void onDisabled(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
 		 tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
}	   
	    /**
	     * Puts the appwidget_text string resource into widget_textview of a fresh phono_resizable
	     * layout and pushes it to the single instance given by appWidgetId.
	     */
	    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
	    int appWidgetId) {
			CharSequence widgetText = context.getString(R.string.appwidget_text);
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.phono_resizable);
			views.setTextViewText(R.id.widget_textview, widgetText);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		     }

/**
 * Nothing is set up when the first instance is placed; onUpdate does all setup on each run.
 */
@Override
public void onEnabled(Context context) {

}
/*
* 	Fetches phone, storage and signal info and redraws the widget
*/

@Override
public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
	    
		@SuppressWarnings("deprecation")
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

	    // The "null" default literal marks a store that onUpdate has not yet set up; the block at
	    // 406 fills it.
	    String notifiche=mPrefs.getString("notifiche", "null");
	    String colori=mPrefs.getString("colori", "#FFFFFF");
	    String rcolori=mPrefs.getString("rcolori", "#FF0000");
	    String funnyop=mPrefs.getString("funnyop", "null");
	    String textcolor=mPrefs.getString("textcolor", "#FFFFFF");
	    String mstileop=mPrefs.getString("mstileop","null");
	    String stile4=mPrefs.getString("stile4", "null");
	    String pmnc=mPrefs.getString("pmnc","null");
	    String pnomec=mPrefs.getString("pnomec","null");
	 
		// The local copy is also set, so this run looks up the logo in mode 1 (by MCC and MNC)
		// right away.
		if (pnomec=="null"){
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("pnomec", "1");
		editor.commit();
		   pnomec="1";
		}
		
		String forceroaming = mPrefs.getString("forceroaming", "null");
					if (forceroaming == "null"){
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("forceroaming", "2");
						editor.commit();
						forceroaming = "2";
					}
					setforceroaming=Integer.valueOf(forceroaming);

	    
	    String capit=mPrefs.getString("capit", "null");
			// A missing capit counts as 2, which upper-cases the operator name at 625.
			if (capit == "null") {
				capit = "2";
			} 
			int capitLevel; 
			capitLevel=Integer.valueOf(capit);

			
			
	    String numop=mPrefs.getString("numbop", "null");
		int numere=numop.length();
		// Stored numbers shorter than three characters count as unset; for example "12" becomes
		// "null", and the SIM line number is used at 610.
		if(numere<3) numop="null";
		
		    
	    // First-run defaults; the local mstileop and stile4 are also set so this same run can
	    // parse them.
	    if(notifiche=="null"){
	       SharedPreferences.Editor editor = mPrefs.edit();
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
	    	  mstileop="1";
	    	  editor.putString("stile4", "1");
	    	  editor.commit();
	    	  stile4="1";
			  editor.putString("forceroaming", "2");
	    	  editor.commit();
	    	  setforceroaming=Integer.valueOf(forceroaming);
	       	  
	       }
	   
	    if(mstileop=="null"){
		   		    	 SharedPreferences.Editor editor = mPrefs.edit();	
		    	 editor.putString("mstileop", "1");
		    	 editor.commit();
	}
	    if(stile4=="null"){
  		    	 SharedPreferences.Editor editor = mPrefs.edit();
  		    	editor.putString("stile4", "1");
	   		 	editor.commit();
	   		 	stile4="1";
	}	   
	   
	    // Integer.valueOf throws if the stored style is not numeric.
	    mstile4=Integer.valueOf(stile4);
	    
	   
	    // Every style from 1 to 6 selects the same layout. Any other value leaves mlayoutID as it
	    // was, which is 0 on a new provider object.
	    switch(mstile4){

	    case 1: mlayoutID=R.layout.phono_resizable; break; 
	    
	    case 2:  mlayoutID=R.layout.phono_resizable; break;
	    	
	    case 3 :  mlayoutID=R.layout.phono_resizable; break;
	    
	    case 4 :  mlayoutID=R.layout.phono_resizable; break;

	    case 5 :  mlayoutID=R.layout.phono_resizable; break;

	    case 6 :  mlayoutID=R.layout.phono_resizable; break;
	    
	    }

	   TelephonyManager Tel0 = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	   ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	   // Also stored in the field read by the listeners. Indexing ttiporete with it needs a code
	   // inside the array's range.
	   ntiporete=Tel0.getNetworkType();
	  
	  String tiporete=ttiporete[ntiporete];
	  
   
	  Date sec = new Date();
		String s=sec.getSeconds() + "";
		String secondi=" " + s;
	
		String nomebar=mPrefs.getString("nomebar", "null");
	
		String mtheme = mPrefs.getString("theme", "1");
		int theme = Integer.valueOf(mtheme);
		
		// Theme 1 gives a dark gray (34,34,34), theme 2 a light gray (221,221,221), and any other
		// theme keeps the previous colour values.
		switch(theme){
		case 1: xkalpha=255;xkred=34;xkgreen=34;xkblue=34;break;
		case 2: xkalpha=255;xkred=221;xkgreen=221;xkblue=221;break;
		
		}
		
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), mlayoutID);
		
		ComponentName thisWidget = new ComponentName(context, PhonoResizable.class);	

		   	String linea1=Tel0.getLine1Number();
		   	
		   	
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(mi);
			String pulita=formatSize(mi.availMem);
			 
			
			// The pattern has one fixed decimal and no forced integer digit. For example, 42.857
			// formats as "42.9" and 0.5 as ".5".
			DecimalFormat twoPlaces =   new DecimalFormat("########.0");

			Long lIntTot1 = getIntFreeM();
			String szIntTot1 = Formatter.formatFileSize(context, getIntFreeM());

			Long lIntTot2 = getIntTotM();
			String szIntTot2 = Formatter.formatFileSize(context, getIntTotM());
			
			Long lIntTot3 = lIntTot2- lIntTot1;
			String szIntTot3 = Formatter.formatFileSize(context, lIntTot2- lIntTot1);
			Double nlIntTot1=lIntTot1*1.0;
			Double nlIntTot2=lIntTot2*1.0;
			Double nlIntTot3=lIntTot3*1.0;
			Double nlIntTot4=nlIntTot3/nlIntTot2*100;
			// Free share of the data partition in percent; 8 GB free of 32 GB gives 25.0, shown at
			// 660.
			Double nlIntTot5=nlIntTot1/nlIntTot2*100;
			
			Long eIntTot1 = getExtFreeM();
			String eszIntTot1 = Formatter.formatFileSize(context, getExtFreeM());

			Long eIntTot2 = getExtTotM();
			String eszIntTot2 = Formatter.formatFileSize(context, getExtTotM());
			
			Long eIntTot3 = eIntTot2- eIntTot1;
			String eszIntTot3 = Formatter.formatFileSize(context, eIntTot2- eIntTot1);
			Double neIntTot1=eIntTot1*1.0;
			Double neIntTot2=eIntTot2*1.0;
			Double neIntTot3=eIntTot3*1.0;
			// When both external readings fail and return 0, 0.0/0.0 gives NaN, and DecimalFormat
			// prints its NaN symbol at 661.
			Double neIntTot4=neIntTot3/neIntTot2*100;
			Double neIntTot5=neIntTot1/neIntTot2*100;
			
			Boolean roaming= Tel0.isNetworkRoaming();	
			String sinformation = Tel0.getLine1Number();
			String operator=Tel0.getNetworkOperatorName();			
						
			String noperator =	Tel0.getNetworkOperatorName();
			
	    	String funnyops=funnyop.replace(" ", "");

	    String news2 = preparanome(noperator);
	    String nfunnyops=preparanome(funnyops);
	        	    String simName=Tel0.getSimOperatorName();
				    String nsim=preparanome(simName);
				    
		
			String logo = null;
			ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
			boolean isAirplaneMode =
			        Settings.System.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

			int mcc = 0;
	        int mnc = 0;
	        
	        // The operator code starts as 0 and 0 in airplane mode, which gives the logo name
	        // "l00".
	        if (!isAirplaneMode ) {
	            
	        	// Network Operator
		        try {
		            String networkOperator = Tel0.getNetworkOperator();
		        	// The first three digits are the MCC and the rest the MNC, parsed as integers.
		        	// For example, "310260" gives 310 and 260, so the logo is "l310260". Leading
		        	// zeros are lost: "22201" gives 222 and 1, so the logo is "l2221".
		        	mcc = Integer.parseInt(networkOperator.substring(0, 3));
		            mnc = Integer.parseInt(networkOperator.substring(3));

		        	
		        	} catch (Exception e) {
		        		// A short, empty, null or non-numeric operator string falls back to 0 and
		        		// 0, the same as airplane mode.
		        		mcc = 0;
		        		mnc = 0;
		        	}
	        }
	        
	        String code=String.valueOf(mcc)+String.valueOf(mnc);
	        		     
			logo="l"+code;
		        
		        // The code "l3100" comes from MCC 310 with MNC 0. In that case, an operator name
		        // longer than four characters that starts with "veri" in any case selects the
		        // drawable "veri".
		        if (logo.equals("l3100")&(Tel0.getNetworkOperatorName().length()>4)) {
		    		if(Tel0.getNetworkOperatorName().toLowerCase().substring(0,4).equals("veri")){
		    			logo="veri";
		    		}
		    	}
				
			
	        
	        
				int resLogo = 0;
				
				int flogo=Integer.valueOf(pnomec);
				
				if(!roaming |(setforceroaming==1)) { 
					
						switch (flogo){
							case 1 : resLogo=context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logo, null, null);break;
							case 2 : resLogo=context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + news2, null, null);break;
							case 3 : resLogo=context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + nfunnyops, null, null);break;
							case 4 : resLogo=context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + nsim, null, null);break;
						}
				
				}else{
					
						// While roaming, only mode 2 (the network name) is kept; modes 3 and 4 and
						// any other value use the MCC/MNC code. When not roaming, a mode outside
						// 1–4 leaves resLogo at 0.
						switch (flogo){
							case 1 : resLogo=context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logo, null, null);break;
							case 2 : resLogo=context.getResources().getIdentifier("com.drarevik.phono:drawable/l" + news2, null, null);break;
							default : resLogo=context.getResources().getIdentifier("com.drarevik.phono:drawable/" + logo, null, null);break;
						}
		
				}
				
				
	  // no number stored in the preferences: fall back to the SIM line number
	  if (numop=="null") {
		  // A null line number leaves an empty number field; otherwise the SIM's line number is
		  // shown.
		  if ( (sinformation == null) | sinformation=="" ){if(numop=="null") numop="";} else {numop=sinformation;}
	  }
			  
	  String nazione;
	  // An empty operator name shows "NO LINE" with the country "na"; otherwise the network's
	  // country ISO code is shown in upper case.
	  if(operator.length()>0){
			    nazione = Tel0.getNetworkCountryIso().toUpperCase();
    	 } else { //operator empty
  	  			operator="NO LINE";
  	  			updateViews.setTextColor(R.id.widget_textview,Color.GREEN);
  	  			nazione="na";
    	}
	  if(operator.length()>5){
			String shownName = operator.substring(0, 5)+".";
	  }
	  // A capit value below 2 keeps the operator name's case; 2 or more upper-cases it.
	  String shownName = capitLevel < 2 ? operator : operator.toUpperCase();
    	
    	RemoteViews views = new RemoteViews(context.getPackageName(), mlayoutID);	
 
	   Intent intent2;
	  
	   int textColour;

   	   // Only style 6 on API levels above Gingerbread colours the frame, calling
   	   // setBackgroundColor through setInt with the theme's ARGB values.
   	   if ((mstile4==6) & (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD)){
		   views.setInt( R.id.frame, "setBackgroundColor", Color.argb(xkalpha, xkred, xkgreen, xkblue));
   			}
	   
	   
   	NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
   	// Only the mobile network state drives the data icon. Wi-Fi connectivity, or no mobile
   	// network at all, shows as off.
   	if (mobile != null && mobile.getState()==NetworkInfo.State.CONNECTED){
         				views.setImageViewResource(R.id.conn3g, R.drawable.xgon);
                  	}else{
                  		views.setImageViewResource(R.id.conn3g, R.drawable.xgoff);
                       			}
     

   	   // parseColor throws IllegalArgumentException on a malformed colour preference. The custom
   	   // name in funnyop replaces the operator name only when not roaming and the custom name is
   	   // non-empty.
   	   if (roaming) {views.setTextColor(R.id.widget_textview, Color.parseColor(rcolori));  
	   	   } else {
	   		   views.setTextColor(R.id.widget_textview, Color.parseColor(colori));
	   		if ( (funnyop=="null") | (funnyop.length()==0)){	   		    }else{
	   		   shownName=funnyop;
	   			   }
	   	   } 	   
	   	   
   	   if(resLogo>0)views.setImageViewResource(R.id.operatorlogo, resLogo);
	 
	   

	   views.setTextViewText(R.id.memoriarimanenteper,twoPlaces.format(nlIntTot5)+"%"); 
	   views.setTextViewText(R.id.memoriarimanentepersd,twoPlaces.format(neIntTot5)+"%"); 
	   
	   views.setTextViewText(R.id.numero, "" + numop);
	   // lineType is whatever the last signal callback stored; before any callback it is null, and
	   // the concatenation shows "null".
	   views.setTextViewText(R.id.tipolinea, "" + lineType);
	   views.setTextViewText(R.id.widget_textview, "" + shownName);
	   views.setTextViewText(R.id.nazione, nazione+"-");
	   views.setTextViewText(R.id.tiporete, tiporete+" ");
	   views.setTextViewText(R.id.nomelinea, simName);
	

	   textColour=Color.parseColor(textcolor);

	   views.setTextColor(R.id.memoriarimanenteper, textColour);     
	   views.setTextColor(R.id.memoriarimanentepersd, textColour);     
	   views.setTextColor(R.id.numero, textColour); 
	   views.setTextColor(R.id.nazione, textColour);
	   views.setTextColor(R.id.tiporete, textColour);
	   views.setTextColor(R.id.tipolinea, textColour);
	   views.setTextColor(R.id.db, textColour);
	   views.setTextColor(R.id.forzaper, textColour);
	   views.setTextColor(R.id.nomelinea, textColour);	
	   
	   intent2 = new Intent(context, phono.class);
	   
	   intent2.putExtra("appwid2",appId2 );
	  PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, 0);
	   intent2.setAction(ACTION_WIDGET_CONFIGURE);

	   views.setOnClickPendingIntent(R.id.LinearLayout01, pendingIntent);  
	   views.setOnClickPendingIntent(R.id.LinearLayout02, pendingIntent);
	  
	  // API 5 and above opens SysConf from the memory area, and API 4 and below opens phono; the
	  // two branches cover every API level.
	  if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.ECLAIR){
		  PendingIntent pendingIntent0 = PendingIntent.getActivity(context, 1, new Intent(context, SysConf.class), 0);
		  intent2.putExtra("1",appId);
		  views.setOnClickPendingIntent(R.id.LinearLayoutMem, pendingIntent0);  
	  }else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.DONUT){
		  PendingIntent pendingIntent0 = PendingIntent.getActivity(context, 1, new Intent(context, phono.class), 0);
		  intent2.putExtra("1",appId);
		  views.setOnClickPendingIntent(R.id.LinearLayoutMem, pendingIntent0);  
	  }
	   
	  
	// A separate RemoteViews, so each partial update carries only the signal views set by the
	// listener.
	RemoteViews xremoteViews = new RemoteViews(context.getPackageName(), mlayoutID);
	ComponentName xwatchWidget = new ComponentName(context, PhonoResizable.class);
	        
	        	            		        
	 // Same source order as the listener in onStart. It also writes the percentage to forzaper and
	 // fills the progress bar for EVDO and CDMA.
	 PhoneStateListener updateListener = new PhoneStateListener() {
	     	@Override
		        public void onSignalStrengthsChanged(android.telephony.SignalStrength signalStrength){
	     		 
				     // Only on LTE is RSRQ refreshed; on other types xrsrq keeps its last value,
				     // but the LTE test below fails on the type anyway.
				     if (ntiporete==TelephonyManager.NETWORK_TYPE_LTE){
					     xrsrq = phono.lteToken(signalStrength, 8);
				     }
				     
				     if ((ntiporete == TelephonyManager.NETWORK_TYPE_LTE)&(xrsrq !=99) ){
				     	 
				     	 int rsrp = phono.lteToken(signalStrength, 9);		
				     	 int asu = rsrp + 140;
					     // On the 0–70 ASU scale, -140 dBm gives 0% and -70 dBm gives 100%.
					     // Readings outside that range give values below 0 or above 100.
					     double f =(float) asu/70.0*100.00;
					     lineType= "LTE";
					     xremoteViews.setTextViewText(R.id.tipolinea, asu + " ASU");
					     xremoteViews.setTextViewText(R.id.db, rsrp + "dBm");
				         xremoteViews.setTextViewText(R.id.forzaper, (int)f+"%");	
					     xremoteViews.setProgressBar(R.id.signalLevel, 100, (int)f, false);
	
				     }else{
			    	 signalStrengthCdmadBm = signalStrength.getCdmaDbm();
					 signalStrengthCdmaEcio = signalStrength.getCdmaEcio();
					 signalStrengthEvdodBm = signalStrength.getEvdoDbm();
					 signalStrengthEvdoEcio = signalStrength.getEvdoEcio();
					 signalStrengthSnr = signalStrength.getEvdoSnr();
					 signalStrengthBitErrorRate = signalStrength.getGsmBitErrorRate();
					 signalStrengthAsu = signalStrength.getGsmSignalStrength();
						signalStrengthdBm = -113 + 2 * signalStrengthAsu; 
					 signalStrengthIsGsm = signalStrength.isGsm();
						if (signalStrength.isGsm() & (signalStrengthAsu!=99)) {
							lineType="GSM";
						int gsmSignalStrength = signalStrengthAsu;
						double perc = (float)gsmSignalStrength/31.0*100.00;
						xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
				   		xremoteViews.setTextViewText(R.id.db, signalStrengthdBm + "dBm");
				   		xremoteViews.setTextViewText(R.id.forzaper, (int)perc+"%");
				   		xremoteViews.setProgressBar(R.id.signalLevel, 100, (int)perc, false);
						}else{
						if (signalStrength.getEvdoDbm() < 0) {
							lineType="EVDO";
				   			int value = signalStrength.getEvdoDbm() + 113;
				   			int converted = Math.round((float)value / 2);
				   			signalStrengthAsu=converted;
				   			// ASU out of 31. For example, 12 ASU gives 38.7, shown as 38%.
				   			double perc = (float)converted/31.0*100.00;
				   			xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
				   			xremoteViews.setTextViewText(R.id.db, signalStrengthEvdodBm + "dBm");
				   			xremoteViews.setTextViewText(R.id.forzaper, (int)perc+"%");
				   			xremoteViews.setProgressBar(R.id.signalLevel, 100, (int)perc, false);										
							}else{
								if (signalStrength.getCdmaDbm() < 0) {
									lineType="CDMA";
						   			int value = signalStrength.getCdmaDbm() + 113;
						   			int converted = Math.round((float)value / 2);
						   			signalStrengthAsu=converted;
						   			double perc = (float)converted/31.0*100.00;
						   			xremoteViews.setTextViewText(R.id.tipolinea, signalStrengthAsu + " ASU");
						   			xremoteViews.setTextViewText(R.id.db, signalStrengthCdmadBm + "dBm");
						   			xremoteViews.setTextViewText(R.id.forzaper, (int)perc+"%");
						   			xremoteViews.setProgressBar(R.id.signalLevel, 100, (int)perc, false);										
								}
							}
						}	

				}				     
				// Merges only the views set above into every instance of this provider, leaving
				// the rest of the layout from the full update in place.
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(xwatchWidget), xremoteViews);	
			
	     	}	            
     };
	
     Tel0.listen(updateListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
     // The previous update's listener stops; this one goes on refreshing the signal.
     if (phoneStateListener != null) Tel0.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
     // Kept in a static field so that a later onUpdate, running on another provider object, can
     // still reach it and stop it.
     phoneStateListener = updateListener;
     
     // A full update by component name reaches every placed instance of this provider.
     appWidgetManager.updateAppWidget(thisWidget, views);
	     
}

	

/**
 * Same measurement as getAvailableInternalMemorySize, returned as a boxed Long for the percentage
 * code in onUpdate.
 */
public Long getIntFreeM() {

	        // Measures the data partition, as getAvailableInternalMemorySize does.
	        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath()); 
	        return (long) stat.getAvailableBlocks()*(long)  stat.getBlockSize();
}

/**
 * Any failure while reading external storage is reported as 0 bytes rather than ERROR.
 */
public Long getExtFreeM() {

	  try{

		        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()); 
		        return (long) stat.getAvailableBlocks()*(long)  stat.getBlockSize();
		    	  
		    	  
		  }catch(Exception e) {
		    	  
		    	  e.printStackTrace();
		    	  return (long) 0;
		  }    
	  }

public Long getExtTotM() {

	 try{
		       StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()); 
		       return (long) stat.getBlockCount()*(long)  stat.getBlockSize();
		    	   
		    	   
		 } catch(Exception e) {
		    	   
		    	   e.printStackTrace();
		    	   return (long) 0;
		 }    
}

public Long getIntTotM() {

		        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath()); 
		        return (long) stat.getBlockCount()*(long)  stat.getBlockSize();
}

		  	  
    		  		/**
    		  		 * Turns a name into a drawable key. It removes spaces, "-", "*" and "@", turns
    		  		 * "." and "&" into "_", keeps at most four characters and lower-cases the
    		  		 * result. For example, "Alpha Net" gives "alph", "A.B" gives "a_b", and "AB"
    		  		 * stays "ab".
    		  		 */
    		  		public String preparanome(String operator){
	    			
	    			String newname=operator.replace(" ", "");
	    			newname=newname.replace(".", "_");
	    			newname=newname.replace("&", "_");
	    			newname=newname.replace("-", "");
	    			newname=newname.replace("*", "");
	    			newname=newname.replace("@", "");
	    				
	    				// Names of three or more characters are cut to their first four characters
	    				// (a three-character name stays whole); shorter names pass unchanged.
	    				if((newname.length()>3)|(newname.length()==3)){
	    					
	    					if(newname.length()>3){newname=newname.substring(0, 4);}else{newname=newname.substring(0, 3);}
	    				}
	    				
	    				
	    				newname=newname.toLowerCase();
	    			
	    				return newname;
	    			
	    		}

    		  		
   
}
