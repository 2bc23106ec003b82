/*
 * Drives the main screen, phono, through Robolectric on the phone that PhoneState sets up, and
 * checks what the screen shows and what it writes, starts or mails. Most tests change the
 * telephony shadow or a preference first, then build a fresh activity with start(), because the
 * screen reads its state when it is created. Work the screen posts, such as signal updates,
 * broadcasts and clicks, is run by idling the main looper before the views are read. The two
 * shadows named in @Config supply the signal strength on listen and send provider-wide widget
 * updates to each placed widget.
 */
package com.drarevik.phono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SignalStrength;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.getbase.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAppWidgetManager.class, HostTelephonyManager.class})
public class PhonoMainTest extends PhoneState {

	// setup() runs create, start, postCreate, resume and visible, so each call gives a new, fully
	// shown screen that reads the current preferences and telephony state.
	private phono start() {
		return Robolectric.buildActivity(phono.class).setup().get();
	}

	private static int logo(phono a) {
		// Compares drawables by the resource id they were loaded from, not by their pixels.
		return shadowOf(((ImageView) a.findViewById(R.id.operatorlogo)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void infoScreenIsFilledFromThePhone() {
		shadowOf(tm).setLine1Number("+393331234567");
		set("funnyop", "My Net");
		phono a = start();
		// The leading space belongs to the expected text: the value follows its label on the
		// screen.
		assertEquals(" +393331234567", text(a, R.id.nrphonex));
		// The custom name saved under funnyop is shown in brackets after the network's own name.
		assertEquals(" Vodafone IT [My Net]", text(a, R.id.provider));
		assertEquals(" Not roaming", text(a, R.id.roamingstatus));
		assertEquals(" it      22210", text(a, R.id.nation));
		assertEquals(" LTE", text(a, R.id.nettype));
		assertEquals(" \n NA in this Android release", text(a, R.id.apn));
		assertEquals("356938035643809", text(a, R.id.imei));
		assertEquals("Mobile data ON", text(a, R.id.moda));
		// Only the end of the brand line is checked, so the device text before it can be whatever
		// the runtime reports.
		assertTrue(text(a, R.id.brand).endsWith("*myne*"));
		// Data storage has 750 of 1000 blocks used, giving 75.00% used and 25.00% free; external
		// storage is the reverse.
		assertTrue(text(a, R.id.internalu).endsWith("(75.00%)"));
		assertTrue(text(a, R.id.internalf).endsWith("(25.00%)"));
		assertTrue(text(a, R.id.sdu).endsWith("(25.00%)"));
		assertTrue(text(a, R.id.sdf).endsWith("(75.00%)"));
		assertEquals(" 512Mb", text(a, R.id.avram));
		assertEquals(" false", text(a, R.id.lowmem));
		assertEquals(" 64Mb", text(a, R.id.thmem));
		assertEquals("TIM", text(a, R.id.nomelinea));
		assertTrue(text(a, R.id.usetimeact).matches("\\d\\d:\\d\\d:\\d\\d \\d+ %"));
		// With no logo method saved, the logo comes from the operator code set in PhoneState.
		assertEquals(R.drawable.l22210, logo(a));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
		// A new screen is needed because the mobile-data line is read only when the screen is
		// created.
		assertEquals("Mobile data OFF", text(start(), R.id.moda));
	}

	@Test
	public void firstStartWritesTheDefaultsAndShowsTheTipsOnce() {
		start();
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		// The first start shows the tips and writes one default per key; pmnc takes the current
		// operator code.
		assertEquals("Phono TIPS", shadowOf(tips).getTitle().toString());
		assertEquals("1", prefs.getString("pnomec", null));
		assertEquals("11", prefs.getString("stileop", null));
		assertEquals("2", prefs.getString("notifiche", null));
		assertEquals("2", prefs.getString("forceroaming", null));
		assertEquals("22210", prefs.getString("pmnc", null));
		// Clearing the recorded dialogs means a non-null result below could only come from a
		// second tips dialog.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoFollowsTheChosenMethod() {
		set("funnyop", "Tim");
		set("pnomec", "2");
		// Method 2 picks the logo by the network operator's name, method 3 by the custom name in
		// funnyop, and method 4 by the SIM's line name, which is changed before the last case.
		assertEquals(R.drawable.lvoda, logo(start()));
		set("pnomec", "3");
		assertEquals(R.drawable.ltim, logo(start()));
		shadowOf(tm).setSimOperatorName("Vodafone");
		set("pnomec", "4");
		assertEquals(R.drawable.lvoda, logo(start()));
	}

	@Test
	public void roamingKeepsOnlyTheFirstTwoMethodsUnlessForced() {
		shadowOf(tm).setIsNetworkRoaming(true);
		set("funnyop", "Tim");
		set("pnomec", "3");
		// While roaming, the custom-name method falls back to the operator-code logo, unless
		// forceroaming is 1; the default written on first start is 2.
		assertEquals(R.drawable.l22210, logo(start()));
		set("forceroaming", "1");
		assertEquals(R.drawable.ltim, logo(start()));
	}

	@Test
	public void veriNameOnMcc310Mnc0ShowsTheVeriLogo() {
		shadowOf(tm).setNetworkOperator("31000");
		shadowOf(tm).setNetworkOperatorName("Verizon Wireless");
		// The logo depends on both the name and operator code 31000 together.
		assertEquals(R.drawable.veri, logo(start()));
	}

	@Test
	public void customAndLineNameMethodsWarnWhenNotRoaming() {
		set("notifiche", "2");
		set("pnomec", "4");
		start();
		// With method 4 and no roaming, a warning dialog appears on start; while roaming, the same
		// preferences show none.
		assertEquals("Phono warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.reset();
		shadowOf(tm).setIsNetworkRoaming(true);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void numberFallsBackFromSavedToLineToNA() {
		// The lookup order is saved number first, then the SIM's line number, then NA; with
		// neither set, the padding differs from the other two cases.
		assertEquals("  NA ", text(start(), R.id.nrphonex));
		shadowOf(tm).setLine1Number("+39333");
		assertEquals(" +39333", text(start(), R.id.nrphonex));
		set("numbop", "3471112233");
		assertEquals(" 3471112233", text(start(), R.id.nrphonex));
	}

	private String signalText(phono a, SignalStrength s) {
		// Setting the strength does not redraw by itself: idling the main looper runs what was
		// posted for the listener, and then the text and the bar are read.
		shadowOf(tm).setSignalStrength(s);
		shadowOf(Looper.getMainLooper()).idle();
		return text(a, R.id.signalLevelInfo)
				+ "|" + ((ProgressBar) a.findViewById(R.id.signalLevel)).getProgress();
	}

	@Test
	public void signalLevelOnEachNetworkKind() {
		phono a = start();
		// On LTE the text shows dBm from RSRP; the expected percentages fit (rsrp + 140) × 100 /
		// 70 rounded down, so -100 gives 57 and -90 gives 71.
		assertEquals("Good -100 dbm 57% |57", signalText(a, signal(true, 20, -1, -1, -100)));
		assertEquals("Good -90 dbm 71% |71", signalText(a, lte(-90)));
		shadowOf(tm).setNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_EDGE);
		// The network type is read when the screen is created, so a new one is needed after
		// switching to EDGE.
		a = start();
		// Off LTE the text shows asu, and the expected percentages equal asu × 100 / 31 rounded
		// down: 20 gives 64, 14 gives 45, 19 gives 61, 0 gives 0.
		assertEquals("Good 20 asu 64% |64", signalText(a, signal(true, 20, -1, -1, -100)));
		// With isGsm false and asu 99, the shown asu of 14 or 19 comes from the CDMA and EVDO dBm
		// values instead.
		assertEquals("Moderate 14 asu 45% |45", signalText(a, signal(false, 99, -120, -85, -100)));
		assertEquals("Good 19 asu 61% |61", signalText(a, signal(false, 99, -75, 0, -100)));
		assertEquals("Weak 0 asu 0% |0", signalText(a, signal(true, 0, -1, -1, -100)));
	}

	@Test
	public void signalListenerStopsOnPauseAndRestartsOnResume() {
		shadowOf(tm).setNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_EDGE);
		ActivityController<phono> c = Robolectric.buildActivity(phono.class).setup();
		c.pause();
		// While paused, no update reaches the screen: the text stays empty and the bar stays at 0.
		assertEquals("|0", signalText(c.get(), signal(true, 20, -1, -1, -100)));
		c.resume();
		// On resume the listener registers again, and the telephony shadow posts the current
		// strength to it.
		assertEquals("Good 20 asu 64% |64", signalText(c.get(), signal(true, 20, -1, -1, -100)));
	}

	@Test
	public void batteryBroadcastRefreshesBatteryAndUptime() {
		phono a = start();
		((android.widget.TextView) a.findViewById(R.id.usetime)).setText("");
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 10);
		app.sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		// Level 9 on a scale of 10 is shown as 90%.
		assertEquals(" 90%", text(a, R.id.battery));
		assertTrue(text(a, R.id.usetime).matches("\\d\\d:\\d\\d:\\d\\d"));
		SystemClock.setCurrentTimeMillis(266_707_000);
		app.sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		// 266,707,000 ms is 266,707 s, which is 74 h (266,400 s) plus 307 s, or 5 min 7 s; the
		// hours go past 24 without wrapping.
		assertEquals("74:05:07", text(a, R.id.usetime));
	}

	@Test
	public void logoMethodButtonsStoreTheMethodAndSwapTheLogo() {
		phono a = start();
		FloatingActionButton b = a.findViewById(R.id.action_b);
		b.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", prefs.getString("pnomec", null));
		// The chosen method's button is drawn at normal size and the others shrink to mini.
		assertEquals(FloatingActionButton.SIZE_NORMAL, b.getSize());
		assertEquals(FloatingActionButton.SIZE_MINI, ((FloatingActionButton) a.findViewById(R.id.action_a)).getSize());
		assertEquals(R.drawable.lvoda, logo(a));
		assertEquals("Operator name method set Vodafone IT",
				text(a, android.support.design.R.id.snackbar_text));
		// Button d stores method 4, the line name; button e opens the settings screen.
		a.findViewById(R.id.action_d).performClick();
		assertEquals("4", prefs.getString("pnomec", null));
		assertEquals(R.drawable.ltim, logo(a));
		a.findViewById(R.id.action_e).performClick();
		assertEquals(PhonoMyPreferenceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private static AlertDialog lookUp(phono a, String code) {
		// Tapping the nation line opens a dialog whose view is the code field; the positive button
		// runs the lookup, and idling lets its result reach the screen.
		a.findViewById(R.id.nation).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(code);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void nationLineLooksUpALogoByCode() {
		set("pnomec", "2");
		phono a = start();
		lookUp(a, "22210");
		assertEquals(R.drawable.l22210, logo(a));
		// The toast shows the typed code and the resource id it resolved to, each followed by an
		// asterisk.
		assertEquals("22210*" + R.drawable.l22210 + "*", ShadowToast.getTextOfLatestToast());
		lookUp(a, "99999");
		assertEquals(R.drawable.l22210, logo(a));
		// An unknown code resolves to 0, and the logo keeps its previous drawable.
		assertEquals("99999*0*", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void creatingAndPausingTheScreenRedrawsEveryWidget() {
		// The shadow is the HostAppWidgetManager from @Config, so provider-wide updates reach each
		// of these placed widgets.
		HostAppWidgetManager host = Shadow.extract(AppWidgetManager.getInstance(app));
		int w1 = host.createWidget(PhonoWidget.class, R.layout.phonomini);
		int w2 = host.createWidget(PhonoWidget2x1.class, R.layout.phono2x1);
		int w4 = host.createWidget(PhonoWidget4x1.class, R.layout.phonomini4x1);
		int wr = host.createWidget(PhonoResizable.class, R.layout.phono_resizable);
		shadowOf(tm).setNetworkOperatorName("Iliad");
		ActivityController<phono> c = Robolectric.buildActivity(phono.class).setup();
		// Creating the screen has already pushed the operator name, upper-cased, to the widgets.
		assertEquals("ILIAD", text(host.getViewFor(w1), R.id.widget_textview));
		shadowOf(tm).setNetworkOperatorName("Wind");
		c.pause();
		// The new name appears only after pausing and idling the looper, which shows that the
		// pause, not the creation, pushed it to all four widget kinds.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("WIND", text(host.getViewFor(w1), R.id.widget_textview));
		assertEquals("WIND", text(host.getViewFor(w2), R.id.widget_textview));
		assertEquals("WIND", text(host.getViewFor(w4), R.id.widget_textview));
		assertEquals("WIND", text(host.getViewFor(wr), R.id.widget_textview));
	}

	private static Intent menu(phono a, int item) {
		// getNextStartedActivity takes the intent off the queue, so each call sees only what this
		// menu item started.
		shadowOf(a).clickMenuItem(item);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void menuOpensTheOtherScreens() {
		phono a = start();
		assertEquals(pluginlist.class.getName(), menu(a, R.id.plugin).getComponent().getClassName());
		assertEquals(LogoDiag.class.getName(), menu(a, R.id.logodiag).getComponent().getClassName());
		set("xroamact", "1");
		assertEquals(PhonoMyPreferenceActivity.class.getName(), menu(a, R.id.preferences).getComponent().getClassName());
		// Opening settings from the menu stores pmnc as the string "null" and resets xroamact to
		// 0, overwriting the 1 set just before.
		assertEquals("null", prefs.getString("pmnc", null));
		assertEquals("0", prefs.getString("xroamact", null));
	}

	@Test
	public void logoRequestMailsTheLogosAddress() {
		// The menu starts a chooser, and the mail intent travels inside it as EXTRA_INTENT.
		Intent mail = menu(start(), R.id.logoreq).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("logos@support-desk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body carries the nation line, the network's name, the SIM's line name and the
		// device; Robolectric reports its device as robolectric.
		assertTrue(body, body.startsWith("Please could you add my logo?  it      22210  Vodafone IT\n line name TIM\n Device: robolectric"));
		assertTrue(body.endsWith("Sent using Phono 1.10"));
	}

	@Test
	public void aboutAndHelpShowTheirDialogs() {
		phono a = start();
		shadowOf(a).clickMenuItem(R.id.about);
		assertEquals(a.getString(R.string.info), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(a).clickMenuItem(R.id.help);
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView());
	}

	@Test
	public void shareSendsBySmsOrMail() {
		phono a = start();
		// Share items 1 to 4 send SMS text; the mail items 5 to 8 wrap their intent in a chooser.
		// With no number, the text reads no number after two spaces.
		assertEquals("Phone:  no number", menu(a, R.id.sub2).getStringExtra("sms_body"));
		assertEquals("IMEI: 356938035643809", menu(a, R.id.sub3).getStringExtra("sms_body"));
		assertTrue(menu(a, R.id.sub4).getStringExtra("sms_body").startsWith("Device: robolectric robolectric System: "));
		assertTrue(menu(a, R.id.sub1).getStringExtra("sms_body").startsWith("Phone:  no number IMEI: 356938035643809 Device: "));
		Intent mail = menu(a, R.id.sub7).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("My info", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("IMEI: 356938035643809\n\n\nSent using Phono 1.10", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(((Intent) menu(a, R.id.sub8).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Device: "));
		assertTrue(((Intent) menu(a, R.id.sub5).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Phone:  no number IMEI: "));
		set("numbop", "3471112233");
		a = start();
		// A saved number follows after a single space, while a line number from the SIM follows
		// after two.
		assertEquals("Phone: 3471112233", menu(a, R.id.sub2).getStringExtra("sms_body"));
		assertTrue(((Intent) menu(a, R.id.sub6).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Phone: 3471112233\n"));
		shadowOf(tm).setLine1Number("+39333");
		assertEquals("Phone:  +39333", menu(start(), R.id.sub2).getStringExtra("sms_body"));
	}
}
