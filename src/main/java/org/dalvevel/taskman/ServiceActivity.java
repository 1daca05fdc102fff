/*
 * Lists running services in sorted order, with a count in the title, and opens a service's app
 * settings on tap. refreshList rebuilds the list on resume, on the refresh button and on each
 * "info" broadcast through ServiceRefreshReceiver. It also decides whether ServiceAdapter offers
 * stop buttons.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.core.RootShell;

public class ServiceActivity extends Activity
	implements android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener
{

	private ListView listView;
	private Button refreshButton;
		private ArrayList services;
		private IntentFilter filter;
		private ServiceRefreshReceiver receiver;
		private ServiceAdapter adapter;
		/**
		 * Read by ServiceAdapter while binding rows; set at the end of each refreshList.
		 */
		boolean controlEnabled;
	public final void refreshList()
	{
		ArrayList arraylist = ProcessUtil.getRunningServices();
		Collections.sort(arraylist);
		services.clear();
		services.addAll(arraylist);
		adapter.notifyDataSetChanged();
		// Example: 12 services give the service label followed by " ( 12 )".
		setTitle(getString(R.string.service) + " ( " + adapter.getCount() + " )");
		// From API 8 on, services can only be stopped through the root shell
		if(Build.VERSION.SDK_INT < 8 || RootShell.isRunning())
		{
			controlEnabled = true;
		} else
		{
			controlEnabled = false;
		}
	}

	public void onClick(View view)
	{
		switch(view.getId())
		{
		default:
			return;

		// Only the refresh button reloads, and it exists only in the old-style layout.
		case R.id.refresh: 
			break;
		}
		refreshList();
	}

	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		if(App.preferences.getBoolean("use_old_style_ui", true)){
			setContentView(R.layout.service_old);
			refreshButton = (Button)findViewById(R.id.refresh);
			refreshButton.setOnClickListener(this);
		}else{
			setContentView(R.layout.service_new);
		}
		// Placeholder count until the first refresh in onResume.
		setTitle(getString(R.string.service) + " ( 0 )");
		listView = (ListView)findViewById(R.id.list);
		services = new ArrayList();
		adapter = new ServiceAdapter(this, services);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		receiver = new ServiceRefreshReceiver(this);
		filter = new IntentFilter("info");
		MainActivity.serviceActivity = this;
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		ProcessUtil.openAppSettings(adapter.getItemAt(i).getPackageName());
	}

	protected void onPause()
	{
		unregisterReceiver(receiver);
		super.onPause();
	}

	protected void onResume()
	{
		// Refreshing before registering gives current data on return; the receiver then keeps the
		// list current.
		refreshList();
		registerReceiver(receiver, filter);
		super.onResume();
	}
}
