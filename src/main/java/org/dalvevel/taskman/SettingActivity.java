/*
 * Settings screen that acts on some preference changes at once and handles the root option by
 * hand. The UI style and module switches are snapshotted in onCreate and compared in finish(). A
 * style change kills the process; a module change resets the remembered tab and updates
 * MainActivity's tabs. Turning root mode on or off always writes the flag, stops TaskManService
 * and kills this process.
 */
package org.dalvevel.taskman;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.io.File;

import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.service.TaskManService;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	private Preference widgetAction;
		private Preference notifyIconPref;
		private Preference rootPref;
		private Preference watchPref;
	private boolean oldStyleUi;
	private boolean serviceModule;
	private boolean fileModule;
	
	// Toggles root mode if an su binary is present, then restarts the app
	protected final void enableRoot()
	{
		String paths[] = {
				"/system/bin/su", "/system/xbin/su", "/data/bin/su"
		};
		File file = null;
		// Stops at the first path that exists; if none does, file is left at the last path and the
		// check below fails. Example: with only /system/xbin/su present, the loop stops at index
		// 1.
		for (int i = 0; i < paths.length; i++)
		{
			file = new File(paths[i]);
			if (file.exists())
			{
				break;
			}
		}
		if (!file.exists())
		{
			UiMessages.showAlert(this, getString(R.string.tips), getString(R.string.error_no_root));
		} else
		{
			// Flips the stored value rather than setting it to true; commit() writes
			// synchronously, so the value is saved before the process is killed.
			App.preferences.edit().putBoolean("run_as_root", !App.preferences.getBoolean("run_as_root", false)).commit();
			App.service.stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public void finish()
	{
		// A style change wins: the process is killed and the module check is skipped.
		if(oldStyleUi != App.preferences.getBoolean("use_old_style_ui", true)) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}else if(serviceModule != App.preferences.getBoolean("enable_service_module", true) || fileModule != App.preferences.getBoolean("enable_file_module", true)){
			// Clears the remembered tab before the tabs are rebuilt for the new module set.
			App.preferences.edit().remove("last_show_tab_id").commit();
			MainActivity.instance.updateTabVisibility();
		}
		super.finish();
	}

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.settings);
		PreferenceScreen prefScreen = getPreferenceScreen();
		widgetAction = prefScreen.findPreference("widget_action");
		widgetAction.setOnPreferenceChangeListener(this);
		notifyIconPref = prefScreen.findPreference("show_notify_icon");
		notifyIconPref.setOnPreferenceChangeListener(this);
		rootPref = prefScreen.findPreference("run_as_root");
		// Below API 8 the root option is disabled and gets no listeners.
		if(Build.VERSION.SDK_INT < 8){
			rootPref.setEnabled(false);
			rootPref.setSummary(R.string.device_not_need_to_root);
		}else{
			rootPref.setOnPreferenceClickListener(this);
			rootPref.setOnPreferenceChangeListener(this);
		}
		watchPref = prefScreen.findPreference("watch");
		watchPref.setOnPreferenceChangeListener(this);
		// Snapshots compared in finish(); the defaults match the ones used there.
		oldStyleUi = App.preferences.getBoolean("use_old_style_ui", true);
		serviceModule = App.preferences.getBoolean("enable_service_module", true);
		fileModule = App.preferences.getBoolean("enable_file_module", true);
	}

	public boolean onPreferenceChange(Preference preference, Object obj)
	{
		boolean flag = true;
		if(preference.getKey().equals("watch")){
			if(((Boolean)obj).booleanValue())
				UiMessages.showAlert(this, getString(R.string.tips), getString(R.string.watch_warnning));
		}else if(preference.getKey().equals("widget_action")){
			App.service.refreshProcessList();
		}else if(preference.getKey().equals("show_notify_icon")){
			TaskManService.setNotificationVisible(((Boolean)obj).booleanValue());
		}else if(preference.getKey().equals("use_old_style_ui")){
			android.os.Process.killProcess(android.os.Process.myPid());
		}else if(preference.getKey().equals("run_as_root")){
			// Rejecting the change keeps the stored value as it is; it changes only through
			// onPreferenceClick and enableRoot.
			flag = false;
		}
		return flag;
	}

	public boolean onPreferenceClick(Preference preference)
	{
		boolean flag;
		// Turning off needs no su check: the flag is cleared, the service stopped and the process
		// killed. Turning on shows a warning whose OK button calls enableRoot through
		// RootDialogListener, which flips the flag from false to true.
		if(App.preferences.getBoolean("run_as_root", false)){
			App.preferences.edit().putBoolean("run_as_root", false).commit();
			App.service.stopSelf();
			android.os.Process.killProcess(android.os.Process.myPid());
			flag = true;
		}else{
			flag = false;
			(new AlertDialog.Builder(this)).setTitle(R.string.tips).setMessage(R.string.run_as_root_warning).setPositiveButton(R.string.ok, new RootDialogListener(this)).setNegativeButton(R.string.cancel, null).show();
		}
		return flag;
	}
}
