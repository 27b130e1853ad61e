/*
 * Holds one process-wide handle to the app's default SharedPreferences. instance(Context) creates
 * it once, and the static get and set methods all route through getInstance, which throws until
 * instance has run. Every write uses commit, so a setter returns only after the store has been
 * written.
 */
package com.syronor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SipPrefManager {
	
	private Context mContext;
	private SharedPreferences mSharedPref;
	
	/* Singleton pattern */
	private static SipPrefManager instance = null;
	
	public SipPrefManager(Context context) {
		// Keeps the application context rather than the caller's, so the long-lived singleton does
		// not hold on to a shorter-lived component.
		mContext = context.getApplicationContext();
		mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Synchronized so that two first calls racing each other still create one object; once it
	 * exists, later calls ignore their context.
	 */
	public static final synchronized void instance(Context c) {
		if(instance == null) {
			instance = new SipPrefManager(c.getApplicationContext());
		}
	}
	
	public static SipPrefManager getInstance() {
		// This check is not synchronized; it only reads the field set by instance.
		if(instance == null) {
			throw new RuntimeException("SipPrefManager should be created before accessed.");
		}		
		
		return instance;
	}
	
	public static boolean getBoolean(String key, boolean defValue) {
		return getInstance().mSharedPref.getBoolean(key, defValue);
	}

	public static void setBoolean(String key, boolean value) {
		SharedPreferences.Editor mEditor = getInstance().mSharedPref.edit();
		mEditor.putBoolean(key, value);
		// commit writes synchronously, unlike apply, so a following read sees the new value.
		mEditor.commit();
	}
	
	public static String getString(String key, String defValue) {
		return getInstance().mSharedPref.getString(key, defValue);
	}

	public static void setString(String key, String value) {
		SharedPreferences.Editor mEditor = getInstance().mSharedPref.edit();
		// By the SharedPreferences contract, putting a null value removes the key, so getString
		// then returns the caller's default.
		mEditor.putString(key, value);
		mEditor.commit();
	}
}
