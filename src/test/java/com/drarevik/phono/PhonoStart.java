/*
 * Builds the app on a host-like setup, with the four widgets placed before the main screen starts,
 * then prints the id and text of each labelled TextView on the main screen and on each widget. The
 * operator values come from system properties, so one run can show the screens for any operator
 * without editing the code. The test asserts nothing; its result is the printed output.
 */
package com.drarevik.phono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the app as its host would: the launcher opens the main screen and the home screen holds
 * one of each widget. Run with: mvn -q test -Dtest=PhonoStart [-Dphono.operator=22210
 * -Dphono.operatorName="Vodafone IT" -Dphono.simName=TIM]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAppWidgetManager.class, HostTelephonyManager.class})
public class PhonoStart {

	@Test
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unset, they read as on a phone with no SIM and no network: empty.
		shadowOf(tm).setNetworkOperator(System.getProperty("phono.operator", ""));
		shadowOf(tm).setNetworkOperatorName(System.getProperty("phono.operatorName", ""));
		shadowOf(tm).setSimOperatorName(System.getProperty("phono.simName", ""));

		// createWidget runs each provider's first update, so every widget already holds views when
		// it is printed.
		HostAppWidgetManager host = Shadow.extract(AppWidgetManager.getInstance(context));
		int[] widgets = {
				host.createWidget(PhonoWidget.class, R.layout.phonomini),
				host.createWidget(PhonoWidget2x1.class, R.layout.phono2x1),
				host.createWidget(PhonoWidget4x1.class, R.layout.phonomini4x1),
				host.createWidget(PhonoResizable.class, R.layout.phono_resizable) };

		Activity main = Robolectric.buildActivity(phono.class).setup().get();
		// Running the main looper's queue lets posted work finish before printing, such as the
		// signal strength sent on listen and widget updates.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		System.out.println("== main screen");
		print(main.getWindow().getDecorView());
		for (int id : widgets) {
			// The provider's class name labels each widget's block in the output.
			AppWidgetProvider provider = host.getAppWidgetProviderFor(id);
			System.out.println("== widget " + provider.getClass().getSimpleName());
			print(host.getViewFor(id));
		}
	}

	// Walks the tree depth-first in child order, printing a TextView only if it has an id, because
	// the resource name is used as its label.
	private static void print(View view) {
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
