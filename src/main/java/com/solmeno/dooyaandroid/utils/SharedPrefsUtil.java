package com.solmeno.dooyaandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every call reopens the named preferences file in MODE_PRIVATE.
 */
public class SharedPrefsUtil {
	private Context context;
	public SharedPrefsUtil(Context context){
		this.context = context;
	}
	
	/**
	 * 通过key和name获取Sharedpreferences中对应的String值
	 * @param name
	 * @param key
	 * @param defValue
	 * @return String
	 */
	public String getValue(String name,String key, String defValue) {
		SharedPreferences sp = getSharedPreferences(name);
		// defValue is returned when the key is absent.
		String value = sp.getString(key, defValue);
		return value;
	}
	
	/**
	 * 通过key和name值向Sharedpreferences中put String类型的值
	 * @param name
	 * @param key
	 * @param defValue
	 */
	public void putValue(String name,String key, String defValue) {
		SharedPreferences.Editor sp = getEditor(name);
		sp.putString(key, defValue);
		// commit() writes synchronously on the calling thread. Its boolean result is dropped, so a
		// failed write is not reported.
		sp.commit();
	}

	/**
	 * 通过name获取SharedPreferences对象
	 * @param FILE_NAME
	 * @return
	 */
	private SharedPreferences getSharedPreferences(String FILE_NAME) {
		//私有数据 不能被外界访问
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * 通过name获取Sharedpreferences的Editor编辑类的对象
	 * @param FILE_NAME
	 * @return
	 */
	private SharedPreferences.Editor getEditor(String FILE_NAME) {
		return getSharedPreferences(FILE_NAME).edit();
	}

}
