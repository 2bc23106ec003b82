/*
 * An Android activity that gathers telephony, device, storage, memory, battery and signal details
 * into one screen, chooses an operator logo drawable, and lets the user share those details by SMS
 * or mail from the options menu. onCreate stores missing preference defaults, refreshes the four
 * home-screen widget types, and applies the theme before setContentView. It then reads the
 * operator and builds drawable names either as "l" + MCC + MNC or as "l" + a short stem made by
 * preparanome, picking one by the saved naming method and the roaming state. A PhoneStateListener,
 * registered in onCreate and onResume and removed in onPause, onStop and onDestroy, turns each
 * SignalStrength into a percentage bar and label. The "pmnc" preference is reset to "null" at
 * creation and in the pause, stop and destroy callbacks.
 */
package com.drarevik.phono;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;

@SuppressLint("NewApi") public class phono extends Activity {

	/**
	 * Preference values read in onCreate; each is stored with a default on first run when its key
	 * is missing.
	 */
	private String nomebar;
	private String honeynomebar;
	private String npriori;
	private String lsvisi;

	String orinphone;
	String funnyop;
	String listValue;
	private String mdicons;
	/**
	 * Network type code from getNetworkType, set late in onCreate; it indexes ttiporete and is
	 * compared with 31 and NETWORK_TYPE_LTE in the signal listener, which sees 0 until it is set.
	 */
	int ntiporete;
	String numbop;
	private String positionnomebar;
	protected TelephonyManager mTelephonyManager;
	private static final String APP_NAME = "Phono";
	int setforceroaming;
	int setwearnoti;

	static final int ERROR = -1;

	TelephonyManager tm;
	int stile = 0;
	int mstile = 0;
	int mstile4 = 0;
	int xrsrq;
	private String lineType;

	int sdk;

	/**
	 * Labels indexed by the network type code; the array has 32 entries, so only codes 0 to 31 can
	 * be shown.
	 */
	String[] ttiporete = { "NA", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
			"EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "iDen", "EVDO_B",
			"LTE", "EHRDP", "HSPA+", "NA", "NA", "NA", "NA", "NA", "NA", "NA",
			"NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", };

	/**
	 * Each naming-method button starts as a mini button; onCreate makes the one matching the saved
	 * "pnomec" value normal-sized.
	 */
	int fab_sizeDefault_a = FloatingActionButton.SIZE_MINI;
	int fab_sizeDefault_b = FloatingActionButton.SIZE_MINI;
	int fab_sizeDefault_c = FloatingActionButton.SIZE_MINI;
	int fab_sizeDefault_d = FloatingActionButton.SIZE_MINI;

	/**
	 * Positions in info_ids, so the listener can pass the bar and label view ids to the
	 * setSignalLevel methods.
	 */
	private static final int INFO_SIGNAL_LEVEL_INDEX = 0;
	private static final int INFO_SIGNAL_LEVEL_INFO_INDEX = 1;
	private static final int INFO_SIGNAL_NET_TYPE = 2;

	/**
	 * Percent thresholds for getSignalLevelString; a level must be strictly above a threshold to
	 * reach that band.
	 */
	private static final int WEAK_LEVEL = 0;
	private static final int MODERATE_LEVEL = 25;
	private static final int GOOD_LEVEL = 50;
	private static final int EXCELLENT_LEVEL = 75;

	/**
	 * Latest readings written by the signal listener for the non-LTE path; only signalStrengthAsu
	 * feeds the display.
	 */
	private int signalStrengthdBm = 0;
	private int signalStrengthAsu = 99;// 99 = unknown

	private int signalStrengthCdmadBm = 0;
	private int signalStrengthCdmaEcio = 0;
	private int signalStrengthEvdodBm = 0;
	private int signalStrengthEvdoEcio = 0;
	private int signalStrengthSnr = 0;
	private int signalStrengthBitErrorRate = 0;
	private int signalStrengthGsm = 0;

	private boolean signalStrengthIsGsm = false;
	private String mailadr = "";
	private String mailsub = "";

	/**
	 * View ids of the signal bar, the signal label and the network type text, in the order of the
	 * index constants above.
	 */
	private static final int[] info_ids = { R.id.signalLevel,R.id.signalLevelInfo,R.id.nettype };

	protected PhoneStateListener signalListener;

	/** Called when the activity is first created. */


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		sdk = android.os.Build.VERSION.SDK_INT;

		// Signal listening and the battery receiver start before the layout is set; both look
		// their views up on each callback. The sticky ACTION_BATTERY_CHANGED broadcast is
		// delivered as soon as the receiver is registered, and onDestroy unregisters it.
		startSignalLevelListener();
		registerReceiver(BattReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Each setting is read with the literal "null" as default, which marks a key that has
		// never been stored.
		String stileop = prefs.getString("stileop", "null");
		String mstileop = prefs.getString("mstileop", "null");
		String stile4 = prefs.getString("stile4", "null");
		final String theme = prefs.getString("theme", "1");
		// The old "pmnc" value is read here, before the reset below, so the check further down
		// sees what the last session left.
		String xpmnc = prefs.getString("pmnc", "null");
		final SharedPreferences.Editor prefs_ttw2 = prefs.edit();
		prefs_ttw2.putString("xroamact", "0");
		prefs_ttw2.commit();


		final SharedPreferences.Editor prefs_ttw = prefs.edit();
		prefs_ttw.putString("pmnc", "null");
		prefs_ttw.commit();


		// "pnomec" holds the logo naming method, 1 to 4; the first run stores "1".
		String pnomec = prefs.getString("pnomec", "null");
		if (pnomec == "null"){
			final SharedPreferences.Editor prefs_ttew = prefs.edit();
			prefs_ttew.putString("pnomec", "1");
			prefs_ttew.commit();
			pnomec = "1";
		}

		String forceroaming = prefs.getString("forceroaming", "null");
		// Defaults to "2", which leaves the logo choice limited while roaming; "1" forces it. The
		// value must parse as an int.
		if (forceroaming == "null"){
			final SharedPreferences.Editor prefs_ttew2 = prefs.edit();
			prefs_ttew2.putString("forceroaming", "2");
			prefs_ttew2.commit();
			forceroaming = "2";
		}	
		// Integer.valueOf throws NumberFormatException if the stored value is not an integer,
		// which would stop onCreate.
		setforceroaming = Integer.valueOf(forceroaming);

		String wearnoti = prefs.getString("wearnoti", "null");
		if (wearnoti == "null"){
			final SharedPreferences.Editor prefs_ttew2 = prefs.edit();
			prefs_ttew2.putString("wearnoti", "2");
			prefs_ttew2.commit();
			wearnoti = "2";
		}	
		setwearnoti = Integer.valueOf(wearnoti);

		prefs.getString("textcolor", "#FFFFFF");


		// Style defaults for the widgets: "11" for stileop and "1" for the other two, parsed to
		// ints just after.
		if (stileop == "null") {
			final SharedPreferences.Editor prefs_tt = prefs.edit();
			prefs_tt.putString("stileop", "11");
			prefs_tt.commit();
			stileop = "11";
		}
		if (mstileop == "null") {
			final SharedPreferences.Editor prefs_tt = prefs.edit();
			prefs_tt.putString("mstileop", "1");
			prefs_tt.commit();
			mstileop = "1";
		}
		if (stile4 == "null") {
			final SharedPreferences.Editor prefs_tt = prefs.edit();
			prefs_tt.putString("stile4", "1");
			prefs_tt.commit();
			stile4 = "1";
		}

		stile = Integer.valueOf(stileop);
		mstile = Integer.valueOf(mstileop);
		mstile4 = Integer.valueOf(stile4);
		// A missing "notifiche" key yields "No List value"; this is how the first run is
		// recognised further down.
		listValue = prefs.getString("notifiche", "No List value");
		prefs.getString("funnyop", "null");


		// On first run the bar name setting and a white text colour are stored together.
		nomebar = prefs.getString("nomebar", "null");
		if (nomebar == "null"){
			final SharedPreferences.Editor prefstemp = prefs.edit();
			prefstemp.putString("nomebar", "1");
			prefstemp.commit();
			nomebar = "1";

			final SharedPreferences.Editor prefstempz = prefs.edit();
			prefstempz.putString("textcolor", "#FFFFFF");
			prefstempz.commit();

		}

		// "mdicons" equal to "2" selects the "w" variant of a logo when that drawable exists.
		mdicons = prefs.getString("mdicons", "null");
		if (mdicons == "null"){
			mdicons = "1";
			final SharedPreferences.Editor mdicons_ttw = prefs.edit();
			mdicons_ttw.putString("mdicons", "1");
			mdicons_ttw.commit();
		}


		honeynomebar = prefs.getString("honeynomebar", "null");
		if (honeynomebar == "null"){
			final SharedPreferences.Editor honestemp = prefs.edit();
			honestemp.putString("honeynomebar", "1");
			honestemp.commit();
			honeynomebar = "1";
		}


		npriori = prefs.getString("npriori", "null");
		if (npriori == "null"){
			final SharedPreferences.Editor npriori_ttw = prefs.edit();
			npriori_ttw.putString("npriori", "0");
			npriori_ttw.commit();
			npriori = "0";
		}


		lsvisi = prefs.getString("lsvisi", "null");
		if (lsvisi == "null"){
			final SharedPreferences.Editor lsvisi_ttw = prefs.edit();
			lsvisi_ttw.putString("lsvisi", "1");
			lsvisi_ttw.commit();
			lsvisi = "1";
		}


		positionnomebar = prefs.getString("positionnomebar", "null");
		if (positionnomebar == "null"){
			final SharedPreferences.Editor positionnomebar_ttw = prefs.edit();
			positionnomebar_ttw.putString("positionnomebar", "1");
			positionnomebar_ttw.commit();
			positionnomebar = "1";
		}


		// A number the user typed in the settings; "null" when unset. It stands in for the SIM
		// line number where that is missing or short.
		numbop = prefs.getString("numbop", "null");


		// First run only: "notifiche" is stored as "2" and the tips dialog shown, so later
		// launches skip it.
		if (listValue == "No List value") {

			final SharedPreferences.Editor prefs_ttww = prefs.edit();
			prefs_ttww.putString("notifiche", "2");
			prefs_ttww.commit();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Phono TIPS");

			alert.setIcon(R.drawable.icon);

			alert.setMessage(getString(R.string.start));

			alert.setPositiveButton("ok", null);
			alert.show();

		}


		// The four widget types are refreshed before the layout is inflated; these calls use no
		// views of this activity.
		aggiornaw();
		aggiornaw1();

		aggiornaw2();

		aggiornaw3();



		// The theme must be applied before setContentView to take effect; "1" is dark, "2" light,
		// and any other number keeps the manifest theme.
		switch (Integer.valueOf(theme)) {
		case 1:
			setTheme(R.style.MyTheme);
			break;
		case 2:
			setTheme(R.style.MyThemeLight);
			break;

		default:
			break;
		}

		setContentView(R.layout.activity_nome_main);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String networkType;
		int mcc;
		int mnc;
		boolean airplaneMode = false;

		// In airplane mode the operator code is not read and MCC and MNC are both 0.
		ContentResolver cr = getApplicationContext().getContentResolver();
		if (Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) == 1)
		{
			airplaneMode = true;

		}

