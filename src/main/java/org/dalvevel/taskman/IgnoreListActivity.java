/*
 * Shows the ignore list as app items, lets the user add entries through AddIgnoreActivity, and
 * backs up or restores the ignore and hidden lists as a text file on external storage. The shared
 * apps list is what the adapter displays. reloadList rebuilds it from the database on create, when
 * the add screen returns RESULT_OK, and after every import. The backup file holds one entry per
 * line, "ignore:" or "hide:" followed by a package name. exportList writes that format and
 * importList reads it. The confirm dialogs' positive buttons get listener objects built with this
 * activity and the target file.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.dalvevel.taskman.core.DbHelper;
import org.dalvevel.taskman.core.AppLog;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.AppItem;

/**
 * 忽略列表activity
 *
 */
public class IgnoreListActivity extends Activity implements View.OnClickListener {

	//ui
	private Button backButton;
	private Button addButton;
	private Button importButton;
	private Button exportButton;
	private ListView listView;

	//adapter
	public IgnoreListAdapter adapter;

	//data
	private ArrayList apps = new ArrayList();

	/**
	 * Views and the adapter are set up before reloadList, because reloadList notifies the adapter
	 * as it adds items.
	 */
	@Override
	protected void onCreate(Bundle state) {
		//inflate view
		setContentView(R.layout.ignore_list);

		//init buttons
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(this);
		importButton = (Button) findViewById(R.id.btn_import);
		importButton.setOnClickListener(this);
		exportButton = (Button) findViewById(R.id.btn_export);
		exportButton.setOnClickListener(this);

		//init listview
		listView = (ListView) findViewById(R.id.list);
		// The adapter is given the same apps list that reloadList clears and fills in place, so
		// apps must never be replaced by a new list object.
		adapter = new IgnoreListAdapter(this, this, apps);
		listView.setAdapter(adapter);
		reloadList();

		super.onCreate(state);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_add:
				Intent intent = new Intent(IgnoreListActivity.this,
						AddIgnoreActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.btn_import:
				// Import stops with a toast if the external storage root is missing, absent or
				// unreadable.
				File sd = Environment.getExternalStorageDirectory();
				if (sd == null || !sd.exists() || !sd.canRead()) {
					UiMessages.showToast(getString(R.string.sd_unavailable));
					break;
				}
				// The path is resolved under the storage root as taskman/list.bak, the same file
				// that export writes.
				final File backupFile = new File(sd, "/taskman/list.bak");
				// The alert shows the file name and the folder it was looked for in, so the user
				// can see where to place the backup.
				if (!backupFile.exists()) {
					String msg = String.format(
									getString(R.string.err_backup_file_not_found),
									"list.bak");
					msg += "\n" + backupFile.getParent() + "/";
					UiMessages.showAlert(this, null, msg);
					break;
				}

				// 确认后执行导入
				new AlertDialog.Builder(this)
						.setMessage(R.string.import_confirm)
						.setPositiveButton(R.string.ok,
								new ImportListListener(this, backupFile))
						.setNegativeButton(R.string.cancel, null).show();
				break;
			case R.id.btn_export:
				sd = Environment.getExternalStorageDirectory();
				if (sd == null || !sd.exists() || !sd.canRead()) {
					UiMessages.showToast(getString(R.string.sd_unavailable));
					break;
				}
				// Unlike import, the file need not exist yet; exportList creates its folder and
				// the file.
				final File file  = new File(sd, "/taskman/list.bak");

				// 执行备份
				new AlertDialog.Builder(this)
						.setMessage(R.string.export_confirm)
						.setPositiveButton(R.string.ok,
								new ExportListListener(this, file))
						.setNegativeButton(R.string.cancel, null).show();
				break;
		}
	}

