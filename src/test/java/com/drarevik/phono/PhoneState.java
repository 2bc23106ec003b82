/*
 * Sets up a Robolectric phone before each test of its subclasses, with fixed answers from the
 * telephony, storage and memory shadows, and offers helpers that those tests share. JUnit runs
 * this @Before method ahead of any @Before in a subclass, so the fields are filled before a test
 * touches them. set() writes a preference that an activity built right afterwards will read.
 * signal() and lte() build the two kinds of SignalStrength the tests feed to the telephony shadow,
 * and the text and frameColour helpers read back what a screen or widget shows.
 */
package com.drarevik.phono;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The stand-in phone that the tests start from: an Italian SIM on its home LTE network. */
public abstract class PhoneState {
	Application app;
	TelephonyManager tm;
	SharedPreferences prefs;

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator("22210");
		shadowOf(tm).setNetworkOperatorName("Vodafone IT");
		shadowOf(tm).setSimOperatorName("TIM");
		shadowOf(tm).setNetworkCountryIso("it");
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// registerStats takes total, free and available blocks: the data directory has 250 of 1000
		// blocks free (25% free, 75% used), and external storage has 1500 of 2000 free (75% free,
		// 25% used), as the main screen's storage lines expect.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 900, 900);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1500);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// This is 512 MiB in bytes, which the main screen shows as 512Mb; the threshold of 64 MiB
		// shows as 64Mb.
		mi.availMem = 512L * 1024 * 1024;
		mi.threshold = 64L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
	}

	void set(String key, String value) {
		// commit() writes before it returns, so an activity built on the next line already sees
		// the value.
		prefs.edit().putString(key, value).commit();
	}

	/** A SignalStrength as the phones of the code's time gave it, with the old text form. */
	static SignalStrength signal(boolean gsm, int asu, int cdmaDbm, int evdoDbm, int lteRsrp) {
		// No LTE getter is overridden, so an LTE power reaches the app only as the ninth number of
		// the text form.
		return new SignalStrength() {
			@Override public boolean isGsm() { return gsm; }
			@Override public int getGsmSignalStrength() { return asu; }
			@Override public int getCdmaDbm() { return cdmaDbm; }
			@Override public int getEvdoDbm() { return evdoDbm; }
			@Override public String toString() {
				return "SignalStrength: " + asu + " 0 " + cdmaDbm + " -1 " + evdoDbm + " -1 -1 28 " + lteRsrp + " -10 300 2147483647";
			}
		};
	}

	/** An LTE SignalStrength as this system gives it, in its newer text form. */
	static SignalStrength lte(int rsrp) {
		// Only the LTE part carries a value, with the RSRP as its second argument; the other cell
		// kinds keep their defaults.
		return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(-70, rsrp, -10, 10, 0, 15, 1), new CellSignalStrengthNr());
	}

	/** The colour that a widget's style paints on its frame. */
	static int frameColour(View widget) {
		// Throws ClassCastException if the frame's background is not a plain ColorDrawable.
		return ((android.graphics.drawable.ColorDrawable) widget.findViewById(R.id.frame).getBackground()).getColor();
	}

	/**
	 * Searches the whole decor view, so views outside the content layout, such as a snackbar's
	 * text, are found too.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
