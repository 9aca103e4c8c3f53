/*
 * Stores the player's current Elo rating and two flags recording whether the intro and the intro
 * message were shown, in one named SharedPreferences file. Both the file name and the keys come
 * from string resources. Only one instance exists, created from the Context passed to the first
 * getInstance call.
 */
package com.obralia.chessduel.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.obralia.chessduel.R;

public class PreferencesHelper {


	private Context ctx;
	private SharedPreferences preferences;
	private static PreferencesHelper instance;
	public static final int DEFAULT_INT = 0;

	private PreferencesHelper(Context ctx) {
		this.ctx = ctx;
		this.preferences = ctx.getSharedPreferences(
				ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);
	}

	/**
	 * Once the instance exists, the Context passed to later calls is ignored.
	 */
	public static PreferencesHelper getInstance(Context ctx) {
		if (PreferencesHelper.instance == null) {
			PreferencesHelper.instance = new PreferencesHelper(ctx);
		}
		return PreferencesHelper.instance;
	}
	
	/**
	 * Returns DEFAULT_INT, which is 0, when no rating has been stored yet.
	 */
	public int getCurrentElo() {
		final SharedPreferences settings = ctx
			    .getSharedPreferences(ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);
	    int score = settings.getInt(
	              ctx.getString(R.string.prefs_current_elo), DEFAULT_INT);
	    return score;
	}
	
	public void setCurrentElo(int currentScore) {
		final SharedPreferences settings = ctx
			    .getSharedPreferences(ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ctx.getString(R.string.prefs_current_elo),
        			currentScore);
        // commit writes synchronously and returns whether it succeeded; that boolean is discarded
        // here.
        editor.commit();
		
	}
	
	/**
	 * Returns false until setDidShowIntro(true) has been stored.
	 */
	public boolean didShowIntro() {
		final SharedPreferences settings = ctx
			    .getSharedPreferences(ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);
	    boolean didShow = settings.getBoolean(
	              ctx.getString(R.string.prefs_show_intro), false);
	    return didShow;
	}
	
	public void setDidShowIntro(boolean didShow) {
		final SharedPreferences settings = ctx
			    .getSharedPreferences(ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ctx.getString(R.string.prefs_show_intro),
        			didShow);
        editor.commit();
		
	}
	
	/**
	 * This uses its own key, so it is tracked independently of didShowIntro.
	 */
	public boolean didShowIntroMessage() {
		final SharedPreferences settings = ctx
			    .getSharedPreferences(ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);
	    boolean didShow = settings.getBoolean(
	              ctx.getString(R.string.prefs_show_intro_message), false);
	    return didShow;
	}
	
	public void setDidShowIntroMessage(boolean didShow) {
		final SharedPreferences settings = ctx
			    .getSharedPreferences(ctx.getString(R.string.prefs_name), Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ctx.getString(R.string.prefs_show_intro_message),
        			didShow);
        editor.commit();
		
	}

}
