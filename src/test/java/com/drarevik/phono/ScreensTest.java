/*
 * Checks the other screens: settings, logo diagnosis, system shortcuts, the plugin lists, the
 * dialog themes, and two helpers of the main screen, all on the phone that PhoneState sets up.
 * Values set through a screen's preferences go to the same shared preferences that the next screen
 * or widget reads, so one test can check both the writing and the reading. Screens that start
 * activities are checked through the shadow's queue of started intents, and checkActivities(true)
 * makes a start fail when no activity resolves its intent. assertReadable draws a whole screen
 * into a bitmap, so its test runs in native graphics mode.
 */
package com.drarevik.phono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.appwidget.AppWidgetManager;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAppWidgetManager.class, HostTelephonyManager.class})
public class ScreensTest extends PhoneState {

	// Every key a settings entry must exist for; the first test fails with the missing key's name.
	private static final String[] KEYS = { "theme", "stileop", "mstileop", "stile4", "notifiche", "funnyop",
			"numbop", "colori", "rcolori", "textcolor", "capit", "nomebar", "honeynomebar", "positionnomebar",
			"mdicons", "npriori", "lsvisi", "forceroaming", "wearnoti", "nnetwork" };

	@SuppressWarnings("deprecation")
	@Test
	public void settingsHoldEveryKeyAndTheScreensUseThem() {
		// The main screen is started first so that its defaults exist before the settings screen
		// loads.
		Robolectric.buildActivity(phono.class).setup();
		PhonoMyPreferenceActivity settings = Robolectric.buildActivity(PhonoMyPreferenceActivity.class).setup().get();
		for (String key : KEYS) assertNotNull(key, settings.findPreference(key));
		((ListPreference) settings.findPreference("theme")).setValue("2");
		((EditTextPreference) settings.findPreference("funnyop")).setText("Tim");
		((EditTextPreference) settings.findPreference("numbop")).setText("3471112233");
		((ListPreference) settings.findPreference("stileop")).setValue("3");
		HostAppWidgetManager host = Shadow.extract(AppWidgetManager.getInstance(app));
		int widget = host.createWidget(PhonoWidget2x1.class, R.layout.phono2x1);
		// The update broadcast goes only to the 2x1 provider, and the widget created above is
		// among its placed ids.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, PhonoWidget2x1.class));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Style 3 paints the frame rgb(221, 221, 221), and the custom name and number replace the
		// operator name and line number on the widget.
		assertEquals(Color.rgb(221, 221, 221), frameColour(host.getViewFor(widget)));
		assertEquals("3471112233", text(host.getViewFor(widget), R.id.widget_textview2));
		assertEquals("Tim", text(host.getViewFor(widget), R.id.widget_textview));
		phono a = Robolectric.buildActivity(phono.class).setup().get();
		// Theme 2 gives the light theme.
		assertEquals(R.style.MyThemeLight, a.getThemeResId());
		assertEquals(" Vodafone IT [Tim]", text(a, R.id.provider));
		assertEquals(" 3471112233", text(a, R.id.nrphonex));
	}

	private LogoDiag logoDiag(String method) {
		set("pnomec", method);
		set("funnyop", "Tim");
		// Each call builds a new diagnosis screen, which reads the method and the custom name when
		// it is created.
		return Robolectric.buildActivity(LogoDiag.class).setup().get();
	}

	@Test
	public void logoDiagShowsTheFourMethodsAndMarksTheSavedOne() {
		LogoDiag d = logoDiag("2");
		assertEquals("Standard (MCC/MNC):\n -22210- ", text(d, R.id.met1desc));
		// The saved method's line ends with an arrow; the custom and line-name methods start with
		// an asterisk.
		assertEquals("Operator name:\n -Vodafone IT- <--", text(d, R.id.met2desc));
		assertEquals("*Custom operator name:\n -Tim- ", text(d, R.id.met3desc));
		assertEquals("*Line name:\n -TIM- ", text(d, R.id.met4desc));
		// The line name and the custom name match the same logo here, so methods 3 and 4 both show
		// it.
		int[] logos = { R.drawable.l22210, R.drawable.lvoda, R.drawable.ltim, R.drawable.ltim };
		int[] views = { R.id.m1, R.id.m2, R.id.m3, R.id.m4 };
		for (int i = 0; i < 4; i++) {
			assertEquals(logos[i], shadowOf(((ImageView) d.findViewById(views[i])).getDrawable()).getCreatedFromResId());
		}
		prefs.edit().remove("pnomec").commit(); // never chosen: the standard method is marked
		assertEquals("Standard (MCC/MNC):\n -22210- <--", text(Robolectric.buildActivity(LogoDiag.class).setup().get(), R.id.met1desc));
	}

