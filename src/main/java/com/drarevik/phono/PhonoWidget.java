/*
 * Home-screen widget that shows the current mobile network: the operator name or a user-chosen
 * one, the country ISO code, the mobile data state, the network type, an operator logo and a
 * signal-strength bar. Every broadcast reaching onReceive goes straight into onUpdate. onUpdate
 * seeds missing preferences, picks one of five layouts, builds RemoteViews and pushes them to
 * every instance of the widget. It also registers a PhoneStateListener whose callbacks redraw only
 * the signal bar through partial updates. Fields such as ntiporete, xrsrq and the signal values
 * are shared between onUpdate and those callbacks.
 */
package com.drarevik.phono;

import android.annotation.SuppressLint;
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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

public class PhonoWidget extends AppWidgetProvider {
	public static final String ACTION_SIGNAL_STRENGTH_CHANGED = "android.intent.action.SIG_STR";
	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	private String TAG = "pw1x1";
	public int n;
	int mstile = 1;
	/**
	 * Labels indexed by the code from TelephonyManager.getNetworkType(), so 13 shows "LTE" and 15
	 * shows "HSPA+". The array holds 32 entries, indexes 0 to 31, and 16 to 31 all show "NA".
	 */
	String[] ttiporete =
		{ "NA", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT",
				"HSDPA", "HSUPA", "HSPA", "iDen", "EVDO_B", "LTE", "EHRDP", "HSPA+",
				"NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA", "NA",
				"NA", "NA", "NA", "NA", "NA", "NA" };
	/**
	 * Set by onUpdate from the mstileop preference; a value outside 1 to 5 leaves whatever value
	 * the field already held.
	 */
	int mlayoutID;
	/**
	 * Written in onUpdate before the listener is registered; the callbacks read it later to choose
	 * the LTE path.
	 */
	int ntiporete;
	/**
	 * Filled from phono.lteToken with index 8; while it is 99 the listeners skip the LTE branch.
	 */
	int xrsrq;
	int appId1;
	private int signalStrengthdBm = 0;
	/**
	 * GSM strength in ASU, where 99 means unknown. The listeners derive dBm as -113 + 2 × ASU, so
	 * 20 ASU gives -73 dBm.
	 */
	private int signalStrengthAsu = 99;
	private int signalStrengthCdmadBm = 0;
	private int signalStrengthCdmaEcio = 0;
	private int signalStrengthEvdodBm = 0;
	private int signalStrengthEvdoEcio = 0;
	private int signalStrengthSnr = 0;
	private int signalStrengthBitErrorRate = 0;
	private int signalStrengthGsm = 0;
	private String lineType;
	private boolean signalStrengthIsGsm = false;
	RemoteViews remoteViews;
	/**
	 * Holds the listener from the latest onUpdate. It is static so it outlives the provider
	 * instance, which lets the next onUpdate unregister it.
	 */
	static PhoneStateListener phoneStateListener;
	protected PhoneStateListener signalListener;
	ComponentName watchWidget;
	TelephonyManager tm;
	int setforceroaming;
	AppWidgetManager appWidgetManager;
	/**
	 * ARGB parts of the background for layout 5. The theme preference overwrites them in onUpdate;
	 * until then they are opaque white.
	 */
	int xkalpha = 255;
	int xkred = 255;
	int xkgreen = 255;
	int xkblue = 255;

