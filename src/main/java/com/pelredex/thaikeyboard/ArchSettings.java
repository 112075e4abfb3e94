/*
 * Shows the preference screen from R.layout.setting; on pause, if ArchThaiKeyboard.mRestart is
 * set, clears that flag and ends the whole process.
 */
package com.pelredex.thaikeyboard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ArchSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.layout.setting);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(ArchThaiKeyboard.mRestart){
			ArchThaiKeyboard.mRestart = false;
			System.exit(0);
		}
	}
}
