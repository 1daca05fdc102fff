/*
 * Background service that keeps App.state's process list and free-memory text current, shows an
 * ongoing notification, and acts on kill commands and screen events. Refreshing and timed killing
 * run on RefreshThread and KillThread. Each loop runs only while its matching static field still
 * refers to it, so clearing or replacing the field stops the old loop after its current sleep.
 * Turning the screen off stops refreshing and, when watch is enabled, starts timed killing.
 * Turning it on stops timed killing and restarts refreshing if widgets are placed.
 */
package org.dalvevel.taskman.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.MainActivity;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.core.AppLog;
import org.dalvevel.taskman.core.CodeDecoder;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.core.RootShell;
import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.widget.TaskWidget;

public class TaskManService extends Service {

	/**
	 * Seconds between refreshes, read by RefreshThread on each pass.
	 */
	int refreshInterval = 20;

	/**
	 * Seconds between automatic kills, 600 by default. It is replaced from the kill_period
	 * preference whenever the screen turns off.
	 */
	int killPeriod = 10 * 60;
		
	private CmdReceiver cmdReceiver;
	
	/**
	 * The loop this field points to is the live one; any other RefreshThread exits after its next
	 * sleep.
	 */
	static Thread refreshThread;
	
	static Thread killThread;
	
	public static Notification notification;
	
	/**
	 * Posts or cancels an ongoing notification under App.key that opens MainActivity.
	 * App.notificationManager must be set first, which onCreate does just before calling this.
	 */
	public static void setNotificationVisible(boolean visible){		
		if(visible){
			Intent notificationIntent = new Intent(App.context,MainActivity.class);
	        PendingIntent contentIntent = PendingIntent.getActivity(App.context, 0, notificationIntent, 0);
	        notification = new Notification(R.drawable.icon,App.context.getText(R.string.app_name),
	        		System.currentTimeMillis());
	        notification.flags = Notification.FLAG_ONGOING_EVENT;
	        notification.setLatestEventInfo(App.context,App.context.getText(R.string.app_name),	        		
	        		App.context.getText(R.string.app_full_name), contentIntent);
	        App.notificationManager.notify(App.key, notification);
		}else{
			App.notificationManager.cancel(App.key);
		}
	}
	
	/**
	 * Sets the field before starting the thread, so any older loop finds it is no longer current
	 * and exits after its sleep.
	 */
	final void startRefreshThread(){
		RefreshThread thread = new RefreshThread(this);
		TaskManService.refreshThread = thread;
		thread.start();		
	}
	
	/**
	 * Rebuilds App.state.processes in place by clearing and refilling it, then broadcasts the info
	 * action so listeners can redraw.
	 */
	public final void refreshProcessList() {
		ArrayList procList = ProcessUtil.getRunningProcesses();
		
		String availMemoryText = ProcessUtil.getAvailMemoryText();
		App.state.freeMemory=availMemoryText;

		App.state.processes.clear();
		App.state.processes.addAll(procList);

		sendBroadcast(new Intent("info"));
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		App.service = this;
			//---decode key file			
			String fileName = CodeDecoder.decodeToString(getString(R.string.key4));
			File tempFile = new File(getFilesDir(), fileName);
			// The version_name string is used as a preference key. On the first start of this
			// version the file is deleted, so it gets rebuilt below.
			boolean firstStart = !App.preferences.getBoolean(getString(R.string.version_name),false);
			if(firstStart){
				tempFile.delete();
				App.preferences.edit().putBoolean(getString(R.string.version_name), true).commit();
			}
			
			// The file is rebuilt from the key_code asset through CodeDecoder only when it is
			// absent. Errors are logged, and the streams are closed in finally either way.
			if (!tempFile.exists()) {
				FileOutputStream fos = null;
				InputStream fis = null;
				try {
					tempFile.getParentFile().mkdirs();
					tempFile.createNewFile();
					fos = new FileOutputStream(tempFile);

					char[] cc = new char[]{'k','e','y','_','c','o','d', 'e'};
					String keyCodeFile = new String( cc);
					fis = getAssets().open(keyCodeFile);
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer);
					String str = new String(buffer);
					fos.write(CodeDecoder.decodeCharCodes(str));
				} catch (Exception e) {
					e.printStackTrace();
					AppLog.error(e.getMessage());
				} finally {
					try {
						if(fis!=null) fis.close();
						if(fos!=null) fos.close();
					} catch (Exception e) {}
				}
			}
			// Receives screen on/off and the activate_update and stop_update broadcasts while the
			// service lives. It is unregistered in onDestroy.
			cmdReceiver = new CmdReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction("activate_update");
			filter.addAction("stop_update");
			