	/**
	 * Every broadcast, whatever its action, goes to onUpdate with the single id 0. onUpdate
	 * updates by ComponentName rather than by that id, so every placed instance gets the same
	 * views.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		// Kept in the field so the listener callbacks can reach the manager later; the local
		// declared next shadows it for the rest of this method.
		appWidgetManager = AppWidgetManager.getInstance(context);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int xwidgetid = 0;
		int[] appWidgetIds = new int[] { xwidgetid };

		onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Seeds default preferences the way onUpdate does, runs onUpdate with id 0, then registers a
	 * listener that writes the remoteViews field and pushes it through the watchWidget field. It
	 * depends on the tm, remoteViews and watchWidget fields being set; onUpdate only assigns
	 * locals with those names.
	 */
	public void onStart(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor;
		String notifiche = prefs.getString("notifiche", "No List value");
		String funnyop = prefs.getString("funnyop", "null");
		String stileop = prefs.getString("stileop", "null");
		String mstileop = prefs.getString("mstileop", "null");
		String capit = prefs.getString("capit", "null");
		String colori = prefs.getString("colori", "#006600");
		String rcolori = prefs.getString("rcolori", "#FF0000");
		String textcolor = prefs.getString("textcolor", "#FFFFFF");
		String pmnc = prefs.getString("pmnc", "null");
		String nomebar = prefs.getString("nomebar", "null");
		String hnomebar = prefs.getString("honeynomebar", "null");
		String pnomebar = prefs.getString("positionnomebar", "null");
		String pnomec = prefs.getString("pnomec", "null");
		if (pnomec == "null") {
			editor = prefs.edit();
			editor.putString("pnomec", "1");
			editor.commit();
		}
		String forceroaming = prefs.getString("forceroaming", "null");
		if (forceroaming == "null") {
			editor = prefs.edit();
			editor.putString("forceroaming", "2");
			editor.commit();
			forceroaming = "2";
		}
		setforceroaming = Integer.valueOf(forceroaming);
		String numbop = prefs.getString("numbop", "null");
		numbop.length();
		// A missing "notifiche" key marks a first run, so the whole default set is written, each
		// value followed by its own commit.
		if (notifiche == "No List value") {
			editor = prefs.edit();
			editor.putString("stileop", "11");
			editor.commit();
			editor.putString("notifiche", "2");
			editor.commit();
			editor.putString("stileop", "10");
			editor.commit();
			editor.putString("mstileop", "1");
			mstileop = "1";
			editor.commit();
			editor.putString("capit", "2");
			editor.commit();
			editor.putString("notifiche", "2");
			editor.commit();
			editor.putString("pnomec", "1");
			editor.commit();
			editor.putString("nomebar", "1");
			editor.commit();
			editor.putString("positionnomebar", "1");
			editor.commit();
			editor.putString("honeynomebar", "1");
			editor.commit();
			editor.putString("numop", "null");
			editor.commit();
			editor.putString("textcolor", "#FFFFFF");
			editor.commit();
		}
		if (mstileop == "null") {
			editor = prefs.edit();
			editor.putString("mstileop", "1");
			editor.commit();
		}
		Intent widgetUpdate = new Intent(context, PhonoWidget.class);
		widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetIds);

		widgetUpdate.getExtras();
		onUpdate(context, AppWidgetManager.getInstance(context), new int[] { 0 });

