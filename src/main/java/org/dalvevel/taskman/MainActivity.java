/*
 * Hosts the app's tabs: a radio group selects the process, service, installed-app or file screen,
 * which is started as an embedded child activity, and its window view is placed in contentLayout.
 * On create it starts TaskManService, hides the service and file tabs when their module
 * preferences are off, and restores the last chosen tab. It also installs a launcher shortcut once
 * per version and warns about expired beta builds. The options menu is rebuilt on every open to
 * suit the current tab. Static fields expose this instance and the child screens, and a receiver
 * active between onStart and onStop closes the activity on a "hide_self" broadcast.
 */
package org.dalvevel.taskman;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.dalvevel.taskman.service.TaskManService;

/**
 * 程序主activity
 * 
 * 
 */
public class MainActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {

	/** 单实例 */
	public static MainActivity instance;

	/** 进程管理窗口 */
	public static ProcessActivity processActivity;

	/** 服务管理窗口 */
	public static ServiceActivity serviceActivity;

	/** 已安装应用窗口 */
	public static InstalledAppActivity installedAppActivity;

	/** 文件管理窗口 */
	public static FileActivity fileActivity;

	/** 主线程handler*/
	public static Handler handler = new Handler();

	/** 所有子窗口共同的ActivityManager */
	private LocalActivityManager localActivityManager;

	/** 子窗口的父窗口,用于填充子窗口*/
	private LinearLayout contentLayout;

	/** tab的单选组 */
	private RadioGroup tabGroup;

	/** broadcast receiver */
	private HideSelfReceiver receiver;

	/**
	 * Each child is keyed by its class's simple name in the shared LocalActivityManager. The
	 * previous tab's view is removed, so contentLayout holds exactly one child view.
	 */
	private void showActivity(Class activity) {
		Intent intent = new Intent().setClass(this, activity);
		Window window = localActivityManager.startActivity(activity.getSimpleName(), intent);
		View view = window.getDecorView();
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		// The layout params are set after addView so the child fills the whole content area.
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * 更新tabhost. 由于一些模块可被关闭, 因此要把这些分页隐藏掉
	 */
	public final void updateTabVisibility() {
		if (!App.preferences.getBoolean("enable_service_module", true)) {
			findViewById(R.id.radio_service).setVisibility(View.GONE);
		} else {
			findViewById(R.id.radio_service).setVisibility(View.VISIBLE);
		}
		if (!App.preferences.getBoolean("enable_file_module", true)) {
			findViewById(R.id.radio_file).setVisibility(View.GONE);
		} else {
			findViewById(R.id.radio_file).setVisibility(View.VISIBLE);
		}
		// The stored tab defaults to the process tab. check() fires onCheckedChanged whenever it
		// changes the selection, and that callback is what shows the child screen.
		int lastShown = App.preferences.getInt("last_show_tab_id", R.id.radio_process);
		tabGroup.check(lastShown);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/** 
	 * 创建时执行
	 */
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		//taskman start
		localActivityManager = getLocalActivityManager();
		Intent intent = new Intent(this, TaskManService.class);
		startService(intent);

		//inflate ui
		if (App.preferences.getBoolean("use_old_style_ui", true)) {
			setContentView(R.layout.main_old);
		} else {
			setContentView(R.layout.main_new);
		}

		contentLayout = (LinearLayout) findViewById(R.id.subLayout);
		tabGroup = (RadioGroup) findViewById(R.id.radio_group);
		// The listener is attached before updateTabVisibility runs, so that method's check() shows
		// the first child screen.
		tabGroup.setOnCheckedChangeListener(this);

		//根据用户选择的程序的功能模块显示或关闭相应的分页
		updateTabVisibility();

		//instance
		instance = this;

		//handler
		handler = new Handler();

		//receiver
		receiver = new HideSelfReceiver();

		//fisrt run?
		SharedPreferences p = App.preferences;
		String SHORTCUT_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
		// The key contains the version name, so this block runs once for each new version. It
		// broadcasts a launcher install-shortcut request for this activity with duplicate set to
		// false. The flag is then stored as false and a tips dialog is shown.
		if (p.getBoolean("first_run_v" + getString(R.string.version_name), true)) {
			Intent shortcut = new Intent(SHORTCUT_INSTALL);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.app_name));
			shortcut.putExtra("duplicate", false);
			Intent shortcutIntent = new Intent();
			shortcutIntent.setComponent(new ComponentName(App.packageName, getClass()
					.getName()));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
					MainActivity.this, R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					iconResource);
			sendBroadcast(shortcut);
			p.edit().putBoolean("first_run_v" + getString(R.string.version_name),false).commit();
			