		if (airplaneMode ==false){
			try {


				// The operator code is MCC followed by MNC digits. "22201" gives mcc 222 and mnc
				// 1, since parseInt drops the leading zero, so the drawable name becomes "l2221".
				// A short or empty code throws and falls back to 0 and 0, giving "l00".
				networkType = telephonyManager.getNetworkOperator();

				mcc = Integer.parseInt(networkType.substring(0,3));
				mnc = Integer.parseInt(networkType.substring(3));
			}
			catch (Exception e){

				mcc = 0;
				mnc = 0;
			}
		}
		else
		{

			mcc = 0;
			mnc = 0;
		}



		String mccmncname = "l" + String.valueOf(mcc) + String.valueOf(mnc);

		// getIdentifier returns 0 when no drawable has that name, which leaves the button icon
		// empty.
		int resID = getResources().getIdentifier("com.drarevik.phono:drawable/" + mccmncname, null, null);


		// Enlarges the button of the saved naming method; a value outside 1 to 4 enlarges none.
		switch (Integer.valueOf(pnomec)) {
		case 1:
			fab_sizeDefault_a = FloatingActionButton.SIZE_NORMAL;
			break;
		case 2:
			fab_sizeDefault_b = FloatingActionButton.SIZE_NORMAL;
			break;

		case 3:
			fab_sizeDefault_c = FloatingActionButton.SIZE_NORMAL;
			break;
		case 4:
			fab_sizeDefault_d = FloatingActionButton.SIZE_NORMAL;
			break;

		default:
			break;
		}

		// Stems for methods 2, 3 and 4: network operator name, custom name from settings, and SIM
		// operator name, each shortened by preparanome. The button previews below use these.
		String savedFunnyop =  prefs.getString("funnyop", "null");
		String fab_nsimop = telephonyManager.getSimOperatorName();
		final String fab_xnomeop = telephonyManager.getNetworkOperatorName();
		final String fab_xfunnyop = savedFunnyop.replace(" ", "");

		String fabNetworkStem = preparanome(fab_xnomeop);
		String fabCustomStem = preparanome(fab_xfunnyop);
		String fabSimStem = preparanome(fab_nsimop);


		int resID1 = getResources().getIdentifier(
				"com.drarevik.phono:drawable/" + "l" + fabNetworkStem, null,
				null);
		int resID2 = getResources().getIdentifier(
				"com.drarevik.phono:drawable/" + "l" + fabCustomStem, null,
				null);
		int resID3 = getResources().getIdentifier(
				"com.drarevik.phono:drawable/" + "l" + fabSimStem, null,
				null);
		
		getResources().getIdentifier(
				"@color" + "/pink", null,
				null);


		final FloatingActionsMenu fabm = (FloatingActionsMenu) findViewById(R.id.right_labels);

		final FloatingActionButton fab_a =   (FloatingActionButton) findViewById(R.id.action_a);
		final FloatingActionButton fab_b =   (FloatingActionButton) findViewById(R.id.action_b);
		final FloatingActionButton fab_c =   (FloatingActionButton) findViewById(R.id.action_c);
		final FloatingActionButton fab_d =   (FloatingActionButton) findViewById(R.id.action_d);
		FloatingActionButton fab_e =   (FloatingActionButton) findViewById(R.id.action_e);

		fab_a.setSize(fab_sizeDefault_a);
		fab_b.setSize(fab_sizeDefault_b);
		fab_c.setSize(fab_sizeDefault_c);
		fab_d.setSize(fab_sizeDefault_d);


		final ImageView fab_logop =   (ImageView) findViewById(R.id.operatorlogo);

		// Each button shows the logo its method would pick. A click stores the method, resizes the
		// buttons so only that one is normal and sways the shown logo at once, without applying
		// the roaming rule used at start-up.
		fab_a.setIcon(resID);



		fab_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor prefs_ttew3 = prefs.edit();
				prefs_ttew3.putString("pnomec", "1");
				prefs_ttew3.commit();

