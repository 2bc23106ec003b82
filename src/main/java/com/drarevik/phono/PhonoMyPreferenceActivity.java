/*
 * Shows the app's settings screen, built from the preference entries declared in the
 * my_preferences XML resource.
 */
package com.drarevik.phono;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PhonoMyPreferenceActivity extends PreferenceActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.my_preferences);
	}
}
