/*
 * Lists user or system apps for APK backup. loadApps runs LoadAppsTask with an AppBackupCallback
 * for the chosen type. Rows are picked into the adapter's selected list by tapping or by the
 * select-all toggle. The backup button then asks whether old APKs should be deleted and hands the
 * selection to the matching listener. showUserApps holds the type being shown, and allSelected
 * holds what the select-all button will do next.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.AppInfo;
import org.dalvevel.taskman.task.LoadAppsTask;

public class AppBackupActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button backupButton;
	private Button selectAllButton;
	private Button switchTypeButton;

	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	private ListView listView;
	public AppBackupAdapter adapter;

	/**
	 * True means the next select-all press selects every app; false means it clears the selection.
	 * onItemClick keeps this flag in step with picks made by hand.
	 */
	private boolean allSelected = true;
	private boolean showUserApps = true;

	/**
	 * The title names the type being shown, while the switch button names the other type; e.g.
	 * with user apps shown, the button reads the system label plus "APP".
	 */
	final void updateTitle() {
		if (showUserApps) {
			this.setTitle(this.getString(R.string.apk_backup) + "  ( "
					+ this.getString(R.string.user) + "APP )");
			this.switchTypeButton.setText(this.getString(R.string.system)
					+ "APP");
		} else {
			this.setTitle(this.getString(R.string.apk_backup) + "  ( "
					+ this.getString(R.string.system) + "APP )");
			this.switchTypeButton
					.setText(this.getString(R.string.user) + "APP");
		}
	}

	private void loadApps(boolean userApps) {
		LoadAppsTask task = new LoadAppsTask(this, userApps, true,
				new AppBackupCallback(this));
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_switch_app_type:
			// The flag flips before loading, so the task fetches the newly chosen type.
			showUserApps = !showUserApps;
			this.loadApps(showUserApps);
			break;
		case R.id.btn_select_all:
			if (allSelected) {
				// 选择所有
				adapter.getSelectedApps().clear();
				adapter.getSelectedApps().addAll(apps);
				adapter.notifyDataSetChanged();
				backupButton.setEnabled(true);
			} else {
				// 清除所有的选择
				adapter.getSelectedApps().clear();
				adapter.notifyDataSetChanged();
			}
			allSelected = !allSelected;
			break;

		case R.id.btn_backup:
			final ArrayList<AppInfo> selectedApps = adapter.getSelectedApps();
			if (selectedApps.size() == 0) {
				UiMessages.showAlert(this, getString(R.string.tips),
						getString(R.string.please_select_at_least_one));
			} else {
				// Nothing picked gives an alert; otherwise both dialog buttons pass the same
				// selected list, and the choice only decides whether old APKs are deleted or kept.
				new AlertDialog.Builder(this)
						.setTitle(R.string.tips)
						.setMessage(R.string.app_backup_delete_old_apk_alert)
						.setPositiveButton(R.string.delete,
								new BackupDeleteOldListener(this, selectedApps))
						.setNegativeButton(R.string.keep,
								new BackupKeepOldListener(this, selectedApps))
						.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.setContentView(R.layout.app_backup);

		this.switchTypeButton = (Button) findViewById(R.id.btn_switch_app_type);
		this.switchTypeButton.setText(this.getString(R.string.user) + "APP");
		this.switchTypeButton.setOnClickListener(this);
		updateTitle();
		this.selectAllButton = (Button) findViewById(R.id.btn_select_all);
		this.selectAllButton.setOnClickListener(this);
		this.backupButton = (Button) findViewById(R.id.btn_backup);
		this.backupButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.list);
		adapter = new AppBackupAdapter(this, apps);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		this.loadApps(showUserApps);

		// Default result, so any exit without a later setResult reports RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppInfo app = apps.get(position);
		// Tapping toggles the app in or out of the selected list and redraws the rows.
		if (adapter.getSelectedApps().contains(app)) {
			adapter.getSelectedApps().remove(app);
			adapter.notifyDataSetChanged();
		} else if (!adapter.getSelectedApps().contains(app)) {
			adapter.getSelectedApps().add(app);
			adapter.notifyDataSetChanged();
		}

		int count = adapter.getSelectedApps().size();
		backupButton.setEnabled(count > 0);

		// Example: with 5 apps, picking all 5 by hand sets the flag false, so the next press
		// clears; unpicking down to 0 sets it true again. Counts in between leave the flag as it
		// was.
		if (count == 0) {
			allSelected = true;
		} else if (count == apps.size()) {
			allSelected = false;
		}
	}
}