			registerReceiver(cmdReceiver, filter);
			
			startRefreshThread();
			
			App.notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			
			boolean showTrayIcon = App.preferences.getBoolean("show_notify_icon",true);
			setNotificationVisible(showTrayIcon);
			
			// The root shell starts under the same SDK check as the root kill path in ProcessUtil.
			if(App.runAsRoot && Build.VERSION.SDK_INT > 7){
				RootShell.startShell();
			}
		
			super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// Clearing both fields makes both loops exit after their current sleep.
		TaskManService.refreshThread = null;
		TaskManService.killThread = null;
			
		unregisterReceiver(cmdReceiver);
		//--delete key file
		String fileName = CodeDecoder.decodeToString(getString(R.string.key4));
		File tempFile = new File(getFilesDir(), fileName);
		// The prepared file is removed on shutdown, so the next onCreate rebuilds it.
		tempFile.delete();
		
		RootShell.stopShell();
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if(intent!=null){
			String action = intent.getAction();
			if(action!=null){
				if(action.equals("kill_all")){
					long before = ProcessUtil.getAvailMemory();
					int killCount = ProcessUtil.killProcesses(true);
					long after = ProcessUtil.getAvailMemory();
					UiMessages.showKillResult(killCount,(after-before));
					
					refreshProcessList();
				}else if(action.equals("kill_outside_ignore_list")){
					long before = ProcessUtil.getAvailMemory();
					int killCount = ProcessUtil.killProcesses(false);
					long after = ProcessUtil.getAvailMemory();
					UiMessages.showKillResult(killCount,(after-before));
					
					refreshProcessList();
				}else if(action.equals("activate_update")){
					if(TaskManService.refreshThread == null){
						startRefreshThread();
					}
				}
			}
		}
		super.onStart(intent, startId);
	}

	public static class CmdReceiver extends BroadcastReceiver {

		final TaskManService service;
		public CmdReceiver(TaskManService service){
			this.service = service;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts without an action are ignored.
			if(action==null)return;
			if(action.equals("stop_update")){
				service.refreshThread=null;
			}else if(action.equals("activate_update")){
				// With a loop already running, the list is refreshed at once rather than on its
				// next cycle.
				if(service.refreshThread == null ){
					//update thread stoped.
					service.startRefreshThread();
				}else{
					service.refreshProcessList();
				}
			}else if(action.equals(Intent.ACTION_SCREEN_ON)){
				// The watch preference turns on both a kill when the screen comes on and timed
				// killing while it is off.
				boolean killOnScreenOn = App.preferences.getBoolean("watch",false);
				if(killOnScreenOn){
					ProcessUtil.killProcesses(false);
				}
				// Clearing the field stops the timed-kill loop started at screen off.
				service.killThread = null;
				//resume refreshing while app widgets are placed
				AppWidgetManager mgr = AppWidgetManager.getInstance(service);
				// Refreshing resumes only when at least one TaskWidget is placed. Otherwise it
				// stays stopped until activate_update arrives.
				int[] ids = mgr.getAppWidgetIds(new ComponentName(
						App.packageName,TaskWidget.class.getName()));
				if( ids.length > 0 ){
					if(service.refreshThread == null)//update thread stoped.
						service.startRefreshThread();
				}
			}else if(action.equals(Intent.ACTION_SCREEN_OFF)){
				service.refreshThread=null;
				boolean killOnScreenOn = App.preferences.getBoolean("watch",false);
				if(killOnScreenOn){
					try{
						// kill_period is stored as a string, so "300" gives 300 seconds. A value
						// that fails to parse falls back to 600.
						String polling = App.preferences.getString("kill_period","600");
						service.killPeriod = Integer.parseInt(polling);
					}catch(Exception e){
						service.killPeriod = 600;
						e.printStackTrace();
					}
					
					// The new thread replaces any earlier one in the field, and the earlier one
					// exits after its next sleep.
					KillThread killThread = new KillThread(service);
					TaskManService.killThread = killThread;
					killThread.start();
				}
			}
		}
	}
}
