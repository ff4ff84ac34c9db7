/*
 * Shows the preference screen from R.xml.preference, stored in the default shared preferences that
 * the other activities read.
 */
package com.jc.rebootmanager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.preference);
	}
}
