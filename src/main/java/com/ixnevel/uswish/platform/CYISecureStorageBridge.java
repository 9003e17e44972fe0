package com.ixnevel.uswish.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

/**
 * Thin wrapper over a private SharedPreferences file named by prefName; every call reopens the
 * file by that name.
 */
public class CYISecureStorageBridge {

    private static String TAG = "SecureStorageItemBridge";
    private static String prefName = "app_setting";

	/**
	 * Affects all later calls; values stored under the previous name stay in that file and are no
	 * longer found.
	 */
	public static void setName(String newName) {
		prefName = newName;
	}
	
	/**
	 * Stores a value to the secure storage.
	 * @param key represents a key to find the value.
	 * @param value is the value to store.
	 */
	public static void storeValue(String key, String value, Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			prefsEditor.putString(key, value);
			if (!commitChange(prefsEditor)) {
				Log.e(TAG, "Failed to commit '" + key + "' to secure storage");
			}
		} else {
			Log.e(TAG, "Failed to find secure storage file when storing a value");
		}
	}
	
	/**
	 * Retrieves a value from the secure storage.
	 * @param key is a key to find the value.
	 * @return if value is not found under given key it returns null.
	 */
	public static String retrieveValue(String key, Context context) {
        String result = null;
		SharedPreferences sharedPrefs = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		if (sharedPrefs != null) {
			result = sharedPrefs.getString(key, null);
		} else {
			Log.e(TAG, "Failed to find secure storage file when retrieving a value");
		}
		return result;
	}
	
	/**
	 * Removes the value from secure storage.
	 * @param key to find the value.
	 */
	public static void removeValue(String key, Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			prefsEditor.remove(key);
			if (!commitChange(prefsEditor)) {
				Log.e(TAG, "Failed to remove '" + key + "' from secure storage");
			}			
		} else {
			Log.e(TAG, "Failed to find secure storage file when removing a value");
		}
	}

    @SuppressLint("NewApi")
	private static boolean commitChange(SharedPreferences.Editor prefsEditor) {
		// apply() writes in the background and returns nothing, so on API 9 and up this always
		// reports success and write failures are not logged.
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			prefsEditor.apply();
		} else {
			result = prefsEditor.commit();
		}
		return result;
	}
}
