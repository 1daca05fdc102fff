/*
 * Shows running processes and lets the user switch to, kill, ignore, hide or inspect them.
 * InfoReceiver refills the list on each "info" broadcast. onResume registers that receiver and
 * sends "activate_update"; onPause unregisters it and sends "stop_update" unless a TaskWidget is
 * placed. The items list is shared with ProcessAdapter, so changes made here and by the receiver
 * appear after notifyDataSetChanged. The instance is published in MainActivity.processActivity so
 * HideSelfReceiver can finish it.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.ProcessItem;
import org.dalvevel.taskman.widget.TaskWidget;

public class ProcessActivity extends Activity
	implements android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener
{

	public ProcessAdapter adapter;
	private InfoReceiver receiver;
	private IntentFilter filter;
	/**
	 * Synchronized list created in onCreate; the same object is passed to ProcessAdapter and
	 * refilled by InfoReceiver.
	 */
	List items;
	private ListView listView;
	private TextView titleView;
	private Button killAllButton;
	private Button hideButton;

	// Builds a launch intent for the package, falling back to its first declared activity
	private static Intent createLaunchIntent(String pkg)
	{
		Intent intent;
		try
		{
			// Returns null when the package has no launcher activity, and the fallback below then
			// tries the first activity in the manifest list; any exception, such as an unknown
			// package, yields null.
			intent = App.packageManager.getLaunchIntentForPackage(pkg);
			if(intent == null){
				// Without GET_ACTIVITIES the activities array is not filled.
				ActivityInfo activities[] = App.packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
				if(activities != null && activities.length > 0)
				{
					intent = new Intent();
					intent.setComponent(new ComponentName(pkg, activities[0].name));
					int flags = intent.getFlags();
					// Precedence makes this (flags with RESET_TASK_IF_NEEDED cleared) | NEW_TASK;
					// for example, flags holding both bits end up with only NEW_TASK.
					intent.setFlags(~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED & flags | Intent.FLAG_ACTIVITY_NEW_TASK);
				} else
				{
					// With no activities declared, callers get null and show an error toast.
					intent = null;
				}
			} else
			{
				int flags = intent.getFlags();
				intent.setFlags(~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED & flags | Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		catch(Exception exception)
		{
			intent = null;
		}
		return intent;
	}

	public void onClick(View view)
	{
		switch(view.getId())
		{
		default:
			// Unknown views return without closing; only the hide button falls through to
			// finish().
			return;

		case R.id.kill_all: 
			boolean hideAfterKill = App.preferences.getBoolean("hide_after_kill_all", true);
			// Freed memory is the difference of two readings taken around the kill, so it can be
			// zero or negative; e.g. 500 before and 620 after reports 120.
			long before = ProcessUtil.getAvailMemory();
			int killed = ProcessUtil.killProcesses(false);
			// Refreshes the service's process list right after killing, before the second memory
			// reading.
			App.service.refreshProcessList();
			long freed = ProcessUtil.getAvailMemory() - before;
			// "hide_self" is the action on which HideSelfReceiver finishes the app's activities,
			// this one included, since onCreate stores it in MainActivity.processActivity.
			if(hideAfterKill)
				sendBroadcast(new Intent("hide_self"));
			UiMessages.showKillResult(killed, freed);
			return;

		case R.id.hide: 
			break;
		}
		finish();
	}

	public boolean onContextItemSelected(MenuItem menuitem)
	{
		// Menu item ids match those added in onCreateContextMenu: 1001 info, 1002 uninstall, 1004
		// ignore, 1005 hide, 1006 ignore and hide, 1008 cancel hidden, 1009 cancel ignore.
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)menuitem.getMenuInfo();
		ProcessItem processitem = adapter.getItemAt(adaptercontextmenuinfo.position);
		switch(menuitem.getItemId())
		{
		default:
			break;

		case 1001: 
			ProcessUtil.openAppSettings(processitem.getPackageName());
			break;

		case 1002: 
			ProcessUtil.uninstallPackage(processitem.getPackageName());
			break;

		case 1004: 
			// The boolean pair passed to setListed follows the action: (false, true) here for
			// ignore, (true, false) for hide, (true, true) for both.
			ProcessUtil.setListed(processitem.getPackageName(), false, true);
			processitem.setIgnored(true);
			adapter.notifyDataSetChanged();
			Toast.makeText(App.context, R.string.operation_success, Toast.LENGTH_SHORT).show();
			App.service.refreshProcessList();
			break;

		case 1005: 
			ProcessUtil.setListed(processitem.getPackageName(), true, false);
			// With show_hidden_item on, a hidden row stays in the list and is drawn greyed;
			// otherwise it is removed from items.
			if(App.preferences.getBoolean("show_hidden_item", false))
				processitem.setHidden(true);
			else
				items.remove(processitem);
			adapter.notifyDataSetChanged();
			Toast.makeText(App.context, R.string.operation_success, Toast.LENGTH_SHORT).show();
			break;

		case 1006: 
			ProcessUtil.setListed(processitem.getPackageName(), true, true);
			if(App.preferences.getBoolean("show_hidden_item", false))
			{
				processitem.setIgnored(true);
				processitem.setHidden(true);
			} else
			{
				items.remove(processitem);
			}
			adapter.notifyDataSetChanged();
			Toast.makeText(App.context, R.string.operation_success, Toast.LENGTH_SHORT).show();
			App.service.refreshProcessList();
			break;

		case 1008: 
			// Cancel hidden only redraws when hidden rows are shown, because otherwise the row is
			// not in the list.
			if(App.preferences.getBoolean("show_hidden_item", false))
			{
				processitem.setHidden(false);
				adapter.notifyDataSetChanged();
			}
			ProcessUtil.removeHidden(processitem.getPackageName());
			Toast.makeText(App.context, R.string.operation_success, Toast.LENGTH_SHORT).show();
			break;

		case 1009: 
			processitem.setIgnored(false);
			adapter.notifyDataSetChanged();
			ProcessUtil.removeIgnored(processitem.getPackageName());
			Toast.makeText(App.context, R.string.operation_success, Toast.LENGTH_SHORT).show();
			break;
		}
		// Every branch returns the superclass result.
		return super.onContextItemSelected(menuitem);
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// The preference defaults to true, so the old-style layout is used until the user turns it
		// off; both layouts must provide the title, kill_all, hide and list views.
		if(App.preferences.getBoolean("use_old_style_ui", true))
		{
			setContentView(R.layout.process_old);
		}
		else
		{
			setContentView(R.layout.process_new);
		}
		titleView = (TextView)findViewById(R.id.title);
		killAllButton = (Button)findViewById(R.id.kill_all);
		killAllButton.setOnClickListener(this);
		hideButton = (Button)findViewById(R.id.hide);
		hideButton.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.list);
		titleView = (TextView)findViewById(R.id.title);
		items = Collections.synchronizedList(new ArrayList());
		adapter = new ProcessAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
		// The receiver is only created here; registration happens in onResume.
		receiver = new InfoReceiver(this);
		filter = new IntentFilter("info");
		MainActivity.processActivity = this;
	}

	public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		ProcessItem processitem = adapter.getItemAt(((AdapterView.AdapterContextMenuInfo)contextmenuinfo).position);
		contextmenu.setHeaderTitle(getText(R.string.option));
		// Example: an ignored, hidden item gets cancel ignore (unless it is this app's own
		// package), cancel hidden, info and uninstall; a plain item gets ignore and hide, ignore,
		// hide, info and uninstall.
		if(processitem.isIgnored())
		{
			// This app's own package can never be un-ignored from here.
			if(!processitem.getPackageName().equals(App.packageName))
				contextmenu.add(0, 1009, 0, R.string.cancel_ignore);
		} else
		{
			if(!processitem.isHidden())
				contextmenu.add(0, 1006, 0, R.string.ignore_and_hide);
			contextmenu.add(0, 1004, 0, R.string.ignore);
		}
		if(processitem.isHidden())
			contextmenu.add(0, 1008, 0, R.string.cancel_hidden);
		else
			contextmenu.add(0, 1005, 0, R.string.hide);
		contextmenu.add(0, 1001, 0, R.string.info);
		contextmenu.add(0, 1002, 0, R.string.uninstall);
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		String pkg = adapter.getItemAt(i).getPackageName();
		try{
			// Tapping this app's own row does nothing.
			if(!pkg.equals(App.packageName)){
				Intent intent = createLaunchIntent(pkg);
				if(intent != null){
					// setFlags replaces the flags from createLaunchIntent.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
					intent.addCategory("android.intent.category.LAUNCHER");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.context.startActivity(intent);
				}else{
					// A null launch intent and any exception while starting both end in the same
					// toast.
					Toast.makeText(App.context, R.string.error_unable_to_switch_to, Toast.LENGTH_SHORT).show();
				}
			}
		}catch(Exception e){
			Toast.makeText(App.context, R.string.error_unable_to_switch_to, Toast.LENGTH_SHORT).show();
		}
	}

	protected void onPause()
	{
		// Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(receiver);
		// Updates are stopped only when no TaskWidget instance exists, so placed widgets keep
		// being refreshed after this screen leaves.
		if(AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(App.packageName, TaskWidget.class.getName())).length == 0)
			sendBroadcast(new Intent("stop_update"));
		super.onPause();
	}

	protected void onResume()
	{
		registerReceiver(receiver, filter);
		// Sent after registering, so the receiver is in place before updates are asked for.
		sendBroadcast(new Intent("activate_update"));
		super.onResume();
	}

	public void setTitle(CharSequence charsequence)
	{
		// Replaces the window title: the text goes to the layout's own title view, which
		// InfoReceiver fills with free memory; it needs onCreate to have run.
		titleView.setText(charsequence);
	}

}
