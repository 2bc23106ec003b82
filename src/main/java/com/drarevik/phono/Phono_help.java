/*
 * Help screen that applies the dialog style matching the "theme" preference, 1 dark or 2 light,
 * then shows the phono_help layout.
 */
package com.drarevik.phono;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class Phono_help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String themes = mPrefs.getString("theme", "1");
		int nm=Integer.valueOf(themes);
		// The theme is set before setContentView so it applies to the inflated views.
		switch (nm) {
		case 1: // black
			setTheme(R.style.MyThemeDialog);
			break;
		case 2: // lightgray
			setTheme(R.style.MyThemeLightDialog);
			break;
		}
		setContentView(R.layout.phono_help);
	}

}