	@Test
	public void logoDiagTapStoresTheMethodAndCloses() {
		int[] views = { R.id.m1, R.id.m2, R.id.m3, R.id.m4 };
		for (int i = 0; i < 4; i++) {
			// A new screen is built for each method, because a tap closes the screen it was made
			// on.
			LogoDiag d = logoDiag("1");
			d.findViewById(views[i]).performClick();
			// Tapping the i-th image stores i + 1 and finishes the screen.
			assertEquals(String.valueOf(i + 1), prefs.getString("pnomec", null));
			assertTrue(d.isFinishing());
		}
	}

	@Test
	public void sysConfButtonsOpenSettingsAndToggleWifi() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		SysConf s = Robolectric.buildActivity(SysConf.class).setup().get();
		TextView toggle = s.findViewById(R.id.button2);
		// The toggle's background shows the Wi-Fi state, and each tap flips both the state and the
		// background.
		assertEquals(R.drawable.wifion, shadowOf(toggle.getBackground()).getCreatedFromResId());
		toggle.performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifioff, shadowOf(toggle.getBackground()).getCreatedFromResId());
		toggle.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.wifion, shadowOf(toggle.getBackground()).getCreatedFromResId());
		s.findViewById(R.id.button1).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
		s.findViewById(R.id.button3).performClick();
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
		s.findViewById(R.id.button4).performClick();
		// By default, button 4 targets the phone app's network screen by class name.
		assertEquals("com.android.phone.NetworkSetting", shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		ResolveInfo settings = new ResolveInfo(); // a phone app without that screen, and the system's settings
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS), settings);
		// With the check on, a start with no matching activity fails, so button 4 falls back to
		// the operator-settings action that the resolve info just added now covers.
		shadowOf(app).checkActivities(true);
		s.findViewById(R.id.button4).performClick();
		assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
		wifi.setWifiEnabled(false);
		// The icon is chosen from the Wi-Fi state when the screen is created, so a new screen
		// shows off.
		s = Robolectric.buildActivity(SysConf.class).setup().get();
		assertEquals(R.drawable.wifioff, shadowOf(s.findViewById(R.id.button2).getBackground()).getCreatedFromResId());
	}

	/** Fails when the text of a screen's view is drawn in a colour as light or as dark as what lies under it. */
	private static void assertReadable(Activity a, TextView t) {
		View decor = a.getWindow().getDecorView();
		// The bitmap holds real pixels only when drawing is native, which is why the calling test
		// sets GraphicsMode.
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		int[] at = new int[2];
		t.getLocationInWindow(at);
		Map<Integer, Integer> counts = new HashMap<>();
		// Counts each colour inside the view's box in window coordinates, so the most frequent
		// colour found below is taken as the background.
		for (int x = at[0]; x < at[0] + t.getWidth(); x++) {
			for (int y = at[1]; y < at[1] + t.getHeight(); y++) counts.merge(b.getPixel(x, y), 1, Integer::sum);
		}
		// The glyphs cover less of the view's box than what is drawn under them.
		int under = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
		// OR-ing in 0xff000000 makes the text colour opaque, so the luminance is taken from its
		// RGB alone.
		float text = Color.luminance(t.getCurrentTextColor() | 0xff000000);
		// Luminance runs from 0 to 1, so black on white differs by 1 and passes, while two greys
		// closer than 0.4 fail.
		assertTrue(a.getLocalClassName() + " " + text + " on " + Color.luminance(under), Math.abs(text - Color.luminance(under)) > 0.4f);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dialogScreensOpenReadableWithEachTheme() {
		int[] styles = { R.style.MyThemeDialog, R.style.MyThemeLightDialog };
		for (int theme = 1; theme <= 2; theme++) {
			set("theme", String.valueOf(theme));
			Phono_help help = Robolectric.buildActivity(Phono_help.class).setup().get();
			assertEquals(styles[theme - 1], help.getThemeResId());
			// The help screen's text is the first child of the first view inside the content
			// frame.
			assertReadable(help, (TextView) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0));
			LogoDiag logo = logoDiag("1");
			assertReadable(logo, (TextView) logo.findViewById(R.id.met1desc));
			SysConf sys = Robolectric.buildActivity(SysConf.class).setup().get();
			assertReadable(sys, (TextView) sys.findViewById(R.id.button1));
		}
	}

	private static void tapFirst(Activity list) {
		ListView l = list.findViewById(android.R.id.list);
		// A null view and id 0 are enough to fire the list's item listener for position 0.
		l.performItemClick(null, 0, 0);
	}

	@Test
	public void pluginListStartsThePluginOrItsMarketPage() {
		pluginlist p = Robolectric.buildActivity(pluginlist.class).setup().get();
		tapFirst(p);
		// With the plugin not installed, the first entry opens its store page.
		Intent market = shadowOf(p).getNextStartedActivity();
		assertEquals("market://details?id=com.drarevik.phonohookallarm", market.getDataString());
		// With no activity to resolve the store link, the start fails and the screen shows a
		// dialog instead.
		shadowOf(app).checkActivities(true); // no app store
		tapFirst(p);
		assertEquals(p.getString(R.string.tmp_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(app).checkActivities(false);
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.drarevik.phonohookallarm";
		// Once the package is installed, the same entry starts the plugin's activity for a result.
		shadowOf(app.getPackageManager()).installPackage(plugin);
		tapFirst(p);
		assertEquals("com.drarevik.phonohookallarm.PhonoHookAllarmActivity",
				shadowOf(p).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void soonShowsTheDialogWithClickableLinks() {
		pluginlist_theori p = Robolectric.buildActivity(pluginlist_theori.class).setup().get();
		tapFirst(p);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.tmp_title), shadowOf(d).getTitle().toString());
		TextView message = d.findViewById(android.R.id.message);
		assertEquals(p.getString(R.string.tmp_message), message.getText().toString());
		// The link movement method and the one URLSpan in the first 200 characters make the
		// message's link clickable.
		assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals(1, ((android.text.Spanned) shadowOf(d).getMessage()).getSpans(0, 200, URLSpan.class).length);
		// Tapping an entry here only shows the dialog and starts nothing.
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void readSettingsStoresTheLastLineAndSurvivesAShortOne() throws Exception {
		phono a = Robolectric.buildActivity(phono.class).setup().get();
		File dir = new File(Environment.getExternalStorageDirectory(), "phono");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "setting.txt"))) {
			// Only the last line counts: its four numbers are stored as alpha, red, green and
			// blue.
			w.write("255,0,0,0\n128,10,20,30\n");
		}
		assertEquals("128,10,20,30", a.ReadSettings(app));
		assertEquals("128", prefs.getString("alpha", null));
		assertEquals("10", prefs.getString("red", null));
		assertEquals("20", prefs.getString("green", null));
		assertEquals("30", prefs.getString("blue", null));
		assertEquals("Settings read128,10,20,30", ShadowToast.getTextOfLatestToast());
		try (FileWriter w = new FileWriter(new File(dir, "setting.txt"))) {
			w.write("1,2\n");
		}
		// A line with fewer than four numbers is still returned, but the stored colour keeps its
		// previous values.
		assertEquals("1,2", a.ReadSettings(app));
		assertEquals("128", prefs.getString("alpha", null));
	}

	@Test
	public void getIpGivesANonLoopbackAddressOrNull() throws Exception {
		// Checked against the JVM's own interfaces: null is allowed only when no interface has a
		// non-loopback address.
		String ip = phono.getIp();
		boolean any = false;
		for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress x : Collections.list(i.getInetAddresses())) any |= !x.isLoopbackAddress();
		}
		assertEquals(any, ip != null);
		if (ip != null) {
			InetAddress address = InetAddress.getByName(ip);
			assertFalse(ip, address.isLoopbackAddress());
			// The returned address must belong to one of this machine's interfaces.
			assertNotNull(ip, NetworkInterface.getByInetAddress(address));
		}
	}
}