	/**
	 * Package names come from the database, and the helper is closed before the UI is touched.
	 * Names "system" and "android" and this app's own package are skipped. So are names for which
	 * ProcessUtil.loadAppItem returns null. The adapter is notified after each add, so rows appear
	 * one by one.
	 */
	final void reloadList() {
		//获取忽略名单
		DbHelper helper = new DbHelper();
		ArrayList list = helper.getIgnoreList();
		helper.close();
		int len = list.size();

		//更新界面
		if (apps.size() > 0) {
			// Notifying right after the clear keeps the adapter from showing old rows while the
			// new ones are loaded.
			apps.clear();
			adapter.notifyDataSetChanged();
		}

		for (int i = 0; i < len; i++) {
			String name = (String) list.get(i);
			if (name.equals("system") || name.equals("android")
					|| name.equals(App.packageName)) {
				continue;
			}
			AppItem item = ProcessUtil.loadAppItem(name);
			if (item != null) {
				apps.add(item);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 从备份文件导入名单, 每行格式为 "ignore:包名" 或 "hide:包名"
	 */
	static void importList(IgnoreListActivity activity, File file) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				// Example: "ignore:com.example.app" splits into two parts and is applied. "a:b:c"
				// gives three parts and is skipped. "ignore:" gives one part, because split drops
				// trailing empty strings, so it is skipped too.
				String[] parts = line.split(":");
				if (parts.length != 2) {
					continue;
				}
				// Whitespace around either side is trimmed, so " hide : pkg " is accepted. A side
				// that is empty after trimming drops the line.
				parts[0] = parts[0].trim();
				parts[1] = parts[1].trim();
				if (parts[0].length() == 0 || parts[1].length() == 0) {
					continue;
				}
				if (parts[0].equals("ignore")) {
					// "ignore" lines pass (false, true) to setListed and "hide" lines pass (true,
					// false). Any other prefix is only logged.
					ProcessUtil.setListed(parts[1], false, true);
					AppLog.debug("import> " + parts[0] + " " + parts[1]);
				} else if (parts[0].equals("hide")) {
					ProcessUtil.setListed(parts[1], true, false);
					AppLog.debug("import> " + parts[0] + " " + parts[1]);
				} else {
					AppLog.debug("import> error line:" + line);
				}
			}
			UiMessages.showAlert(activity, null,
					activity.getString(R.string.import_finish));
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the lines read so far stay applied and the message is shown. The
			// reader is still closed in finally.
			UiMessages.showAlert(activity, null, e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		// Runs after both success and failure, so the screen reflects whatever was imported.
		activity.reloadList();
	}

	/**
	 * 把忽略名单和隐藏名单导出到备份文件
	 */
	static void exportList(IgnoreListActivity activity, File file) {
		// Both lists are read before the file is opened, and the helper is closed only after the
		// writer is finished.
		DbHelper helper = new DbHelper();
		ArrayList ignoreList = helper.getIgnoreList();
		ArrayList hiddenList = helper.getHiddenList();
		PrintWriter writer = null;
		try {
			// mkdirs creates the taskman folder if needed. createNewFile does nothing if the file
			// exists, and PrintWriter then truncates it, so an export replaces the old backup.
			file.getParentFile().mkdirs();
			file.createNewFile();
			writer = new PrintWriter(file);
			// All ignore entries are written first, then all hide entries, each as "prefix:name"
			// on its own line, the format importList parses.
			for (int i = 0; i < ignoreList.size(); i++) {
				String line = "ignore:" + (String) ignoreList.get(i) + "\n";
				writer.write(line);
				AppLog.debug("export> " + line);
			}
			for (int i = 0; i < hiddenList.size(); i++) {
				String line = "hide:" + (String) hiddenList.get(i) + "\n";
				writer.write(line);
				AppLog.debug("export> " + line);
			}
			UiMessages.showAlert(activity, null,
					activity.getString(R.string.export_finish) + "\n"
							+ file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			UiMessages.showAlert(activity, null, e.getMessage());
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		helper.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK triggers a reload; requestCode is not checked, and any other result
		// leaves the list as it is.
		if (resultCode == RESULT_OK) {
			//清空内容,重载列表
			apps.clear();
			adapter.notifyDataSetChanged();
			reloadList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
