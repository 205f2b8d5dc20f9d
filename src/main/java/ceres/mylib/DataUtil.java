package ceres.mylib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept by key in the application's preferences.
 */
public class DataUtil {
	static SharedPreferences prefs(Context context){
		return context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}
	public static void saveData(String key,String value,Context context){
		prefs(context).edit().putString(key, value).commit();
	}
	/**
	 * Returns null when nothing is kept under key.
	 */
	public static String loadData(String key,Context context){
		return prefs(context).getString(key, null);
	}
}