		PhoneStateListener phoneStateListener = new PhoneStateListener() {

			@SuppressLint("NewApi")
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				// The index-8 LTE value is read only when the stored network type is 31.
				if (ntiporete == 31) {
					xrsrq = phono.lteToken(signalStrength, 8);
				}

				if (ntiporete == TelephonyManager.NETWORK_TYPE_LTE & xrsrq != 99) {
					// The index-9 value plus 140 is scaled over a span of 70. For example, -100
					// gives 40, and (40 / 70) × 100 gives a progress of 57.
					int asu = phono.lteToken(signalStrength, 9) + 140;
					int progress = (int) (((float) asu / 70.0) * 100.0);
					remoteViews.setProgressBar(R.id.signalLevel, 100,
							progress, false);
					signalStrengthCdmadBm = signalStrength.getCdmaDbm();
					signalStrengthCdmaEcio = signalStrength.getCdmaEcio();
					signalStrengthEvdodBm = signalStrength.getEvdoDbm();
					signalStrengthEvdoEcio = signalStrength.getEvdoEcio();
					signalStrengthSnr = signalStrength.getEvdoSnr();
					signalStrengthBitErrorRate = signalStrength
							.getGsmBitErrorRate();
					signalStrengthAsu = signalStrength.getGsmSignalStrength();
					signalStrengthdBm = -113 + (2 * signalStrengthAsu);
					signalStrengthIsGsm = signalStrength.isGsm();

					if (signalStrength.isGsm()
							& (signalStrengthAsu != 99)) {

						// ASU from 0 to 31 maps to a percentage, so 15 ASU gives (15 / 31) × 100 =
						// 48.
						int gsmProgress = (int) (((float) signalStrengthAsu / 31.0) * 100.0);
						remoteViews.setProgressBar(R.id.signalLevel, 100,
								gsmProgress, false);
					} else {
						if (signalStrength.getEvdoDbm() < 0) {
							lineType = "EVDO";
							// A negative EVDO or CDMA dBm is converted to an ASU-like value, so
							// -75 dBm gives round(38 / 2) = 19.
							signalStrengthAsu = Math
									.round((float) (signalStrength.getEvdoDbm() + 113) / 2);

						} else if (signalStrength.getCdmaDbm() < 0) {

							lineType = "CDMA";
							signalStrengthAsu = Math
									.round((float) (signalStrength.getCdmaDbm() + 113) / 2);
						}
					}
				}

				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(watchWidget, remoteViews);
				super.onSignalStrengthsChanged(signalStrength);
			}
		};

		// Register the listener for SignalStrength changes.
		tm.listen(phoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

	}

	/**
	 * Works in a fixed order: it fills preference defaults, picks the layout and theme, reads
	 * telephony state, resolves the logo, sets the texts and colours, attaches the tap intent,
	 * swaps the signal listener, and finally pushes the full view.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor;
		// The string "null" is the sentinel for an unset preference throughout this method.
		String notifiche = prefs.getString("notifiche", "null");
		String funnyop = prefs.getString("funnyop", "null");
		String pmnc = prefs.getString("pmnc", "null");
		String pnomec = prefs.getString("pnomec", "null");
		if (pnomec == "null") {
			editor = prefs.edit();
			editor.putString("pnomec", "1");
			editor.commit();
			pnomec = "1";
		}
		String forceroaming = prefs.getString("forceroaming", "null");
		if (forceroaming == "null") {
			editor = prefs.edit();
			editor.putString("forceroaming", "2");
			editor.commit();
			forceroaming = "2";
		}
		setforceroaming = Integer.valueOf(forceroaming);
		String colori = prefs.getString("colori", "#FFFFFF");
		String rcolori = prefs.getString("rcolori", "#FF0000");
		String textcolor = prefs.getString("textcolor", "#FFFFFF");
		String mstileop = prefs.getString("mstileop", "null");
		String capit = prefs.getString("capit", "null");
		int capitLevel;
		// Defaults to level 2; any level of 2 or more upper-cases the displayed operator name.
		if (capit == "null") {
			capit = "2";
		}
		capitLevel = Integer.valueOf(capit);
		String numbop = prefs.getString("numbop", "null");
		// An operator number shorter than three characters is treated as unset.
		if (numbop.length() < 3) {
			numbop = "null";
		}
		if (notifiche == "null") {

			editor = prefs.edit();
			editor.putString("stileop", "10");
			editor.commit();
			editor.putString("capit", "2");
			editor.commit();
			editor.putString("notifiche", "2");
			editor.commit();
			editor.putString("pnomec", "1");
			editor.commit();
			editor.putString("nomebar", "1");
			editor.commit();
			editor.putString("positionnomebar", "1");
			editor.commit();
			editor.putString("honeynomebar", "1");
			editor.commit();
			editor.putString("numop", "null");
			editor.commit();
			editor.putString("textcolor", "#FFFFFF");
			editor.commit();
			editor.putString("mstileop", "1");
			mstileop = "1";
			editor.commit();
			editor.putString("forceroaming", "2");
			editor.commit();
			setforceroaming = Integer.valueOf(forceroaming);
		}

		if (mstileop == "null") {
			editor = prefs.edit();
			editor.putString("mstileop", "1");
			mstileop = "1";
			editor.commit();
		}

		// mstileop must parse as an integer, or Integer.valueOf throws. Style 5 is also the only
		// style that later gets the themed background colour.
		mstile = (Integer.valueOf(mstileop));
		switch (mstile) {
		case 1:
			mlayoutID = R.layout.phonomini;
			break;
		case 2:
			mlayoutID = R.layout.phonominit;
			break;
		case 3:
			mlayoutID = R.layout.phonominitb;
			break;
		case 4:
			mlayoutID = R.layout.phonomini_nat;
			break;
		case 5:
			mlayoutID = R.layout.holomini;
			break;
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This code indexes ttiporete directly on the next line.
		ntiporete = tm.getNetworkType();

		String nettipo = ttiporete[ntiporete];
		String nomebar = prefs.getString("nomebar", "null");
		String hnomebar = prefs.getString("honeynomebar", "null");
		String theme = prefs.getString("theme", "1");
		// Theme 1 gives a dark grey of 34,34,34 and theme 2 a light grey of 221,221,221. Any other
		// value keeps the current colour fields.
		switch (Integer.valueOf(theme)) {
		case 1: // black
			xkalpha = 255;
			xkred = 34;
			xkgreen = 34;
			xkblue = 34;
			break;
		case 2: // lightgray
			xkalpha = 255;
			xkred = 221;
			xkgreen = 221;
			xkblue = 221;
			break;
		}

		RemoteViews baseViews = new RemoteViews(context.getPackageName(),
				mlayoutID);
		ComponentName baseWidget = new ComponentName(context,
				PhonoWidget.class);

		Boolean roaming = tm.isNetworkRoaming();
		String hhs = tm.getLine1Number();
		String simName = tm.getSimOperatorName();
		String netnamer = tm.getNetworkOperatorName();
		String xoprname = tm.getNetworkOperatorName();
		// Spaces are stripped from the custom operator name before it is turned into a logo name
		// stem.
		String loprnamex = funnyop.replace(" ", "");

		// Logo name stems are built from the network operator name, the custom name and the SIM
		// operator name.
		String lxoprname = preparanome(xoprname);
		String lfxoprname = preparanome(loprnamex);
		String lsxoprname = preparanome(simName);

		String logoName;

		int logoId = 0;
		int xmnc = 0;
		int xmcc = 0;
		ContentResolver cr = context.getApplicationContext()
				.getContentResolver();

		boolean isAirplane = Settings.System.getInt(cr,
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;

		// In airplane mode, or when the operator code is missing or too short, MCC and MNC stay 0
		// and logoName becomes "l00".
		if (!isAirplane) {
			String networkOperator = null;

			try {
				networkOperator = tm.getNetworkOperator();
			} catch (Exception e) {
				networkOperator = null;
			}
			try {
				// The first three digits are the MCC and the rest is the MNC. Example: "310004"
				// gives logoName "l3104". Leading zeros in the MNC are lost.
				xmcc = Integer.parseInt(networkOperator.substring(0, 3));
				xmnc = Integer.parseInt(networkOperator.substring(3));
			} catch (Exception e) {
				xmcc = 0;
				xmnc = 0;
			}
		}
		logoName = "l" + String.valueOf(xmcc) + String.valueOf(xmnc);

		// For MCC 310 with MNC 0, a network name longer than four characters that starts with
		// "veri" in any case switches the drawable to "veri". The length check is there because
		// substring(0, 4) needs at least four characters.
		if (logoName.equals("l3100")
				& (tm.getNetworkOperatorName().length() > 4)) {
			if (tm.getNetworkOperatorName().toLowerCase().substring(0, 4)
					.equals("veri")) {
				logoName = "veri";
			}
		}

		// When not roaming, or when forceroaming is 1, pnomec picks the source: 1 uses MCC+MNC, 2
		// the network name, 3 the custom name and 4 the SIM name. While roaming, only 1 and 2 are
		// honoured and anything else falls back to MCC+MNC. getIdentifier gives 0 when no drawable
		// matches.
		if (!roaming | (setforceroaming == 1)) {
			switch (Integer.valueOf(pnomec)) {
			case 1:
				logoId = context.getResources().getIdentifier(
						"com.drarevik.phono:drawable/" + logoName, null,
						null);
				break;
			case 2:
				logoId = context.getResources().getIdentifier(
						"com.drarevik.phono:drawable/l" + lxoprname,
						null, null);
				break;
			case 3:
				logoId = context.getResources().getIdentifier(
						"com.drarevik.phono:drawable/l" + lfxoprname,
						null, null);
				break;
			case 4:
				logoId = context.getResources().getIdentifier(
						"com.drarevik.phono:drawable/l" + lsxoprname,
						null, null);
				break;
			}
		} else {
			switch (Integer.valueOf(pnomec)) {
			case 1:
				logoId = context.getResources().getIdentifier(
						"com.drarevik.phono:drawable/" + logoName, null,
						null);
				break;
			case 2:
				logoId = context.getResources().getIdentifier(
						"com.drarevik.phono:drawable/l" + lxoprname,
						null, null);
				break;
			default:
				logoId = context.getResources().getIdentifier(
						"com.drarevik.phono:drawable/" + logoName, null,
						null);
				break;
			}
		}
		String countryISO1;
		// An empty network operator name is taken as no service, so the widget shows "NO LINE"
		// with the country "na".
		if (netnamer.length() > 0) {
			countryISO1 = tm.getNetworkCountryIso().toUpperCase();
		} else {
			netnamer = "NO LINE";
			countryISO1 = "na";
			baseViews.setTextColor(R.id.widget_textview, Color.GREEN);
		}
		// A custom operator name replaces the network name only when it is set and non-empty.
		if (funnyop == "null" | funnyop.length() == 0) {

		} else {
			netnamer = funnyop;
		}
		// Names longer than five characters are cut and marked with a dot, so "ABCDEFG" becomes
		// "ABCDE.".
		if (netnamer.length() > 5) {
			netnamer = netnamer.substring(0, 5) + ".";
		}

		if (capitLevel >= 2) {
			netnamer = netnamer.toUpperCase();
		}

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				mlayoutID);
		ComponentName watchWidget = new ComponentName(context,
				PhonoWidget.class);
		NetworkInfo networkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		String dataState = " OFF";
		// getNetworkInfo returns null on devices with no mobile network type, which shows OFF.
		if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

			dataState = " ON";
		}
		if (mstile == 5) {
			// The background is tinted only on API levels above Gingerbread.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				remoteViews
						.setInt(R.id.frame, "setBackgroundColor", Color
								.argb(xkalpha, xkred, xkgreen, xkblue));
			}
		}
		// The colour preferences must be strings that Color.parseColor accepts, such as "#FF0000";
		// otherwise it throws IllegalArgumentException.
		if (roaming) {
			remoteViews.setTextColor(R.id.widget_textview,
					Color.parseColor(rcolori));
		} else {

			remoteViews.setTextColor(R.id.widget_textview,
					Color.parseColor(colori));
		}

		// A logo id of 0 means no match, so the layout keeps its own default image.
		if (logoId > 0) {
			remoteViews.setImageViewResource(R.id.operatorlogo, logoId);
		}
		remoteViews.setTextViewText(R.id.widget_textview, "" + netnamer);
		remoteViews.setTextViewText(R.id.widget_textview4, "" + countryISO1);
		remoteViews.setTextViewText(R.id.widget_textview3, "" + dataState);
		remoteViews.setTextViewText(R.id.widget_textview5, "" + nettipo + " ");
		remoteViews.setTextColor(R.id.widget_textview5,
				Color.parseColor(textcolor));
		remoteViews.setTextColor(R.id.widget_textview3,
				Color.parseColor(textcolor));
		remoteViews.setTextColor(R.id.widget_textview4,
				Color.parseColor(textcolor));

		// Tapping the widget opens the phono activity with the appwid1 extra.
		Intent intent = new Intent(context, phono.class);
		intent.putExtra("appwid1", appId1);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		// Attach an on-click listener to the widget layout
		intent.setAction(ACTION_WIDGET_CONFIGURE);
		remoteViews.setOnClickPendingIntent(R.id.LinearLayout01,
				pendingIntent);

		// A separate RemoteViews is used so the listener's partial updates carry only the
		// progress-bar change.
		RemoteViews xremoteViews = new RemoteViews(context.getPackageName(),
				mlayoutID);
		ComponentName xwatchWidget = new ComponentName(context,
				PhonoWidget.class);

		PhoneStateListener phoneStateListener = new PhoneStateListener() {

			@SuppressLint("NewApi")
			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				if (ntiporete == TelephonyManager.NETWORK_TYPE_LTE) {
					xrsrq = phono.lteToken(signalStrength, 8);
				}

				// The LTE bar is drawn only when the type is LTE and the index-8 value is not 99.
				// Otherwise the GSM, EVDO or CDMA values are used.
				if (ntiporete == TelephonyManager.NETWORK_TYPE_LTE & xrsrq != 99) {
					int asu = phono.lteToken(signalStrength, 9) + 140;
					int progress = (int) (((float) asu / 70.0) * 100.0);
					xremoteViews.setProgressBar(R.id.signalLevel, 100,
							progress, false);

				} else {
					signalStrengthCdmadBm = signalStrength.getCdmaDbm();
					signalStrengthCdmaEcio = signalStrength.getCdmaEcio();
					signalStrengthEvdodBm = signalStrength.getEvdoDbm();
					signalStrengthEvdoEcio = signalStrength.getEvdoEcio();
					signalStrengthSnr = signalStrength.getEvdoSnr();
					signalStrengthBitErrorRate = signalStrength
							.getGsmBitErrorRate();
					signalStrengthAsu = signalStrength.getGsmSignalStrength();
					signalStrengthdBm = -113 + (2 * signalStrengthAsu);
					signalStrengthIsGsm = signalStrength.isGsm();

					if (signalStrength.isGsm()
							& (signalStrengthAsu != 99)) {

						int progress = (int) (((float) signalStrengthAsu / 31.0) * 100.0);
						xremoteViews.setProgressBar(R.id.signalLevel, 100,
								progress, false);
					} else {
						// EVDO takes precedence over CDMA when both report negative dBm. When
						// neither is negative and GSM is unknown, the bar is left as it was.
						if (signalStrength.getEvdoDbm() < 0) {
							lineType = "EVDO";
							signalStrengthAsu = Math
									.round((float) (signalStrength.getEvdoDbm() + 113) / 2);
							// The value is scaled like GSM ASU, so -75 dBm gives 19, and (19 / 31)
							// × 100 gives 61.
							int progress = (int) (((float) signalStrengthAsu / 31.0) * 100.0);
							xremoteViews.setProgressBar(R.id.signalLevel, 100,
									progress, false);

						} else if (signalStrength.getCdmaDbm() < 0) {

							lineType = "CDMA";
							signalStrengthAsu = Math
									.round((float) (signalStrength.getCdmaDbm() + 113) / 2);
							int progress = (int) (((float) signalStrengthAsu / 31.0) * 100.0);
							xremoteViews.setProgressBar(R.id.signalLevel, 100,
									progress, false);
						}
					}
				}

				// Instruct the widget manager to update the widget
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(xwatchWidget), xremoteViews);
			}
		};
		// The new listener is registered before the old one is released, so the bar keeps being
		// refreshed without a gap.
		tm.listen(phoneStateListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		// The previous update's listener stops; this one goes on refreshing the bar.
		if (PhonoWidget.phoneStateListener != null) tm.listen(PhonoWidget.phoneStateListener, PhoneStateListener.LISTEN_NONE);
		PhonoWidget.phoneStateListener = phoneStateListener;

		// Replaces the full view on every instance registered under this ComponentName.
		appWidgetManager.updateAppWidget(watchWidget, remoteViews);
	}
	
	/**
	 * Turns an operator name into a drawable name stem. It removes spaces, "-", "*" and "@",
	 * changes "." and "&" to "_", keeps at most four characters and lower-cases the result. For
	 * example, "My Net-Co." becomes "MyNetCo_", which is cut to "myne". Shorter names are only
	 * lower-cased, so "AB" becomes "ab".
	 */
	public String preparanome(String operatorName) {
		String name = operatorName.replace(" ", "").replace(".", "_")
				.replace("&", "_").replace("-", "").replace("*", "")
				.replace("@", "");
		// The test is the same as length of 3 or more, and a three-character name keeps all of its
		// characters.
		if (name.length() > 3 | name.length() == 3) {
			if (name.length() > 3) {
				name = name.substring(0, 4);
			} else if (name.length() == 3) {
				name = name.substring(0, 3);
			}
			name = name.toLowerCase();
		}
		return name.toLowerCase();
	}

	public void onDisabled(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetId) {

		// This overload has extra parameters, so the framework never calls it. tm here is a field
		// that is never assigned in the shown code.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

}