			new AlertDialog.Builder(this).setTitle(R.string.tips)
			.setMessage(R.string.first_run_tips)
			.setPositiveButton(getText(R.string.ok), null).show();
		}
		
		// Beta builds expire 180 days after the release_date string, parsed at midnight as
		// "yyyy.MM.dd HH:mm:ss". The limit is 180 × 24 × 3600 × 1000 = 15,552,000,000 ms. The 180L
		// literal keeps this in long math, because as int the product would overflow. If parsing
		// fails, only the stack trace is printed and no dialog appears.
		if (getString(R.string.version_name).contains("beta")){
			//测试版
			String dateS=getString(R.string.release_date) + " 00:00:00";
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			try {
				long date=df.parse(dateS).getTime();
				long limit=180L*24*3600*1000;
	            if (System.currentTimeMillis()>date+limit){
	            	//已过期
	            	new AlertDialog.Builder(this).setTitle(R.string.tips)
	    			.setMessage("你正使用的TaskMan为测试版本，已经过期，请下载正式版本。")
	    			.setPositiveButton(getText(R.string.ok), new OpenMainPageListener(MainActivity.this)).show();
	            }
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 单选按钮状态改变时执行
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_process: {
			showActivity(ProcessActivity.class);
			break;
		}
		case R.id.radio_service: {
			showActivity(ServiceActivity.class);
			break;
		}
		case R.id.radio_installed_app: {
			showActivity(InstalledAppActivity.class);
			break;
		}
		case R.id.radio_file: {
			showActivity(FileActivity.class);
			break;
		}
		}
		// Every tab change is saved, so updateTabVisibility can restore it later.
		App.preferences.edit().putInt("last_show_tab_id", checkedId).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences p = App.preferences;
		switch (item.getItemId()) {
		// Ids 101 to 106 match the items added in onPrepareOptionsMenu.
		case 101: {
			//开始设置activity
			Intent intent = new Intent(MainActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		}
		case 102: {
			//开始关于activity
			Intent intent = new Intent(MainActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		}
		case 103: {//退出
			//停止taskman的service
			TaskManService.setNotificationVisible(false);
			Intent intent = new Intent(this, TaskManService.class);
			stopService(intent);
			App.activityManager.restartPackage(App.packageName);
			android.os.Process.killProcess(android.os.Process.myPid());
			break;
		}
		case 104: {
			//忽略名单
			Intent intent = new Intent(MainActivity.this,IgnoreListActivity.class);
			startActivity(intent);
			break;
		}
		case 105: {
			//显示隐藏进程
			boolean show = p.getBoolean("show_hidden_item", false);
			p.edit().putBoolean("show_hidden_item", !show).commit();
			App.service.refreshProcessList();
			break;
	    }
		case 106: {
			//显示隐藏文件
			boolean show = p.getBoolean("show_hidden_file", false);
			p.edit().putBoolean("show_hidden_file", !show).commit();
			// Flips "show_hidden_file", then sends the "action_update_files" broadcast so that
			// listeners can refresh.
			sendBroadcast(new Intent("action_update_files"));
			break;
	    }
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time because its items depend on the checked tab
		// and the current toggles. Items 105 and 104 appear only on the process tab, 106 only on
		// the file tab, and 101, 102 and 103 always.
		menu.clear();
		menu.addSubMenu(0, 101, 1, R.string.setting).setIcon(
				android.R.drawable.ic_menu_preferences);//设置
		int lastShown = tabGroup.getCheckedRadioButtonId();
		if (lastShown == R.id.radio_process) {
			//隐藏或显示隐藏进程
			if (App.preferences.getBoolean("show_hidden_item", false)) {//正显示
				menu.addSubMenu(0, 105, 1, R.string.hide_hidden_items).setIcon(
						android.R.drawable.ic_menu_view);
			} else {//正隐藏
				menu.addSubMenu(0, 105, 1, R.string.show_hidden_items).setIcon(
						android.R.drawable.ic_menu_view);
			}
			menu.addSubMenu(0, 104, 1, R.string.ignore_list).setIcon(
					android.R.drawable.ic_menu_agenda);//忽略名单
		} else if (lastShown == R.id.radio_file) {
			//隐藏或显示隐藏文件
			if (App.preferences.getBoolean("show_hidden_file", false)) {//正显示
				menu.addSubMenu(0, 106, 1, R.string.hide_hidden_files).setIcon(
						android.R.drawable.ic_menu_view);
			} else {//正隐藏
				menu.addSubMenu(0, 106, 1, R.string.show_hidden_files).setIcon(
						android.R.drawable.ic_menu_view);
			}
		}
		menu.addSubMenu(0, 102, 1, R.string.about).setIcon(
				android.R.drawable.ic_menu_info_details);//关于
		menu.addSubMenu(0, 103, 1, R.string.quit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);//退出
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("hide_self");
		// Registration here is paired with unregistration in onStop, so "hide_self" is handled
		// only while the activity is started.
		registerReceiver(receiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(receiver);
		super.onStop();
	}

	/**
	 * 内部广播接收器<br>
	 * 接收 "hide_self" 广播, 用于隐藏自己
	 * 
	 */
	class HideSelfReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only finishes this activity; the service it started is left running.
			finish();
		}
	}
}
