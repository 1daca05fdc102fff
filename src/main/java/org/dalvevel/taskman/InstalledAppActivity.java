/*
 * Lists the installed apps, which LoadAppsTask loads in the background and hands to an
 * InstalledAppCallback bound to this activity. Tapping a row opens that package's settings page,
 * and a long press asks to uninstall it. The activity records itself in
 * MainActivity.installedAppActivity so other code can reach it. The refresh button reloads with a
 * loading view, and every resume reloads quietly in place.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.task.LoadAppsTask;

/**
 * 已安装应用管理activity
 * 
 *
 */
public class InstalledAppActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	//ui
	ListView listView;
	Button refreshButton;
	private Button backupButton;
	private TextView titleView;
	//progress bar
	LinearLayout loadingView;

	//data
	public ArrayList apps;

	//adapter
	InstalledAppAdapter adapter;

	@Override
	protected void onCreate(Bundle state) {
		//inflate view
		if (App.preferences.getBoolean("use_old_style_ui", true)) {
			setContentView(R.layout.installed_app_old);
		} else {
			setContentView(R.layout.installed_app_new);
		}

		//titlebar widgets
		titleView = (TextView) findViewById(R.id.title);

		//init buttons
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
		backupButton = (Button) findViewById(R.id.btn_backup);
		backupButton.setOnClickListener(this);

		loadingView = (LinearLayout) findViewById(R.id.loading_view);

		MainActivity.installedAppActivity = this;

		setTitle(getString(R.string.app_manage) + " ( 0 )");

		apps = new ArrayList();

		//listview adapter
		adapter = new InstalledAppAdapter(this, apps);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(adapter);
		loadApps(true);

		super.onCreate(state);
	}

	/**
	 * Writes into the layout's own title TextView instead of the window title. It does nothing
	 * until onCreate has found that view.
	 */
	@Override
	public void setTitle(CharSequence cs) {
		if (titleView != null) {
			titleView.setText(cs);
		}
	}

	/**
	 * The refresh button is disabled before each load, so the button cannot start another load
	 * while one is being queued. With showLoadingAnimation true, the list is emptied, the count
	 * reset to 0 and the spinner shown in place of the list. With false, the current rows stay
	 * visible while loading.
	 */
	private void loadApps(boolean showLoadingAnimation) {
		//disable refresh button
		refreshButton.setEnabled(false);

		//show loading animation
		if (showLoadingAnimation) {
			adapter.clearApps();
			setTitle(getString(R.string.app_manage) + " ( 0 )");
			loadingView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		new LoadAppsTask(InstalledAppActivity.this, true, false,
				new InstalledAppCallback(InstalledAppActivity.this)).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_refresh: {
				loadApps(true);
				break;
			}
			case R.id.btn_backup: {
				Intent backupIntent = new Intent(InstalledAppActivity.this,
						AppBackupActivity.class);
				startActivity(backupIntent);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row position indexes the adapter's app info to get the package to open.
		ProcessUtil.openAppSettings(adapter.getAppInfo(position).getPackageName());
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		ProcessUtil.uninstallPackage(adapter.getAppInfo(position).getPackageName());

		// Returning true consumes the long press, so the row's click action does not also run.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// onResume always follows onCreate, so a first start begins two loads: the animated one
		// from onCreate and this quiet one.
		loadApps(false);
		super.onResume();
	}
}