				Snackbar.make(v, "Standard method set " , Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();

				fab_a.setSize(FloatingActionButton.SIZE_NORMAL);
				fab_b.setSize(FloatingActionButton.SIZE_MINI);
				fab_c.setSize(FloatingActionButton.SIZE_MINI);
				fab_d.setSize(FloatingActionButton.SIZE_MINI);
				fab_logop.setImageResource(resID);
				fabm.collapse();
			}
		});

		fab_b.setIcon(resID1);
		fab_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor prefs_ttew4 = prefs.edit();
				prefs_ttew4.putString("pnomec", "2");
				prefs_ttew4.commit();



				Snackbar.make(v, "Operator name method set " + fab_xnomeop, Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
				fab_a.setSize(FloatingActionButton.SIZE_MINI);
				fab_b.setSize(FloatingActionButton.SIZE_NORMAL);
				fab_c.setSize(FloatingActionButton.SIZE_MINI);
				fab_d.setSize(FloatingActionButton.SIZE_MINI);
				fab_logop.setImageResource(resID1);
				
				fabm.collapse();

			}
		});

		fab_c.setIcon(resID2);


		fab_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor prefs_ttew5 = prefs.edit();
				prefs_ttew5.putString("pnomec", "3");
				prefs_ttew5.commit();

				Snackbar.make(v, "Custom operator name method set " + fab_xfunnyop, Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
				fab_a.setSize(FloatingActionButton.SIZE_MINI);
				fab_b.setSize(FloatingActionButton.SIZE_MINI);
				fab_c.setSize(FloatingActionButton.SIZE_NORMAL);
				fab_d.setSize(FloatingActionButton.SIZE_MINI);
			
				fab_logop.setImageResource(resID2);

				fabm.collapse();

			}
		});

		fab_d.setIcon(resID3);
		fab_d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor prefs_ttew6 = prefs.edit();
				prefs_ttew6.putString("pnomec", "4");
				prefs_ttew6.commit();

				Snackbar.make(v, "Line name method set " + fab_nsimop, Snackbar.LENGTH_LONG)
				.setAction("Action", null).show();
				fab_a.setSize(FloatingActionButton.SIZE_MINI);
				fab_b.setSize(FloatingActionButton.SIZE_MINI);
				fab_c.setSize(FloatingActionButton.SIZE_MINI);
				fab_d.setSize(FloatingActionButton.SIZE_NORMAL);
			
			
				fab_logop.setImageResource(resID3);

				fabm.collapse();

			}
		});

		// The fifth button only opens the settings screen and closes the menu.
		fab_e.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(phono.this, PhonoMyPreferenceActivity.class);
				startActivity(i);
				fabm.collapse();
				
			}
		});

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		TelephonyManager Tel;

		String apn = "";

		String name = "";

		Tel = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);


		// The preferred APN is only queried below Android 4.2; newer releases show a fixed note
		// instead. The projection holds one string "name,apn", and the code reads columns 0 and 1
		// of the first row.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Cursor apnlist = getContentResolver().query(

					Uri.parse("content://telephony/carriers/preferapn"),

					new String[] { "name,apn" }, "current=1", null, null);

			if (apnlist != null) {

				try {

					if (apnlist.moveToFirst()) {

						name = apnlist.getString(0);

						apn = apnlist.getString(1);

					}

				} finally {

					apnlist.close();

				}

			}
		} else
			{

			name = "NA in this Android release";

		}
		// The line number can be null; the display logic below then falls back to the saved number
		// or " NA ".
		String nrphone = Tel.getLine1Number();
		orinphone = nrphone;
		String provider = Tel.getNetworkOperatorName();
		String nation = Tel.getNetworkCountryIso();
		String imei = Tel.getDeviceId();
		String nsim = Tel.getSimOperatorName();
		 
		Boolean isRoaming = Tel.isNetworkRoaming();

		String nomeop = Tel.getNetworkOperatorName();
		final String xnomeop = nomeop;
		final String funnyop = savedFunnyop.replace(" ", "");
		String networkStem = xnomeop;

		String customStem = funnyop;
		String simStem = nsim;

		networkStem = preparanome(networkStem);
		customStem = preparanome(customStem);
		simStem = preparanome(simStem);

		// MCC and MNC are read again with the same airplane-mode and parse rules, overwriting the
		// earlier values.
		ContentResolver cr2 = getApplicationContext().getContentResolver();

		if (Settings.System.getInt(cr2, Settings.System.AIRPLANE_MODE_ON, 0) == 0)
		{
			try {
				networkType = Tel.getNetworkOperator();

				mcc = Integer.parseInt(networkType.substring(0,3));
				mnc = Integer.parseInt(networkType.substring(3));

			} catch (Exception e) {

				mcc = 0;

				mnc = 0;

			}

		}
		else {
			mcc = 0;
			mnc = 0;
		}




		// Method 1 logo name, for example "l2221" for MCC 222 and MNC 1.
		String logoName =   "l" + String.valueOf(mcc) + String.valueOf(mnc);

		// When the "pmnc" read before the reset was "null", the current MCC and MNC digits are
		// stored as the new value.
		if (xpmnc.equals("null")){
			SharedPreferences.Editor prefs_tt5 = prefs.edit();
			xpmnc = String.valueOf(mcc) + String.valueOf(mnc);
			prefs_tt5.putString("pmnc",  xpmnc);
			prefs_tt5.commit();
			xpmnc = String.valueOf(mcc) + String.valueOf(mnc);

		}

		// For code "l3100" with an operator name longer than four characters starting with "veri"
		// in any case, the drawable "veri" is used, without the "l" prefix.
		if (logoName.equals("l3100")  &  Tel.getNetworkOperatorName().length() > 4 ) {
			if (Tel.getNetworkOperatorName().toLowerCase().substring(0, 4)
					.equals("veri"))
				logoName = "veri";
		}


		int logoId;
		// id of the "w" variant of the chosen logo
		int logoWId;

		// When not roaming, or when forceroaming is "1", all four naming methods apply. When
		// roaming without force, only methods 1 and 2 are used, and any other choice falls back to
		// the MCC/MNC logo.
		if  (!isRoaming  | setforceroaming == 1 )
		{
			// Each method builds a base name and its "w" variant; ids stay 0 when the drawable is
			// missing. An unknown method leaves both at 0, so no logo is set.
			switch (Integer.valueOf(pnomec)) {
			case 1:
				logoId = getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName, null, null);
				logoWId = getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName + "w", null, null);
				fab_sizeDefault_a = FloatingActionButton.SIZE_NORMAL;
				break;
			case 2:
				logoId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + networkStem, null, null);
				logoWId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + networkStem + "w", null, null);
				fab_sizeDefault_b = FloatingActionButton.SIZE_NORMAL;
				break;

			case 3:
				logoId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + customStem, null, null);
				logoWId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + customStem + "w", null, null);
				fab_sizeDefault_c = FloatingActionButton.SIZE_NORMAL;
				break;
			case 4:
				logoId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + simStem, null, null);
				logoWId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + simStem + "w", null, null);
				fab_sizeDefault_d = FloatingActionButton.SIZE_NORMAL;
				break;

			default:
				logoId = 0;
				logoWId = 0;
				break;
			}
		}
		else {
			// While roaming without force, method 2 still uses the network name stem; methods 1,
			// 3, 4 and any other value use the MCC and MNC name.
			switch (Integer.valueOf(pnomec)) {
			case 1:
				logoId = getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName, null, null);
				logoWId = getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName + "w", null, null);
				break;
			case 2:
				logoId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + networkStem, null, null);
				logoWId = getResources().getIdentifier("com.drarevik.phono:drawable/" + "l" + networkStem + "w", null, null);
				break;

			default:
				logoId = getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName, null, null);
				logoWId = getResources().getIdentifier("com.drarevik.phono:drawable/" + logoName + "w", null, null);
				break;
			}
		}


		boolean useWLogo = logoWId > 0 & mdicons.equals("2");

		// Methods 3 and 4 show a warning dialog whenever the phone is not roaming.
		if (Integer.valueOf(pnomec) > 2 & !isRoaming) {
			AlertDialog.Builder warn = new AlertDialog.Builder(this);
			warn.setTitle("Phono warning");
			warn.setIcon(R.drawable.warning);
			warn.setMessage(getString(R.string.mwarn));
			warn.setPositiveButton("ok", null);
			warn.show();
		}

		Tel.getSimSerialNumber();
		// Stored in the field so the signal listener can tell LTE from other networks.
		ntiporete = Tel.getNetworkType();
		Tel.getDeviceSoftwareVersion();


		String shownNumber = nrphone;
		String shownProvider = provider;

		TextView nrphonex = (TextView) findViewById(R.id.nrphonex);
		TextView xprovider = (TextView) findViewById(R.id.provider);
		TextView xroaming = (TextView) findViewById(R.id.roamingstatus);
		TextView nationx = (TextView) findViewById(R.id.nation);
		TextView xnettype = (TextView) findViewById(R.id.nettype);

		TextView xapn = (TextView) findViewById(R.id.apn);
		TextView ximei = (TextView) findViewById(R.id.imei);
		TextView xdevmod = (TextView) findViewById(R.id.devmod);
		TextView xsysid = (TextView) findViewById(R.id.sysid);
		TextView xbuild = (TextView) findViewById(R.id.build);
		TextView xbrand = (TextView) findViewById(R.id.brand);
		TextView xmodaa = (TextView) findViewById(R.id.moda);

		String device = android.os.Build.DEVICE;
		String model = android.os.Build.MODEL;

		String brand = android.os.Build.BRAND;
		String release = android.os.Build.VERSION.RELEASE;

		String buildId = android.os.Build.ID;
		String incremental = android.os.Build.VERSION.INCREMENTAL;

		// A saved number of three or more characters other than "null" replaces the system number.
		// Otherwise the system number is kept, or " NA " is shown when it is null.
		boolean check = false;
		if (numbop.length() < 3 ) check = true;
		check = check | numbop == "null";
		if (check) {

			if (shownNumber == null) {
				if (numbop != "null" & numbop.length() > 3 & numbop != "null")	{	

					shownNumber = numbop;
				} else shownNumber = " NA ";
			}

		}
		else shownNumber = numbop;


		// An empty operator name means no network: a fixed text replaces the operator and the
		// number is blanked.
		if (shownProvider.length() < 1) {
			shownProvider = getString(R.string.nlfly);

			shownNumber = "";

		}

		String estado = getString(R.string.mdoff);
		// getNetworkInfo(TYPE_MOBILE) is null on a device without mobile data, which shows data
		// off.
		NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo(TYPE_MOBILE) is null on a device without mobile data, which shows data off.
		if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) estado = getString(R.string.mdon);

		String rstatus = getString(R.string.roamingoff);

		if (isRoaming) rstatus = getString(R.string.roamingon);
		// Uptime counts only awake time, elapsedRealtime also counts deep sleep. The percentage
		// rounds to the nearest whole: 3,600,000 awake of 7,200,000 ms gives (500 + 5) / 10 = 50.
		long elapsedTimeMillis = SystemClock.uptimeMillis();
		long totalTimeMillis = SystemClock.elapsedRealtime();
		if (elapsedTimeMillis == 0) { elapsedTimeMillis =1; }
		long awakePercent = (1000 * elapsedTimeMillis / totalTimeMillis + 5) / 10;
		String elapsedTimeMillisf = formatTime(elapsedTimeMillis);
		String totalTimeMillisf = formatTime(totalTimeMillis);       

		// Registers a one-shot receiver that fills the battery percent once.
		monitorBatteryState();

		TextView xusetime = (TextView) findViewById(R.id.usetime);
		TextView xusetimea = (TextView) findViewById(R.id.usetimeact);
		TextView xbatteryout = (TextView) findViewById(R.id.battery);
		TextView xintotal = (TextView) findViewById(R.id.internalt);
		TextView xinuse = (TextView) findViewById(R.id.internalu);
		TextView xinfree = (TextView) findViewById(R.id.internalf);
		TextView xsdtotal = (TextView) findViewById(R.id.sd);	
		TextView xsduse = (TextView) findViewById(R.id.sdu);	
		TextView xsdfree = (TextView) findViewById(R.id.sdf);	

		TextView xavram = (TextView) findViewById(R.id.avram);
		TextView xlowmem = (TextView) findViewById(R.id.lowmem);
		TextView xthmem = (TextView) findViewById(R.id.thmem);

		final ImageView fab_logol =   (ImageView) findViewById(R.id.operatorlogo);

		// With no matching drawable the logo view keeps the image from the layout.
		if (logoId > 0) {
			fab_logol.setImageResource(logoId);
			
		}

		TextView nomepf = (TextView) findViewById(R.id.nomelinea);
		TextView nomepdesc = (TextView) findViewById(R.id.descnomelinea);

		if (nsim.length()  > 0)
		{
			nomepf.setVisibility(View.VISIBLE);
			nomepdesc.setVisibility(View.VISIBLE);
		}
		else 
		{
			nomepf.setVisibility(View.VISIBLE);
			nomepdesc.setVisibility(View.VISIBLE);
		}

		nrphonex.setText(" " + shownNumber);
		// A custom operator name from settings is appended in brackets after the network name.
		if  (savedFunnyop != "null"  && savedFunnyop.length()  > 0 )
		{		
			xprovider.setText(" " + shownProvider + " [" + savedFunnyop + "]");
			xroaming.setText(" " + rstatus);
		}
		else
		{
			xprovider.setText(" " + shownProvider + " " + rstatus + " " + getString(R.string.operator));
			xprovider.setText(" " + shownProvider);
			xroaming.setText(" " + rstatus);

		}



		///////////////////////// PACK egg ////////////////////

		final EditText mccinput = new EditText(this);

		// A dialog opened by tapping the country line: the typed code is prefixed with "l" and
		// shown as the logo when such a drawable exists. The toast repeats the code and the
		// resource id, which is 0 when none matches.
		final AlertDialog eggDialog = new AlertDialog.Builder( this).create();  
		final String eggTitle = getString(R.string.egg_title);
		final String eggMessage = getString(R.string.egg_message);

		eggDialog.setTitle(eggTitle);		
		eggDialog.setView(mccinput);
		eggDialog.setMessage(eggMessage);


		// Set the Ok button: shows the logo typed by the user

		eggDialog.setButton("Ok", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int which) { 

				String typedCode =  mccinput.getText().toString().trim();


				String typedLogo = "l" + typedCode;

				int resID = getResources().getIdentifier("com.drarevik.phono:drawable/" + typedLogo, null, null);
				
				
				if (resID > 0) {
					final ImageView fab_logolq =   (ImageView) findViewById(R.id.operatorlogo);
					fab_logolq.setImageResource(resID);
				}

		        Toast.makeText(getApplicationContext(), typedCode + "*" + resID +"*" , Toast.LENGTH_SHORT).show();

			} 
		});

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eggDialog.show();
			}
		};


		findViewById(R.id.nation)
		.setOnClickListener(listener);



		// producing the proper format
		NumberFormat formatterf = new DecimalFormat("########.00");  
		// Internal storage in bytes; used is total minus free. With 16 GB total and 4 GB free,
		// used shows 75.00% and free 25.00%.
		long availableb = getIntFreeM();

		String availableq = Formatter.formatFileSize(getApplicationContext(),getIntFreeM());
		long totalb = getIntTotM();
		String totalix = Formatter.formatFileSize(getApplicationContext(),getIntTotM());


		long usedi = totalb - availableb;             
		String usedf = Formatter.formatFileSize(getApplicationContext(), usedi);



		Double percentage =  Double.valueOf(usedi) /  Double.valueOf(totalb) * 100;
		Double percfree =  Double.valueOf(availableb) /  Double.valueOf(totalb) * 100;

		// External storage: free is -1 when reading fails and total is 0, so the percentages
		// become NaN or infinity; those are only shown when free is not -1.
		long availabler = getExtFreeM();
		String availablem = Formatter.formatFileSize(getApplicationContext(),getExtFreeM());
		long totalm = getExtTotM();
		String totalfm = Formatter.formatFileSize(getApplicationContext(), getExtTotM());
		long usedsm = totalm - availabler;
		String usem = Formatter.formatFileSize(getApplicationContext(), usedsm);
		Double percsdusedsd = Double.valueOf(usedsm) / Double.valueOf(totalm) * 100;
		Double percsdfree = Double.valueOf(availabler) / Double.valueOf(totalm) * 100;


		// Free RAM and the low-memory threshold come from ActivityManager and are printed through
		// formatSize.
		ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long availMem = mi.availMem;
		String avramstring = formatSize(availMem);
		long threshold = mi.threshold;
		String tresstring = formatSize(threshold);

		nationx.setText(" " + nation + "      " + mcc + mnc);
		// The network type code picks its label; codes past the named ones show "NA".
		xnettype.setText(" " + ttiporete[ntiporete]);

		xapn.setText(" " + apn + "\n "+ name);



		ximei.setText(imei);

		xdevmod.setText( model + " " + device);		

		xsysid.setText(release + " alias " + buildId );		
		xbuild.setText(incremental + "*" + android.os.Build.VERSION.SDK_INT);	
		xbrand.setText(brand + "*" + customStem + "*");

		xmodaa.setText(estado);

		xusetime.setText("" + totalTimeMillisf);
		xusetimea.setText(elapsedTimeMillisf + " " + awakePercent + " %");
		xintotal.setText(" " + totalix );


		xinuse.setText(" " + usedf + " (" + formatterf.format(percentage) + "%)");
		xinfree.setText(" " + availableq + " (" + formatterf.format(percfree) + "%)");



		// getExtFreeM returns -1 (ERROR) on failure, which shows the error text.
		if (availabler  > -1) {


			xsdtotal.setText(" " + totalfm   );
			xsduse.setText(" " + usem  + " (" + formatterf.format(percsdusedsd) + "%)");
			xsdfree.setText(" " + availablem   + " (" + formatterf.format(percsdfree) + "%)");
		}
		else
		{
			xsdtotal.setText(getString(R.string.error1));
			xsduse.setText(getString(R.string.error1));
			xsdfree.setText(getString(R.string.error1));


		}

		xavram.setText(" " + avramstring);
		xlowmem.setText(" " + mi.lowMemory);	
		xthmem.setText(" " + tresstring);

		nomepf.setText(nsim);
	}

	/////////////////// end of oncreate ///////////////////////////////////////// 


	private void startSignalLevelListener() {
		// Registers phoneStateListener for signal strength changes only; stopListening removes it
		// with LISTEN_NONE.
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

	}

	private final PhoneStateListener phoneStateListener = new PhoneStateListener() {

		@Override
		@SuppressLint("NewApi") public void onSignalStrengthsChanged(SignalStrength fromBundleSignalStrength) {

			// xrsrq is refreshed only when the network type code is 31; otherwise it keeps its
			// last value, starting at 0, which counts as known below.
			if (ntiporete == 31) {


				xrsrq = lteToken(fromBundleSignalStrength, 8);

			}


			boolean hasRsrq = xrsrq != 99;

			boolean isLte = false;
			// The LTE path runs for NETWORK_TYPE_LTE while xrsrq is not 99, the unknown marker
			// from lteToken.
			isLte = (ntiporete == TelephonyManager.NETWORK_TYPE_LTE) & hasRsrq ;


			if ( isLte)
			{

				// LTE RSRP as printed by SignalStrength.toString()

				// The tenth space-separated token (index 9) of the SignalStrength text is taken as
				// RSRP in dBm, or the LTE part's RSRP where the system prints another text.
				int xrsrp1 =  lteToken(fromBundleSignalStrength, 9);

				// Shifting by 140 maps -140 dBm to 0 and -70 dBm to 70, the top of the LTE scale.
				// RSRP -100 gives 40, which setSignalLevelLTE shows as 57%.
				xrsrp1 =  xrsrp1 + 140;
				lineType = "";


				setSignalLevelLTE(info_ids[INFO_SIGNAL_LEVEL_INDEX], info_ids[INFO_SIGNAL_LEVEL_INFO_INDEX], xrsrp1, lineType);
				super.onSignalStrengthsChanged(fromBundleSignalStrength);

			}
			else 
			{

				// All these readings are stored, but only the ASU value is used for display.
				signalStrengthCdmadBm =   fromBundleSignalStrength.getCdmaDbm();
				signalStrengthCdmaEcio =  fromBundleSignalStrength.getCdmaEcio();
				signalStrengthEvdodBm = fromBundleSignalStrength.getEvdoDbm();
				signalStrengthEvdoEcio = fromBundleSignalStrength.getEvdoEcio();     
				signalStrengthSnr =      fromBundleSignalStrength.getEvdoSnr();  
				signalStrengthBitErrorRate =   fromBundleSignalStrength.getGsmBitErrorRate(); 

				signalStrengthAsu =     fromBundleSignalStrength.getGsmSignalStrength();


				// GSM ASU to dBm: ASU 31 gives -51 dBm and ASU 0 gives -113 dBm.
				signalStrengthdBm = -113 + (signalStrengthAsu*2) ;

				signalStrengthIsGsm  =  fromBundleSignalStrength.isGsm();


				// GSM with a known ASU: ASU 15 gives 15 / 31 * 100 = 48%, which falls in the
				// signal2 band.
				if ((fromBundleSignalStrength.isGsm() & signalStrengthAsu != 99 )){
					lineType = "";
					setSignalLevel(info_ids[INFO_SIGNAL_LEVEL_INDEX], info_ids[INFO_SIGNAL_LEVEL_INFO_INDEX], signalStrengthAsu, lineType);
					super.onSignalStrengthsChanged(fromBundleSignalStrength);
				}
				else
				{	
					// Without a GSM reading, EVDO is used when its dBm is negative, else CDMA;
					// when neither is negative the display is not updated.
					if   (fromBundleSignalStrength.getEvdoDbm()  <0)  {	 lineType = "";



					// Converts dBm back to ASU: -89 dBm gives (-89 + 113) / 2 = 12, which shows as
					// 38%.
					int d1 = Math.round(fromBundleSignalStrength.getEvdoDbm());   
					float fp =  (d1 + 113) / 2f;
					signalStrengthAsu =  Math.round(fp); 


					setSignalLevel(info_ids[INFO_SIGNAL_LEVEL_INDEX], info_ids[INFO_SIGNAL_LEVEL_INFO_INDEX], signalStrengthAsu, lineType);
					super.onSignalStrengthsChanged(fromBundleSignalStrength);

					}
					else
					{ if    (fromBundleSignalStrength.getCdmaDbm()  <0)  {	 lineType = "";

					int d1 = Math.round(fromBundleSignalStrength.getCdmaDbm());   
					float fp =  (d1 + 113) / 2f;
					signalStrengthAsu =  Math.round(fp); 


					setSignalLevel(info_ids[INFO_SIGNAL_LEVEL_INDEX], info_ids[INFO_SIGNAL_LEVEL_INFO_INDEX], signalStrengthAsu, lineType);
					super.onSignalStrengthsChanged(fromBundleSignalStrength);	

					}


					}

				}
			}
		}
	};


	/**
	 * Token 8 (LTE signal strength, 99 when unknown) or 9 (RSRP in dBm) of the old SignalStrength
	 * text. Newer systems print another text; the LTE part's ASU level or RSRP stand in for them.
	 */
	static int lteToken(SignalStrength signalStrength, int index) {
		try {
			// Splits the text on single spaces; a short list throws ArrayIndexOutOfBoundsException
			// and a non-number throws NumberFormatException, both sending control to the fallback.
			return Integer.parseInt(signalStrength.toString().split(" ")[index]);
		} catch (RuntimeException e) {
			// Returns from the first LTE entry only; the loop never runs a second time.
			for (CellSignalStrengthLte lte : signalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) {
				return index == 8 ? lte.getAsuLevel() : lte.getRsrp();
			}
			// No LTE entry: 99 marks an unknown strength and Integer.MAX_VALUE an unknown RSRP.
			return index == 8 ? 99 : Integer.MAX_VALUE;
		}
	}

	private void setSignalLevelLTE(int infoSignalLevelIndex,int infoSignalLevelInfoIndex, int xrsrp,String xtype) {
		final ProgressBar signalLevel = (ProgressBar) phono.this.findViewById(infoSignalLevelIndex);
		final TextView signalLevelInfo = (TextView) phono.this.findViewById(infoSignalLevelInfoIndex);
		// The shifted RSRP is scaled over 0 to 70, so 70 is 100%; the cast truncates, 57.14
		// becomes 57.
		int level =	(int) ((float) xrsrp / 70.0 * 100.0); 
		final String levelInfo = getSignalLevelString(level);

		// Subtracting 140 undoes the shift, so the label shows the RSRP in dBm next to the
		// percent.
		signalLevelInfo.setText(levelInfo + " " + (xrsrp - 140) + " " + "dbm" + " " + level +  "% " + xtype);

		signalLevel.setProgress(level);
	}

	private void setSignalLevel(int infoSignalLevelIndex, int infoSignalLevelInfoIndex, int signalStrengthAsu,String xtype) {

		final ProgressBar signalLevel = (ProgressBar) phono.this.findViewById(infoSignalLevelIndex);
		final TextView signalLevelInfo = (TextView) phono.this.findViewById(infoSignalLevelInfoIndex);

		// ASU is scaled over 0 to 31, so ASU 31 is 100%; a value above 31 gives more than 100.
		int level =	(int) ((float) signalStrengthAsu / 31.0 * 100.0);
		final String levelInfo = getSignalLevelString(level);
		signalLevelInfo.setText(levelInfo + " " + signalStrengthAsu + " " + "asu" + " " + level +  "% " + xtype);

		signalLevel.setProgress(level);
	}

	/**
	 * Bands: above 75 signal0, above 50 signal1, above 25 signal2, above 0 signal3. Level 0 or
	 * below returns the literal "Weak" rather than a string resource.
	 */
	private String getSignalLevelString(int level) {
		final String levelInfo = "Weak";
		if (level > EXCELLENT_LEVEL) {
			return getString(R.string.signal0);
		} else if (level > GOOD_LEVEL) {
			return getString(R.string.signal1);
		} else if (level > MODERATE_LEVEL) {
			return getString(R.string.signal2);
		} else if (level > WEAK_LEVEL) {
			return getString(R.string.signal3);
		}


		return levelInfo;
	}

	/**
	 * Same bands and fallback as getSignalLevelString.
	 */
	private String getSignalLevelStringLTE(int level) {
		final String levelInfo = "Weak";
		if (level > EXCELLENT_LEVEL) {
			return getString(R.string.signal0);
		} else if (level > GOOD_LEVEL) {
			return getString(R.string.signal1);
		} else if (level > MODERATE_LEVEL) {
			return getString(R.string.signal2);
		} else if (level > WEAK_LEVEL) {
			return getString(R.string.signal3);
		}


		return levelInfo;
	}




	/**
	 * Splits milliseconds into hh:mm:ss with zero padding. 3,723,000 ms gives "01:02:03".
	 */
	public String formatTime(long time) {
		long totalSeconds = time / 1000;
		long totalMinutes = totalSeconds / 60;
		// Hours are not wrapped at 24: 90,000,000 ms gives "25:00:00".
		long hours = totalMinutes / 60;
		long secs = totalSeconds % 60;
		long mins = totalMinutes % 60;



		String xsec = String.valueOf(secs);
		String xmin = String.valueOf(mins);
		String xhou = String.valueOf(hours);
		// Each part under 10 gets a leading zero; hours of 100 or more print with all their
		// digits.
		if (secs < 10) xsec = "0" + secs;
		if (mins < 10) xmin = "0" + mins;
		if (hours < 10) xhou = "0" + hours;
		return xhou + ":" + xmin + ":" + xsec;

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every handled item returns false, the same as an unmatched item.
		switch (item.getItemId()) {


		case R.id.plugin:

			Intent i11 = new Intent(this, pluginlist.class);
			startActivityForResult(i11, 0);


			return false;



		// startActivityForResult returns at once, so the values reloaded below are those saved
		// before the settings screen opens; onResume later reloads numbop.
		case R.id.preferences:
			Intent i = new Intent(this, PhonoMyPreferenceActivity.class);
			startActivityForResult(i, 0);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			listValue = prefs.getString("notifiche", "No List value");
			funnyop = prefs.getString("funnyop", "null");
			mdicons = prefs.getString("mdicons", "null");
			numbop = prefs.getString("numbop", "null");
			prefs.getString("stileop", "null");
			prefs.getString("mstileop", "null");
			prefs.getString("stile4", "null");


			final SharedPreferences.Editor prefs_ttw = prefs.edit();
			prefs_ttw.putString("pmnc", "null");
			prefs_ttw.commit();

			final SharedPreferences.Editor prefs_ttw2 = prefs.edit();
			prefs_ttw2.putString("xroamact", "0");
			prefs_ttw2.commit();



			final SharedPreferences.Editor prefs_ttwq2 = prefs.edit();
			prefs_ttwq2.putString("pmnc", "null");
			prefs_ttwq2.commit();
			
			return false;
		case R.id.logodiag:


			Intent i2 = new Intent(this, LogoDiag.class );
			startActivityForResult(i2, 0);
			return false;

		case R.id.logoreq:
			// The logo request is built from the texts shown on screen: country line, operator,
			// line name, device and system.
			TextView xappi = (TextView) findViewById(R.id.nation);
			String zappi = xappi.getText().toString();

			TextView xappi1 = (TextView) findViewById(R.id.provider);
			String zappi1 = xappi1.getText().toString();

			TextView xxappi1 = (TextView) findViewById(R.id.nomelinea);
			String zzappi1 = xxappi1.getText().toString();

			TextView xappi2 = (TextView) findViewById(R.id.devmod);
			String zappi2 = xappi2.getText().toString();   

			TextView xappi3 = (TextView) findViewById(R.id.sysid);
			String zappi3 = xappi3.getText().toString();


			String deviceLabel = getString(R.string.sdevice);


			String request = "Please could you add my logo? " + zappi + " " + zappi1 ;

			request = request + "\n line name " + zzappi1 ;

			request = request + "\n " + deviceLabel + " " + zappi2 + "\n " + getString(R.string.ssystem) + " " + zappi3;

			request = request	+  "\nWrite here your note:\n " ;		            	  

			mailadr="logos@support-desk.example";
			mailsub="**Phono Logo & help request";

			inviagmail(request,mailadr, mailsub);
			return false;

		case R.id.about:

			AlertDialog.Builder alert2 = new AlertDialog.Builder(this,   R.style.Theme_AppCompat_DayNight_Dialog_Alert);
			alert2.setTitle("Phono Info");
			alert2.setIcon(R.drawable.i);
			alert2.setMessage(getString(R.string.info));

			alert2.setPositiveButton("ok", null);
			alert2.show();

			return false;


		case R.id.help:


			View helpi = View.inflate(this, R.layout.phono_help, null);

			new AlertDialog.Builder(this)
			.setTitle(R.string.timeup)

			.setView(helpi )
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.icon)
			.show();


			return false;


		case R.id.share:

			return false;


		// Items sub1 to sub4 send by SMS and sub5 to sub8 by mail; each group covers all details,
		// phone number, IMEI, and device with system.
		case R.id.sub1:

			TextView xapprr1 = (TextView) findViewById(R.id.nrphonex);
			String zapprr1 = xapprr1.getText().toString();

			TextView xappini0 = (TextView) findViewById(R.id.imei);
			String zappin0 = xappini0.getText().toString();


			TextView xapspr3 = (TextView) findViewById(R.id.devmod);
			String zapspr3 = xapspr3.getText().toString();

			TextView xapvr4 = (TextView) findViewById(R.id.sysid);
			String zappvr4 = xapvr4.getText().toString();


		   	    String pqx2 = getString(R.string.sdevice);



			// With no system line number, a saved number longer than three characters other than
			// "null" is used, else a "no number" text.
			if (orinphone == null) {

				if  (numbop != "null" & numbop.length() > 3)   zapprr1 = numbop;

				else	zapprr1 = " " + getString(R.string.snophonenr);

			}
			else zapprr1 = " " + orinphone;




			zapprr1  = getString(R.string.sphone) + " " + zapprr1   + " " + getString(R.string.simei) +   " " + zappin0  + " " + pqx2  + " " + zapspr3 + " " + getString(R.string.ssystem)  + " "  + zappvr4   ;

			inviasms(zapprr1);

			return false;



		case R.id.sub2:
			TextView xapprr = (TextView) findViewById(R.id.nrphonex);
			String zapprr = xapprr.getText().toString();

			if (orinphone == null) {

				if  (numbop != "null" & numbop.length() > 3)   zapprr = numbop;

				else	zapprr = " " + getString(R.string.snophonenr);

			}
			else zapprr = " " + orinphone;
			zapprr  =  getString(R.string.sphone) + " " + zapprr ;

			inviasms(zapprr);

			return false;

		case R.id.sub3:

			TextView xappini1 = (TextView) findViewById(R.id.imei);
			String zappin2 = xappini1.getText().toString();

			String esps =  getString(R.string.simei) + " " + zappin2;


			inviasms(esps);

			return false;
		case R.id.sub4:

			TextView xapspr = (TextView) findViewById(R.id.devmod);
			String zapspr = xapspr.getText().toString();

			TextView xapvr = (TextView) findViewById(R.id.sysid);
			String zappvr = xapvr.getText().toString();

			zapspr  = getString(R.string.sdevice) + " " + zapspr  + " " +  getString(R.string.ssystem)  + " " +  zappvr  ;


			inviasms(zapspr);

			return false;

		case R.id.sub5:
		
			   	    String pqx3 = getString(R.string.sdevice);


			TextView xapprrw = (TextView) findViewById(R.id.nrphonex);
			String zapprrw = xapprrw.getText().toString();

			TextView xappini0es = (TextView) findViewById(R.id.imei);
			String zappin0es = xappini0es.getText().toString();


			TextView xapspr3es = (TextView) findViewById(R.id.devmod);
			String zapspr3es = xapspr3es.getText().toString();

			TextView xapvr4es = (TextView) findViewById(R.id.sysid);
			String zapvr4es= xapvr4es.getText().toString();



			if (orinphone == null) {

				if  (numbop != "null" & numbop.length() > 3)   zapprrw = numbop;

				else	zapprrw = " " + getString(R.string.snophonenr);

			}
			else zapprrw = " " + orinphone;

			zapprrw  = getString(R.string.sphone) + " " + zapprrw   + " " + getString(R.string.simei) +  " " + zappin0es  + " " +pqx3  +   " "  + zapspr3es + " " + getString(R.string.ssystem)  + " "  + zapvr4es  ; 


			mailadr="";
			mailsub="My info";

			inviagmail(zapprrw,mailadr, mailsub);




			return false;


		case R.id.sub6:

			TextView xapprr11 = (TextView) findViewById(R.id.nrphonex);
			String zapprr11 = xapprr11.getText().toString();

			if (orinphone == null) {

				if  (numbop != "null" & numbop.length() > 3)   zapprr11 = numbop;

				else	zapprr11 = " " + getString(R.string.snophonenr);		   

			}
			else zapprr11 = " " + orinphone;

			zapprr11  = getString(R.string.sphone) +  " " + zapprr11 ;   



			mailadr="";
			mailsub="My info";

			inviagmail(zapprr11,mailadr, mailsub);



			return false;

		case R.id.sub7:

			TextView xappini01 = (TextView) findViewById(R.id.imei);
			String zappin02 = xappini01.getText().toString();
			String x7 =  getString(R.string.simei) + " " + zappin02;


			mailadr="";
			mailsub="My info";

			inviagmail(x7,mailadr, mailsub);

			return false;
		case R.id.sub8:

			TextView xapspr5 = (TextView) findViewById(R.id.devmod);
			String zapspr5 = xapspr5.getText().toString();

			TextView xapvr7 = (TextView) findViewById(R.id.sysid);
			String zappvr7 = xapvr7.getText().toString();

			String x8 =  getString(R.string.sdevice) + " " + zapspr5 + " " + getString(R.string.ssystem)  + " " +  zappvr7 ;


			mailadr="";
			mailsub="My info";

			inviagmail(x8,mailadr, mailsub);



			return false;

		}



		return false;
	}




	/**
	 * Cancels notification 2, pushes a bare copy of the 2x1 layout to every placed 2x1 widget,
	 * then broadcasts ACTION_APPWIDGET_UPDATE with their ids so the provider rebuilds them. The
	 * next three methods do the same for their own provider and layout.
	 */
	@SuppressLint("NewApi") private void aggiornaw() {	

		NotificationManager xmNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nomebar ==  "2" ) xmNotificationManager.cancel(2);

		xmNotificationManager.cancel(2);

		AppWidgetManager wm = AppWidgetManager.getInstance(getApplicationContext());
		ComponentName cw = new ComponentName(getApplicationContext(), PhonoWidget2x1.class);

		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.phono2x1);
		//set intent filter and update widgets


		Intent updateWidget = new Intent(this, PhonoWidget2x1.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		// The ids come from AppWidgetManager and may be an empty array when no widget of this type
		// is placed.
		int [] ids = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(new ComponentName(getBaseContext(), PhonoWidget2x1.class));
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		wm.updateAppWidget( ids, remoteView);
		sendBroadcast(updateWidget);
	}


	@SuppressWarnings("deprecation")
	private void aggiornaw1() {	

		NotificationManager xmNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nomebar ==  "2" ) xmNotificationManager.cancel(2);

		xmNotificationManager.cancel(2);

		AppWidgetManager wm = AppWidgetManager.getInstance(getApplicationContext());
		ComponentName cw = new ComponentName(getApplicationContext(), PhonoWidget.class);

		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.phonomini);
		//set intent filter and update widgets


		Intent updateWidget = new Intent(this, PhonoWidget.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int [] ids = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(new ComponentName(getBaseContext(), PhonoWidget.class));
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		wm.updateAppWidget( ids, remoteView);
		sendBroadcast(updateWidget);
	}

	@SuppressWarnings("deprecation")
	private void aggiornaw2() {	

		NotificationManager xmNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nomebar ==  "2" ) xmNotificationManager.cancel(2);

		xmNotificationManager.cancel(2);

		AppWidgetManager wm = AppWidgetManager.getInstance(getApplicationContext());
		ComponentName cw = new ComponentName(getApplicationContext(), PhonoWidget4x1.class);

		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.phonomini4x1);
		//set intent filter and update widgets


		Intent updateWidget = new Intent(this, PhonoWidget4x1.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int [] ids = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(new ComponentName(getBaseContext(), PhonoWidget4x1.class));
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		wm.updateAppWidget( ids, remoteView);
		sendBroadcast(updateWidget);
	}

    private void aggiornaw3() {	

		NotificationManager xmNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nomebar ==  "2" ) xmNotificationManager.cancel(2);

		xmNotificationManager.cancel(2);

		AppWidgetManager wm = AppWidgetManager.getInstance(getApplicationContext());
		ComponentName cw = new ComponentName(getApplicationContext(), PhonoResizable.class);

		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.phono_resizable);
		//set intent filter and update widgets


		Intent updateWidget = new Intent(this, PhonoResizable.class);
		updateWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int [] ids = AppWidgetManager.getInstance(getBaseContext()).getAppWidgetIds(new ComponentName(getBaseContext(), PhonoResizable.class));
		updateWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		wm.updateAppWidget( ids, remoteView);
		sendBroadcast(updateWidget);
	}

	/**
	 * Registered in onCreate for battery broadcasts; each delivery re-reads the battery percent
	 * through a new one-shot receiver and redraws the two uptime lines.
	 */
	private final BroadcastReceiver BattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {


			monitorBatteryState();

			long elapsedTimeMillis = SystemClock.uptimeMillis();
			long totalTimeMillis = SystemClock.elapsedRealtime();
			if (elapsedTimeMillis == 0) { elapsedTimeMillis =1; }
			long awakePercent = (1000 * elapsedTimeMillis / totalTimeMillis + 5) / 10;
			String elapsedTimeMillisf = formatTime(elapsedTimeMillis);
			String totalTimeMillisf = formatTime(totalTimeMillis);        

			TextView xusetimea = (TextView) findViewById(R.id.usetime);
			TextView xosetimea = (TextView) findViewById(R.id.usetimeact);
			xusetimea.setText("" + totalTimeMillisf);
			xosetimea.setText(elapsedTimeMillisf + " " + awakePercent + " %");

		}
	};

	private void monitorBatteryState()
	{
		// The sticky battery broadcast is delivered right after registration, so each call gives
		// one fresh reading.
		registerReceiver( 
				new BroadcastReceiver()
				{       	 
			@Override
			public void onReceive( Context context, Intent intent )
			{     
				StringBuilder stringBuilder;

				stringBuilder = new StringBuilder();

				try {
					// The receiver removes itself on its first delivery; a failure to unregister
					// is ignored.
					context.unregisterReceiver(this);
				}
				catch (Exception e)
				{

				}

				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

				int percent = -1;
				// Percent is level times 100 over scale in integer math: level 90 of scale 200
				// gives 45. Missing extras leave -1, shown as "-1%".
				if ( level >= 0 && scale > 0 )
					percent = (level * 100) / scale;

				stringBuilder.append( " " + percent + "%" );  


				TextView batteryOut = (TextView) findViewById( R.id.battery );

				batteryOut.setText( stringBuilder.toString() );

			}
				}, 
				new IntentFilter( Intent.ACTION_BATTERY_CHANGED ) 
				);
	} 


	private void inviasms (String sendread) {

		// Opens an SMS composer with the text prefilled as the message body.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", sendread);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}



	public Long getIntFreeM() {

		long x;
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{	
			// Block counts are widened to long before multiplying, so the byte count does not
			// overflow int.
			x = (Long.valueOf(stat.getAvailableBlocks()) * Long.valueOf(stat.getBlockSize()));
		}
		else 
		{
			x = (Long.valueOf(stat.getAvailableBlocks()) * Long.valueOf(stat.getBlockSize()));
		}

		return x;

	}


	public Long getExtFreeM() {

		long x;
		try{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{	
				x = (Long.valueOf(stat.getAvailableBlocks()) * Long.valueOf(stat.getBlockSize()));
			}
			else 
			{
				x = (Long.valueOf(stat.getAvailableBlocks()) * Long.valueOf(stat.getBlockSize()));
			}

			return x;
		}
		catch (Exception e) {
			e.printStackTrace();
			// A missing or unreadable external storage path reports ERROR (-1).
			return (long) ERROR;
		}

	}


	public Long getExtTotM() {

		long x;

		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			{	
				x = (Long.valueOf(stat.getBlockCount()) * Long.valueOf(stat.getBlockSize()));
			}
			else 
			{
				x = (Long.valueOf(stat.getBlockCount()) * Long.valueOf(stat.getBlockSize()));
			}

			return x;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Failure reports 0 bytes; dividing a double by that 0 in onCreate gives NaN or
			// infinity rather than an exception.
			return (long) 0;
		}
	}




	public Long getIntTotM() {

		long x;
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		// Uses the long-returning StatFs getters, available from API 18.
		x = (Long.valueOf(stat.getBlockCountLong()) * Long.valueOf(stat.getBlockSizeLong()));

		return x;


	}
	///////////////////


	public static boolean externalMemoryAvailable() {
		// True only for MEDIA_MOUNTED; a read-only mount counts as unavailable.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long totalBlocks = stat.getBlockCountLong();
		return totalBlocks * blockSize;
	}

	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			return availableBlocks * blockSize;
		} else {
			// ERROR (-1) when external storage is not mounted.
			return ERROR;
		}
	}

	public static String formatSize(long size) {
		String suffix = null;

		// Divides by 1024 at most twice with truncation, so values of a gigabyte or more stay in
		// Mb. 3,221,225,472 bytes gives "3,072Mb"; below 1024 there is no suffix.
		if (size >= 1024) {
			suffix = "Kb";
			size /= 1024;
			if (size >= 1024) {
				suffix = "Mb";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas go every three digits from the right: "3145728" becomes "3,145,728".
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {
			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long totalBlocks = stat.getBlockCountLong();
			return totalBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

	///////////////////////////////////////////// .. .



	private void inviagmail(String sendreadx,String mailadr1,String mailsub1) {

		// Sends through a chooser so the user picks the mail app; the recipient array holds the
		// one address passed in, empty for the info items.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		String[] addresses = {mailadr1};
		i.putExtra(Intent.EXTRA_EMAIL, addresses);
		i.putExtra(Intent.EXTRA_SUBJECT,  mailsub1);
		// A fixed footer is appended below the message text.
		i.putExtra(Intent.EXTRA_TEXT, sendreadx + "\n\n\nSent using Phono 1.10");
		startActivity(Intent.createChooser(i, "Send mail..."));

	}


	// ----------------------   ----------------------

	public static String getIp() {
		try {
			// Returns the first non-loopback address found, IPv4 or IPv6 by enumeration order;
			// null when there is none or enumeration fails.
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}



	
	@Override
	protected void onPause() {
		super.onPause();
		
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.getString("pmnc", "null");
		
		
		// "pmnc" is reset here and in onStop and onDestroy, so the next onCreate stores a fresh
		// operator code.
		final SharedPreferences.Editor prefs_ttw = prefs.edit();
		prefs_ttw.putString("pmnc", "null");
		prefs_ttw.commit();
		
		stopListening();
		


		NotificationManager xmNotificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Notification 2 is cancelled and the widgets refreshed whenever the activity leaves the
		// foreground.
		xmNotificationManager2.cancel(2);



		aggiornaw();
		aggiornaw1();
		aggiornaw2();
		aggiornaw3();


	}

	@Override
	protected void onResume() {
		super.onResume();
	    // Listening restarts here because onPause stopped it.
	    startSignalLevelListener();
	    // The saved number may have been changed on the settings screen; sharing uses it.
	    numbop = PreferenceManager.getDefaultSharedPreferences(this).getString("numbop", "null");


	}

	@Override
	protected void onStop() {
		super.onStop(); 
		
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.getString("pmnc", "null");
	
	
	final SharedPreferences.Editor prefs_ttw = prefs.edit();
	prefs_ttw.putString("pmnc", "null");
	prefs_ttw.commit();
		stopListening();
	}

    @Override
    protected void onDestroy()
    {
    	stopListening();
        // BattReceiver was registered in onCreate and must be removed before the activity is
        // destroyed.
        unregisterReceiver(this.BattReceiver);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.getString("pmnc", "null");
	
	
	final SharedPreferences.Editor prefs_ttw = prefs.edit();
	prefs_ttw.putString("pmnc", "null");
	prefs_ttw.commit();

        super.onDestroy();
    }

	/**
	 * Builds a drawable-name stem: spaces, '-', '@' and '*' are removed, '.' and '&' become '_',
	 * and the result is lowercased. "Mobile Net 4.0" becomes "MobileNet4_0", cut to "mobi"; "A&B"
	 * becomes "a_b".
	 */
	public String preparanome(String name) {
		String in = name;
		in = in.replace(" ", "");
		in = in.replace(".", "_");
		in = in.replace("&", "_");
		in = in.replace("-", "");
		in = in.replace("@", "");
		in = in.replace("*", "");

		// Names of three characters are kept whole, longer ones cut to four, shorter ones only
		// lowercased.
		boolean atLeastThree = in.length() > 3;
		atLeastThree = atLeastThree | in.length() == 3;
		if (atLeastThree) {
			String cut = in;

			if  (in.length() > 3)   cut =cut.substring(0, 4);
			else cut =cut.substring(0, 3);


			in = cut.toLowerCase();
		}
		in = in.toLowerCase();
		return in;

	}


	private void stopListening() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE removes every event this listener was registered for.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}


	/**
	 * Reads phono/setting.txt on external storage, toasting each line; the last line must hold
	 * alpha, red, green and blue separated by commas, and those four strings are stored in the
	 * default preferences. Returns the last line, or null when the file is missing or empty.
	 */
	public String ReadSettings(Context contexta) {

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard + "/phono");
		dir.exists();
		String lastline = null;
		File file = new File(dir, "setting.txt");

		if (file.exists())   {
			try (FileReader filereader = new FileReader(file)) {
				BufferedReader readerb = new BufferedReader(filereader);

				String line;
				while( (line = readerb.readLine()) != null ) {
					Toast.makeText(contexta, "Settings read" + line, Toast.LENGTH_LONG).show();
					lastline = line;
				}

				// last line holds alpha,red,green,blue
				StringTokenizer tokens = new StringTokenizer(lastline, ",");
				// Fewer than four tokens throws NoSuchElementException, which is caught, so
				// nothing is stored but the last line is still returned.
				String alpha = tokens.nextToken();
				String red = tokens.nextToken();
				String green = tokens.nextToken();
				String blue = tokens.nextToken();

				// Preferences come from this activity rather than the passed context; each value
				// is committed on its own.
				SharedPreferences.Editor prefs_set = PreferenceManager.getDefaultSharedPreferences(this).edit();
				prefs_set.putString("alpha", alpha);
				prefs_set.commit();
				prefs_set.putString("red", red);
				prefs_set.commit();
				prefs_set.putString("green", green);
				prefs_set.commit();
				prefs_set.putString("blue", blue);
				prefs_set.commit();
				return lastline;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return lastline;
	}

}
