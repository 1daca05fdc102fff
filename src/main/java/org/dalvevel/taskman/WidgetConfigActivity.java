/*
 * Lets the user pick a look for a newly placed home-screen widget. The tapped position is stored
 * as widget_style and the widget gets the matching layout. TaskManService is then started with
 * "activate_update" and the process list is refreshed. Finally the activity returns the widget id
 * and closes.
 */
package org.dalvevel.taskman;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;

import java.util.ArrayList;

import org.dalvevel.taskman.service.TaskManService;

public class WidgetConfigActivity extends ListActivity
	implements android.widget.AdapterView.OnItemClickListener
{
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setTitle(R.string.choose_widget_style);
		ArrayList arraylist = new ArrayList();
		ArrayAdapter arrayadapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, arraylist);
		arraylist.add(getString(R.string.transparent_without_title));
		arraylist.add(getString(R.string.ring_with_title));
		arraylist.add(getString(R.string.tv_without_title));
		arraylist.add(getString(R.string.black_without_title));
		getListView().setAdapter(arrayadapter);
		getListView().setOnItemClickListener(this);
		// The id comes from the launching intent's extras and defaults to 0 if absent; it is
		// reused for the update and the result.
		appWidgetId = getIntent().getExtras().getInt("appWidgetId", 0);
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		// The raw position is stored, so reordering the list in onCreate changes what saved values
		// mean.
		App.preferences.edit().putInt("widget_style", i).commit();
		AppWidgetManager appwidgetmanager = AppWidgetManager.getInstance(this);
		RemoteViews views;
		// Positions follow the list order built in onCreate: 0 transparent, 1 ring, 2 tv; position
		// 3 and any other value fall through default to the black layout.
		switch(i)
		{
		default:
			views = new RemoteViews(getPackageName(), R.layout.widget_black_without_title);
			break;

		case 0:
			views = new RemoteViews(getPackageName(), R.layout.widget_transparent_without_title);
			break;

		case 1:
			views = new RemoteViews(getPackageName(), R.layout.widget_ring_with_title);
			break;
		case 2:
			views = new RemoteViews(getPackageName(), R.layout.widget_tv_without_title); 
		}
		appwidgetmanager.updateAppWidget(appWidgetId, views);
		Intent result = new Intent();
		result.putExtra("appWidgetId", appWidgetId);
		Intent intent = new Intent(this, TaskManService.class);
		intent.setAction("activate_update");
		startService(intent);
		App.service.refreshProcessList();
		// RESULT_OK with the widget id in the result intent tells the host to keep the new
		// widget.
		setResult(RESULT_OK, result);
		finish();
	}

	private int appWidgetId;
}
