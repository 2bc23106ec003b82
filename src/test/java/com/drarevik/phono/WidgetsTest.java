/*
 * Robolectric tests that place each of the app's home-screen widget providers in a shadowed widget
 * host, send it the update broadcast and then read back the drawn views' texts, colours,
 * drawables, click targets and posted notifications. The flow is always the same: settings and the
 * telephony, connectivity or Wi-Fi shadows are changed first, then place or redraw makes the
 * provider rebuild its views, then the image, colour, tap and signalShown helpers read the result.
 * The host and notification fields are set before each test, and the phone state, preferences and
 * helpers come from PhoneState. A widget only reflects a change after its next redraw, except
 * where a test reads the phone's own signal change.
 */
package com.drarevik.phono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

/**
 * The two custom shadows replace the widget manager and telephony manager, so
 * AppWidgetManager.getInstance can be extracted as a HostAppWidgetManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAppWidgetManager.class, HostTelephonyManager.class})
public class WidgetsTest extends PhoneState {
	// Widget host shadow: createWidget hands out widget ids and getViewFor returns the views the
	// provider last sent for an id.
	private HostAppWidgetManager host;
	private NotificationManager notifications;

	@Before
	public void homeScreen() {
		host = Shadow.extract(AppWidgetManager.getInstance(app));
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		redraw(PhonoWidget.class); // the first redraw writes the defaults
	}

	private void redraw(Class<? extends AppWidgetProvider> provider) {
		// The explicit component limits the update broadcast to the one provider, so other widget
		// classes are not redrawn.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, provider)));
		// Draining the main looper runs the provider's receiver now, so assertions after redraw
		// see the new views rather than queued work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Places a widget and redraws it with a broadcast, as the launcher does; returns its view. */
	private View place(Class<? extends AppWidgetProvider> provider, int layout) {
		// The widget is created before the broadcast so that it already exists when the provider
		// redraws.
		int id = host.createWidget(provider, layout);
		redraw(provider);
		return host.getViewFor(id);
	}

	private void mobileData(boolean on) {
		// Detailed state and state are flipped together, so the mobile network reads as fully
		// connected or fully disconnected; it stays available either way.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private static int image(View root, int id) {
		// Returns the resource id the drawable was inflated from, so tests compare against
		// R.drawable ids instead of bitmaps.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int colour(View root, int id) {
		return ((TextView) root.findViewById(id)).getCurrentTextColor();
	}

	private String tap(View root, int id) {
		root.findViewById(id).performClick();
		// Consumes one started intent from the app's queue, so each click is read once; if the
		// click starts no activity, getNextStartedActivity returns null and the call fails.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void oneByOneDrawsEveryStyle() {
		// Every 1x1 style from 1 to 5 must still shorten the operator name to "VODAF.".
		for (int style = 1; style <= 5; style++) {
			set("mstileop", String.valueOf(style));
			View w = place(PhonoWidget.class, R.layout.phonomini);
			assertEquals("VODAF.", text(w, R.id.widget_textview));
		}
		// The holomini layout is drawn with style 5, which the loop leaves set, and its frame must
		// be rgb(34, 34, 34).
		assertEquals(Color.rgb(34, 34, 34), frameColour(place(PhonoWidget.class, R.layout.holomini)));
	}

	@Test
	public void oneByOneShowsTheNameAndTheLineState() {
		View w = place(PhonoWidget.class, R.layout.phonomini);
		assertEquals("VODAF.", text(w, R.id.widget_textview));
		assertEquals("IT", text(w, R.id.widget_textview4));
		assertEquals(" ON", text(w, R.id.widget_textview3));
		assertEquals("LTE ", text(w, R.id.widget_textview5));
		assertEquals(Color.WHITE, colour(w, R.id.widget_textview));
		assertEquals(R.drawable.l22210, image(w, R.id.operatorlogo));
		// Tapping the main layout must open the phono activity.
		assertEquals(phono.class.getName(), tap(w, R.id.LinearLayout01));
		set("capit", "1");
		set("funnyop", "Tim");
		set("colori", "#006600");
		mobileData(false);
		w = place(PhonoWidget.class, R.layout.phonomini);
		// With the custom name "Tim" set, that name replaces the network name and the line state
		// reads " OFF" once mobile data is down.
		assertEquals("Tim", text(w, R.id.widget_textview));
		assertEquals(" OFF", text(w, R.id.widget_textview3));
		assertEquals(Color.parseColor("#006600"), colour(w, R.id.widget_textview));
		shadowOf(tm).setNetworkOperatorName("");
		set("funnyop", "");
		// With neither a network name nor a custom name, the name falls back to "NO LI.".
		assertEquals("NO LI.", text(place(PhonoWidget.class, R.layout.phonomini), R.id.widget_textview));
	}

	@Test
	public void oneByOneLogoFollowsTheMethodAndTheRoamingRule() {
		set("funnyop", "Tim");
		set("pnomec", "3");
		// With logo method 3 and the custom name "Tim", the logo follows the custom name.
		assertEquals(R.drawable.ltim, image(place(PhonoWidget.class, R.layout.phonomini), R.id.operatorlogo));
		shadowOf(tm).setIsNetworkRoaming(true);
		View w = place(PhonoWidget.class, R.layout.phonomini);
		// Roaming switches the logo back to the network's own and turns the name red, unless
		// forceroaming is 1.
		assertEquals(R.drawable.l22210, image(w, R.id.operatorlogo));
		assertEquals(Color.RED, colour(w, R.id.widget_textview));
		set("forceroaming", "1");
		assertEquals(R.drawable.ltim, image(place(PhonoWidget.class, R.layout.phonomini), R.id.operatorlogo));
	}

	@Test
	public void twoByOneDrawsEveryStyle() {
		for (int style = 1; style <= 11; style++) {
			set("stileop", String.valueOf(style));
			View w = place(PhonoWidget2x1.class, R.layout.phono2x1);
			assertEquals("VODAFONE IT", text(w, R.id.widget_textview));
			// The country-network label is "IT-LTE" in every 2x1 style except 5 and 8, which drop
			// the country and show "LTE".
			assertEquals(style == 5 || style == 8 ? "LTE" : "IT-LTE", text(w, R.id.widget_textview4));
		}
	}

	@Test
	public void twoByOneShowsTheLine() {
		View w = place(PhonoWidget2x1.class, R.layout.phono2x1);
		assertEquals("IMEI:356938035643809", text(w, R.id.widget_textview2));
		shadowOf(tm).setLine1Number(new String("")); // as a phone returns it, not the literal
		// An empty line number counts as no number, so the IMEI stays.
		assertEquals("IMEI:356938035643809", text(place(PhonoWidget2x1.class, R.layout.phono2x1), R.id.widget_textview2));
		// These checks read the first placed view, still held in w.
		assertEquals("TIM", text(w, R.id.nomelinea));
		assertEquals("Data ON", text(w, R.id.widget_textview3));
		assertEquals(R.drawable.l22210, image(w, R.id.operatorlogo));
		assertEquals(phono.class.getName(), tap(w, R.id.LinearLayout01));
		shadowOf(tm).setLine1Number("+39333");
		mobileData(false);
		w = place(PhonoWidget2x1.class, R.layout.phono2x1);
		assertEquals("+39333", text(w, R.id.widget_textview2));
		assertEquals("Data OFF", text(w, R.id.widget_textview3));
		set("numbop", "3471112233");
		set("funnyop", "Tim");
		shadowOf(tm).setIsNetworkRoaming(true);
		w = place(PhonoWidget2x1.class, R.layout.phono2x1);
		// A stored number overrides the phone's own, and roaming shows the network name in red
		// instead of the custom name.
		assertEquals("3471112233", text(w, R.id.widget_textview2));
		assertEquals("VODAFONE IT", text(w, R.id.widget_textview));
		assertEquals(Color.RED, colour(w, R.id.widget_textview));
	}

	private Notification roamingNotice(String mode, boolean roaming) {
		set("notifiche", mode);
		set("xroamact", "0");
		shadowOf(tm).setIsNetworkRoaming(roaming);
		place(PhonoWidget2x1.class, R.layout.phono2x1);
		return shadowOf(notifications).getNotification(24);
	}

	@Test
	public void roamingNotificationFollowsItsSetting() {
		// Mode 1 posts notification 24 even when not roaming and stores "1" in xroamact; mode 2
		// posts only while roaming, with the ticker "In Roaming."; mode 3 posts nothing.
		assertNotNull(roamingNotice("1", false));
		assertEquals("1", prefs.getString("xroamact", null));
		assertNull(roamingNotice("2", false));
		assertEquals("In Roaming.", roamingNotice("2", true).tickerText.toString());
		assertNull(roamingNotice("3", true));
		// A "0" read back from storage after a restart is not the literal.
		prefs.edit().remove("xroamact").commit();
		prefs.edit().putString("xroamact", new String("0")).commit();
		set("notifiche", "1");
		place(PhonoWidget2x1.class, R.layout.phono2x1);
		// The notice still appears, so the stored flag is compared by content and not by
		// reference.
		assertNotNull(shadowOf(notifications).getNotification(24));
	}

	@Test
	public void networkNotificationTellsMobileOrWifi() {
		set("npriori", "1");
		set("pmnc", "null");
		place(PhonoWidget2x1.class, R.layout.phono2x1);
		Notification n = shadowOf(notifications).getNotification(1);
		assertEquals("VODAFONE IT", n.extras.getString(Notification.EXTRA_TITLE));
		// The trailing spaces are part of the expected text.
		assertEquals("Mobile Vodafone IT TIM SIM Data ON   ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.l22210, n.icon);
		assertEquals(Notification.PRIORITY_MAX, n.priority);
		assertEquals(Notification.VISIBILITY_PUBLIC, n.visibility);
		// With priority setting 1 the network notification is maximum priority, public on the lock
		// screen and ongoing.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setLinkSpeed(72);
		shadowOf(info).setFrequency(2437);
		// A Wi-Fi link on 2437 MHz, to be shown as "2.437 GHz".
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		set("npriori", "3");
		set("lsvisi", "2");
		set("honeynomebar", "2");
		set("wearnoti", "1");
		place(PhonoWidget2x1.class, R.layout.phono2x1);
		n = shadowOf(notifications).getNotification(1);
		assertEquals("WiFi \"home\" 72 Mbps 2.437 GHz", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With these four settings the notification becomes low priority, secret on the lock
		// screen and no longer ongoing.
		assertEquals(Notification.PRIORITY_LOW, n.priority);
		assertEquals(Notification.VISIBILITY_SECRET, n.visibility);
		assertFalse((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		set("nomebar", "2");
		place(PhonoWidget2x1.class, R.layout.phono2x1);
		// Setting nomebar to 2 removes notification 1 entirely.
		assertNull(shadowOf(notifications).getNotification(1));
	}

	// Shared checks for the two providers whose layouts have the same view ids: name, memory
	// percentages, number, country, network type, line, data icon and both tap targets.
	private void fourByOneFamily(Class<? extends AppWidgetProvider> provider, int layout) {
		View w = place(provider, layout);
		assertEquals("VODAFONE IT", text(w, R.id.widget_textview));
		assertEquals("25.0%", text(w, R.id.memoriarimanenteper));
		assertEquals("75.0%", text(w, R.id.memoriarimanentepersd));
		assertEquals("", text(w, R.id.numero));
		assertEquals("IT-", text(w, R.id.nazione));
		assertEquals("LTE ", text(w, R.id.tiporete));
		assertEquals("TIM", text(w, R.id.nomelinea));
		assertEquals(R.drawable.xgon, image(w, R.id.conn3g));
		assertEquals(R.drawable.l22210, image(w, R.id.operatorlogo));
		assertEquals(phono.class.getName(), tap(w, R.id.LinearLayout01));
		// The memory area opens SysConf.
		assertEquals(SysConf.class.getName(), tap(w, R.id.LinearLayoutMem));
		set("numbop", "3471112233");
		set("funnyop", "Tim");
		set("capit", "1");
		mobileData(false);
		w = place(provider, layout);
		assertEquals("3471112233", text(w, R.id.numero));
		assertEquals("Tim", text(w, R.id.widget_textview));
		assertEquals(R.drawable.xgoff, image(w, R.id.conn3g));
		shadowOf(tm).setLine1Number("+39333");
		set("numbop", "");
		// Once the stored number is emptied, the phone's line number is shown again.
		assertEquals("+39333", text(place(provider, layout), R.id.numero));
	}

	@Test
	public void fourByOneDrawsEveryStyle() {
		for (int style = 1; style <= 6; style++) {
			set("stile4", String.valueOf(style));
			// Every 4x1 style from 1 to 6 keeps the full name; the frame check below uses style 6,
			// left by the loop.
			assertEquals("VODAFONE IT", text(place(PhonoWidget4x1.class, R.layout.phonomini4x1), R.id.widget_textview));
		}
		assertEquals(Color.rgb(34, 34, 34), frameColour(place(PhonoWidget4x1.class, R.layout.phonomini4x1)));
	}

	@Test
	public void fourByOneShowsTheLineAndMemory() {
		fourByOneFamily(PhonoWidget4x1.class, R.layout.phonomini4x1);
	}

	@Test
	public void resizableShowsTheLineAndMemory() {
		fourByOneFamily(PhonoResizable.class, R.layout.phono_resizable);
	}

	/** A placed widget's name and signal bar, then the signal texts that its layout has. */
	private String signalShown(int id) {
		View w = host.getViewFor(id);
		String shown = text(w, R.id.widget_textview) + "|" + ((ProgressBar) w.findViewById(R.id.signalLevel)).getProgress();
		// Signal texts are appended in this fixed order and only for views the layout has, so the
		// 1x1 widget yields just "VODAF.|58".
		for (int view : new int[]{R.id.tipolinea, R.id.db, R.id.c1r4, R.id.forzaper}) {
			if (w.findViewById(view) != null) shown += "|" + text(w, view);
		}
		return shown;
	}

	/** What the four widgets show, after a redraw of each if asked, else as the phone's last change left them. */
	private String signals(int[] ids, boolean redrawn) {
		// Redraws all four providers in this order before reading.
		if (redrawn) for (Class<? extends AppWidgetProvider> p : List.of(PhonoWidget.class, PhonoWidget2x1.class, PhonoWidget4x1.class, PhonoResizable.class)) redraw(p);
		String shown = "";
		for (int id : ids) shown += " " + signalShown(id);
		// Each id adds a leading space, which trim removes.
		return shown.trim();
	}

	@Test
	public void everyWidgetShowsThePhonesSignal() {
		host.setAlwaysRecreateViewsDuringUpdate(true); // a launcher draws a widget anew from the last views that it was sent
		// Widgets are created without a redraw; the first call to signals redraws them.
		int[] ids = {host.createWidget(PhonoWidget.class, R.layout.phonomini), host.createWidget(PhonoWidget2x1.class, R.layout.phono2x1),
				host.createWidget(PhonoWidget4x1.class, R.layout.phonomini4x1), host.createWidget(PhonoResizable.class, R.layout.phono_resizable)};
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		// EDGE with 18 ASU shows -77 dBm, that is -113 + 2 × 18.
		shadowOf(tm).setSignalStrength(signal(true, 18, -1, -1, -100));
		String gsm = "VODAFONE IT|58|18 ASU|-77dBm|58%";
		assertEquals("VODAF.|58 " + gsm + " " + gsm + " " + gsm, signals(ids, true));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// On LTE, -90 dBm shows as 50 ASU, that is -90 + 140.
		shadowOf(tm).setSignalStrength(signal(true, 18, -1, -1, -90));
		String lte = "VODAFONE IT|71|50 ASU|-90dBm|71%";
		assertEquals("VODAF.|71 " + lte + " " + lte + " " + lte, signals(ids, true));
		shadowOf(tm).setSignalStrength(lte(-100)); // the phone's next change, in this system's text form
		lte = "VODAFONE IT|57|40 ASU|-100dBm|57%";
		// Without a redraw the widgets must still show the new 40 ASU and -100 dBm.
		assertEquals("VODAF.|57 " + lte + " " + lte + " " + lte, signals(ids, false));
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
		shadowOf(tm).setSignalStrength(signal(false, 99, -89, -75, -100));
		redraw(PhonoWidget2x1.class);
		// On EVDO the shown level is -75 dBm, 19 ASU.
		assertEquals("VODAFONE IT|61|19 ASU|-75dBm|61%", signalShown(ids[1]));
		shadowOf(tm).setSignalStrength(signal(false, 99, -89, 0, -100));
		// With that value set to 0 and no redraw, the widget falls back to -89 dBm, 12 ASU.
		assertEquals("VODAFONE IT|38|12 ASU|-89dBm|38%", signalShown(ids[1]));
	}

	@Test
	public void everyWidgetDrawsWithoutAMobileNetwork() {
		// With no mobile network, every widget still draws and shows data as off.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
		assertEquals(" OFF", text(place(PhonoWidget.class, R.layout.phonomini), R.id.widget_textview3));
		assertEquals("Data OFF", text(place(PhonoWidget2x1.class, R.layout.phono2x1), R.id.widget_textview3));
		assertEquals(R.drawable.xgoff, image(place(PhonoWidget4x1.class, R.layout.phonomini4x1), R.id.conn3g));
		assertEquals(R.drawable.xgoff, image(place(PhonoResizable.class, R.layout.phono_resizable), R.id.conn3g));
	}
}
