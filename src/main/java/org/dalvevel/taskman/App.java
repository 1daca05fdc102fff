/*
 * Holds process-wide handles in static fields that other classes read directly. onCreate stores
 * the application context, system service handles, the package name, default preferences,
 * resources, the request codes, the root flag and a fresh AppState. Those fields stay null, zero
 * or false until onCreate has run.
 */
package org.dalvevel.taskman;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import org.dalvevel.taskman.model.AppState;
import org.dalvevel.taskman.service.TaskManService;

public class App extends Application {

	/**
	 * Read once at startup from the "run_as_root" preference, false when unset; a later change to
	 * the preference reaches this field only if code assigns it again.
	 */
	public static boolean runAsRoot;

	public static Resources resources;

	public static int reqCode1;
	public static int reqCode2;
	public static int reqCode3;
	public static int reqCode4;
	public static int reqCode5;

	public static String packageName;

	public static int key = 977289274;

	public static ActivityManager activityManager;
	public static PackageManager packageManager;
	public static NotificationManager notificationManager;

	public static Context context;
	public static SharedPreferences preferences;

	/**
	 * Not assigned in onCreate, so it stays null until set elsewhere.
	 */
	public static TaskManService service;

	public static AppState state;

	@Override
	public void onCreate() {
		context = this;
		state = new AppState();
		activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = this.getPackageManager();
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		packageName = getPackageName();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Five distinct consecutive values, 774 to 778, assigned at startup rather than at their
		// declarations.
		reqCode1 = 774;
		reqCode2 = 775;
		reqCode3 = 776;
		reqCode4 = 777;
		reqCode5 = 778;

		resources = this.getResources();
		runAsRoot = preferences.getBoolean("run_as_root", false);

		super.onCreate();
	}
}
