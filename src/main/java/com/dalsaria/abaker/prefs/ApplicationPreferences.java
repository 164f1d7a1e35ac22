/*
 * Wraps the app's default SharedPreferences in a single enum instance that reads booleans and
 * strings by PreferenceKey or by raw key name and writes through one shared editor.
 */
package com.dalsaria.abaker.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.NewsstandApplication;

/** Application Preferences facade */
public enum ApplicationPreferences {

	INSTANCE;

	private SharedPreferences	sharedPreferences;
	private SharedPreferences.Editor editor;

	private ApplicationPreferences() {
		// NewsstandApplication.getContext() must already be usable the first time INSTANCE is
		// touched, because that is when the enum constant is built.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewsstandApplication.getContext());
		editor = sharedPreferences.edit();
	}

	public boolean getBoolean(PreferenceKey key){return sharedPreferences.getBoolean(key.getKeyName(),false);}
	/**
	 * Each put commits synchronously. A missing boolean reads as false and a missing string reads
	 * as null.
	 */
	public void putBoolean(PreferenceKey key, boolean value){ editor.putBoolean(key.getKeyName(),value); editor.commit();}

    public String getString(PreferenceKey key){return sharedPreferences.getString(key.getKeyName(),null);}

	public String getString(String key){return sharedPreferences.getString(key,null);}

	public void putString(PreferenceKey key, String value){ editor.putString(key.getKeyName(),value); editor.commit();}

	public void putString(String key, String value){ editor.putString(key,value); editor.commit();}
}
