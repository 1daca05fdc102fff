/*
 * Lets the user pick installed apps to exclude from monitoring. onCreate binds the adapter to the
 * apps list and starts AppListLoadTask with an IgnoreListCallback. Tapping a row toggles its
 * package in the adapter's picked set. The finish button writes the picks to the database and to
 * ProcessUtil's static sets. The result defaults to RESULT_CANCELED and becomes RESULT_OK only
 * when at least one package was saved.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import org.dalvevel.taskman.core.DbHelper;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.model.AppInfo;
import org.dalvevel.taskman.task.AppListLoadTask;

public class AddIgnoreActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public AddIgnoreAdapter adapter;
	/**
	 * Shared with the adapter, and onItemClick reads it by row position, so its order must match
	 * the rows shown.
	 */
	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	private ListView listView;
	private Button finishButton;
	private CheckBox hiddenCheckBox;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_finish:
			int ignoredCount = adapter.getIgnoredCount();
			if (ignoredCount > 0) {
				DbHelper db = new DbHelper();
				// With the hidden box ticked, each package is stored as both ignored and hidden
				// and joins both static sets; otherwise it is stored only as ignored.
				if (hiddenCheckBox.isChecked()) {
					// 添加为不监控+隐藏
					for (int i = 0; i < ignoredCount; i++) {
						String packageName = adapter.getIgnoredAt(i);
						db.addIgnoredAndHidden(packageName);
						// The static sets in ProcessUtil are updated in the same loop as the
						// database, so both end up holding the same packages.
						ProcessUtil.ignoredPackages.add(packageName);
						ProcessUtil.hiddenPackages.add(packageName);
					}
				} else {
					// 添加为不监控
					for (int i = 0; i < ignoredCount; i++) {
						String packageName = adapter.getIgnoredAt(i);
						db.addIgnore(packageName);
						ProcessUtil.ignoredPackages.add(packageName);
					}
				}
				// One helper serves every write and is closed once, after the loop.
				db.close();
				setResult(Activity.RESULT_OK);
			}
			// The screen closes whether or not anything was picked; with nothing picked, the
			// default cancelled result stands.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.add_ignore);

		hiddenCheckBox = (CheckBox) findViewById(R.id.add_hidden);
		hiddenCheckBox.setText("   " + getString(R.string.add_hidden));

		finishButton = (Button) findViewById(R.id.btn_finish);
		finishButton.setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		adapter = new AddIgnoreAdapter(this, apps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		new AppListLoadTask(this, new IgnoreListCallback(this)).execute();

		// Default result, so leaving by cancel or back reports RESULT_CANCELED; only a save with
		// picks overrides it.
		setResult(Activity.RESULT_CANCELED);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppInfo app = apps.get(position);
		String packageName = app.getPackageName();
		if (adapter.isIgnored(packageName)) {
			adapter.removeIgnored(packageName);
		} else {
			adapter.addIgnored(packageName);
		}
		// Finish is enabled only while at least one package is picked; e.g. picking and then
		// unpicking the same app disables it again.
		finishButton.setEnabled(adapter.getIgnoredCount() > 0);
	}
}
