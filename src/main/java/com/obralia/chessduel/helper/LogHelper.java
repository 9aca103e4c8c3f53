/*
 * Writes log messages at error level only when the build type name contains "debug", so other
 * builds log nothing. The one-argument form uses the CHESSDUEL tag.
 */
package com.obralia.chessduel.helper;

import android.util.Log;

import com.obralia.chessduel.BuildConfig;

public class LogHelper {
	public static final String TAG = "CHESSDUEL";
	
	public static void log(String tag, String msg) {
		if(BuildConfig.BUILD_TYPE.contains("debug")) 
			Log.e(tag, msg);
	
	}
	
	public static void log(String msg) {
		if(BuildConfig.BUILD_TYPE.contains("debug")) 
			Log.e(TAG, msg);
	}

}
