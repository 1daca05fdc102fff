/*
 * Thin static wrappers that send debug, info and error messages to Android's log under one shared
 * tag.
 */
package org.dalvevel.taskman.core;

import android.util.Log;

public final class AppLog {

	private static String logTag = "taskman";
	public static void debug(String s){
		Log.d(logTag,s);
	}
	public static void info(String message){
		Log.i(logTag,message);
	}
	public static void error(String message){
		Log.e(logTag,message);
	}
}
