/*
 * File browser over external storage. navigateTo empties the items list shared with the adapter,
 * shows the loading view and starts ListFilesTask with listCallback. Checked rows drive the button
 * bar through updateButtons. Copy or cut stores a FileClipboard with the source folder and files,
 * and paste sets its target folder and runs PasteTask. Context menu ids 11 to 18 are added in
 * onCreateContextMenu and handled in onContextItemSelected. onCreate must create the adapter and
 * find the buttons before initStorage, because initStorage reaches updateClipboard and
 * updateButtons.
 */
package org.dalvevel.taskman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.dalvevel.taskman.core.AppLog;
import org.dalvevel.taskman.core.UiMessages;
import org.dalvevel.taskman.model.ClipMode;
import org.dalvevel.taskman.model.FileClipboard;
import org.dalvevel.taskman.model.FileItem;
import org.dalvevel.taskman.model.FileType;
import org.dalvevel.taskman.model.ResultCallback;
import org.dalvevel.taskman.task.ListFilesTask;
import org.dalvevel.taskman.task.PasteTask;
import org.dalvevel.taskman.task.ZipTask;

public class FileActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	ListView listView;

	LinearLayout loadingView;
	/**
	 * Raw list shared with the adapter and cast to FileItem on read. Below the root, row 0 is the
	 * entry leading up: onItemClick goes up from it, select-all skips it and it gets no context
	 * menu.
	 */
	ArrayList items;

	FileListAdapter adapter;

	/**
	 * Titles go only to the custom title view, which only the old-style layout has; with the new
	 * layout titleView is null and titles are dropped, since super is not called.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private TextView titleView;

	private Button backButton;
	Button newFolderButton;
	private Button pasteButton;
	private Button selectButton;
	private Button copyButton;
	private Button cutButton;
	private Button cancelButton;
	private Button deleteButton;
	private StorageReceiver updateReceiver;
	private StorageReceiver mediaReceiver;
	private IntentFilter mediaFilter;
	private IntentFilter updateFilter;

	/**
	 * Static, so other code can read them; finish and navigateTo compare the two to decide between
	 * going up and leaving.
	 */
	public static File rootDir;
	public static File currentDir;

	/**
	 * Maps a folder path to the first visible row, saved when leaving that folder for another one
	 * and only when the list was scrolled past the top.
	 */
	HashMap scrollPositions = new HashMap();

	private FileClipboard clipboard;

	/**
	 * Whether the last select-all press checked rows; each press applies the opposite, and
	 * navigateTo resets it to false.
	 */
	private boolean selectAll = false;

	private Handler handler = new FileRefreshHandler(FileActivity.this);

	private ResultCallback listCallback = new FileListCallback(FileActivity.this);

	private final DecimalFormat sizeFormat = new DecimalFormat("#.##");

	private MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();

	final void initStorage() {
		// A missing storage root only shows a toast, and browsing still starts there. The
		// clipboard is reset first so the button bar matches an empty clipboard.
		rootDir = Environment.getExternalStorageDirectory();
		if (!rootDir.exists()) {
			UiMessages.showToast(getString(R.string.sd_unavailable));
		}
		AppLog.debug("HOME_PATH=" + rootDir);
		updateClipboard(null);
		if (rootDir != null) {
			navigateTo(rootDir, false);
		}
	}

	private void confirmDelete(ArrayList<FileItem> files) {
		String items;
		int count = files.size();
		// More than one file shows a count, e.g. 3 files give "3" followed by the item_count text;
		// one file shows its name. Callers pass at least one file, because the single case reads
		// get(0).
		if (count > 1) {
			items = count + this.getString(R.string.item_count);
		} else {
			items = files.get(0).getName();
		}
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this).setMessage(
				this.getString(R.string.delete_confirm) + "\n" + items + " ?");
		confirmDialog.setPositiveButton(this.getString(R.string.ok),
				new DeleteFilesListener(this, files));
		confirmDialog.setNegativeButton(this.getString(R.string.cancel), null);

		confirmDialog.show();
	}

	void uncompress(FileItem item) {
		String zipPath = item.getPath();
		ZipTask task = new ZipTask(this, zipPath);
		task.execute();
	}

	private void copyOrCut(FileClipboard clip) {
		this.updateClipboard(clip);
		UiMessages.showToast(clip.getMode() == ClipMode.COPY ? this
				.getString(R.string.copy) : this.getString(R.string.cut));
	}

	private void updateClipboard(FileClipboard clip) {
		this.clipboard = clip;
		// The adapter's selection mode is on only while the clipboard is empty, and the bar is
		// rebuilt from whether any rows are still checked.
		adapter.setSelectionMode(clip == null);
		updateButtons(adapter.hasCheckedItems());
	}

	public final void navigateTo(File currentFolder, boolean goUp) {
		// The scroll position is saved only when moving into another folder; going up (goUp true)
		// saves nothing for the folder being left.
		if (this.currentDir != null && !goUp
				&& listView.getFirstVisiblePosition() > 0) {
			scrollPositions.put(this.currentDir.getPath(),
					listView.getFirstVisiblePosition());
		}

		updateButtons(false);
		this.currentDir = currentFolder;

		// Disabled at the storage root, so the button cannot climb above it.
		backButton.setEnabled(!this.currentDir.equals(rootDir));

		// Rows are emptied and the loading view replaces the list until the listing task reports
		// back through listCallback.
		items.clear();
		adapter.notifyDataSetChanged();

		setTitle(currentFolder.getPath());
		loadingView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		selectAll = false;
		new ListFilesTask(currentFolder, listCallback).execute();
	}

	/**
	 * selectionMode shows the actions for checked rows and hides new-folder. Paste and cancel
	 * follow the clipboard on their own, and the title shows only when neither is in use.
	 */
	public final void updateButtons(boolean selectionMode) {
		if (selectionMode) {
			newFolderButton.setVisibility(View.GONE);
			selectButton.setVisibility(View.VISIBLE);
			copyButton.setVisibility(View.VISIBLE);
			cutButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			newFolderButton.setVisibility(View.VISIBLE);
			selectButton.setVisibility(View.GONE);
			copyButton.setVisibility(View.GONE);
			cutButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}

		if (clipboard == null) {
			cancelButton.setVisibility(View.GONE);
			pasteButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			pasteButton.setVisibility(View.VISIBLE);
		}

		if (titleView != null) {
			if (!selectionMode && clipboard == null) {
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The back key arrives here through onBackPressed. Back at a subfolder goes up one level
	 * instead of closing. Receivers are unregistered when leaving from the root, or else at destroy.
	 * unregisterReceiver throws IllegalArgumentException for a receiver not registered, so errors
	 * are swallowed.
	 */
	@Override
	public void finish() {
		if (currentDir.equals(rootDir)) {
			try {
				unregisterReceiver(mediaReceiver);
				unregisterReceiver(updateReceiver);
			} catch (Exception e) {
			}
			super.finish();
		} else {
			navigateTo(currentDir.getParentFile(), true);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select: {
			// Below the root, row 0 is the up entry and is never checked.
			for (int i = 0; i < items.size(); i++) {
				if (i == 0 && !currentDir.equals(rootDir))
					continue;
				FileItem f = (FileItem) items.get(i);
				f.setSelected(!selectAll);
			}
			selectAll = !selectAll;
			adapter.notifyDataSetChanged();
			updateButtons(adapter.hasCheckedItems());
			break;
		}
		case R.id.btn_copy:
		case R.id.btn_cut:
			// Copy and cut share this path and differ only in mode. Checked rows are collected and
			// unchecked together, so the clipboard holds the files while the list shows no checks.
			ArrayList<FileItem> toCopy = new ArrayList<FileItem>();
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				FileItem item = adapter.getFileItem(i);
				if (item.isSelected()) {
					toCopy.add(item);
					item.setSelected(false);
				}
			}
			ClipMode mode = (v.getId() == R.id.btn_copy) ? ClipMode.COPY
					: ClipMode.CUT;
			String path = currentDir.getPath();
			// The source folder is recorded so paste can refuse to paste back into it.
			FileClipboard clip = new FileClipboard(mode, path, toCopy);
			copyOrCut(clip);
			break;
		// Three outcomes: an empty clipboard toasts and resets the bar. Pasting into the source
		// folder toasts and keeps the clipboard so another folder can be chosen. Otherwise the
		// paste runs and the clipboard is cleared.
		case R.id.btn_paste: {
			if (clipboard == null) {
				// 剪贴板为空
				UiMessages.showToast(getString(R.string.no_available_file_to_paste));
				updateClipboard(null);
				break;
			} else if (currentDir.getPath().equals(clipboard.getFrom())) {
				// 当前路径和原路径相同，不能粘贴
				UiMessages
						.showToast(getString(R.string.paste_path_same_to_ori_path));
				break;
			} else {
				// PASTE
				if (clipboard != null && clipboard.getFiles().size() > 0) {
					// The target folder is set on the clipboard itself before PasteTask receives
					// it; the clipboard is then cleared whether or not a paste started.
					clipboard.setTo(currentDir.getPath());
					new PasteTask(FileActivity.this, clipboard).execute();
				} else {
					UiMessages
							.showToast(getString(R.string.no_available_file_to_paste));
				}
				updateClipboard(null);
				break;
			}
		}
		case R.id.btn_delete: {
			ArrayList<FileItem> toDelete = new ArrayList<FileItem>();
			int itemCount = adapter.getCount();
			for (int i = 0; i < itemCount; i++) {
				FileItem item = adapter.getFileItem(i);
				if (item.isSelected()) {
					toDelete.add(item);
				}
			}

			confirmDelete(toDelete);
			break;
		}
		case R.id.btn_new_folder: {
			// The folder is captured when the button is pressed, and the callback is bound to it.
			final File folder = currentDir;
			NameDialog dialog = new NameDialog(FileActivity.this,
					getString(R.string.new_folder),
					new CreateDirCallback(FileActivity.this, folder));

			dialog.show();
			break;
		}
		case R.id.btn_back:
			// Unlike finish, this does not check for the root; navigateTo disables the button
			// there.
			navigateTo(currentDir.getParentFile(), true);
			break;
		case R.id.btn_cancel:
			updateClipboard(null);
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case 11: // copy
		case 12: { // Cut
			// Single-file copy or cut builds the same kind of clipboard as the toolbar buttons,
			// from the long-pressed row only.
			FileItem fi = adapter.getFileItem(info.position);
			ArrayList<FileItem> files = new ArrayList<FileItem>();
			files.add(fi);
			// Id 12 is cut; 11 falls through to copy.
			ClipMode mode = (item.getItemId() == 12) ? ClipMode.CUT
					: ClipMode.COPY;
			String path = currentDir.getPath();
			FileClipboard clip = new FileClipboard(mode, path, files);
			copyOrCut(clip);
			break;
		}
		case 13: { // createZip
			String zipPath = adapter.getFileItem(info.position).getPath();
			ZipTask task = new ZipTask(FileActivity.this, zipPath);
			task.execute();
			break;
		}
		case 14: { // SEND
			try {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("application/*");
				String path = adapter.getFileItem(info.position).getPath();
				shareIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(path)));
				FileActivity.this.startActivity(shareIntent);
			} catch (Exception e) {
				Toast.makeText(FileActivity.this,
						R.string.send_operation_not_support, Toast.LENGTH_SHORT)
						.show();
				e.printStackTrace();
			}
			break;
		}
		case 15: { // unzip
			uncompress(adapter.getFileItem(info.position));
			break;
		}
		case 16: { // RENAME
			String path = adapter.getFileItem(info.position).getPath();
			File file = new File(path);

			NameDialog renameDialog = new NameDialog(FileActivity.this,
					getString(R.string.rename), file.getName(),
					new RenameCallback(FileActivity.this, file));
			renameDialog.show();
			break;
		}
		case 17: { // DELETE
			ArrayList<FileItem> delTempFiles = new ArrayList<FileItem>();
			delTempFiles.add(adapter.getFileItem(info.position));

			confirmDelete(delTempFiles);
			break;
		}
		case 18: { // INFO
			String infoPath = adapter.getFileItem(info.position).getPath();
			File infoFile = new File(infoPath);

			String msg = "";
			msg += getString(R.string.file_name) + infoFile.getName() + "\n";
			msg += getString(R.string.file_path) + infoFile.getParent() + "\n";
			if (infoFile.isFile()) {
				// The size is shown in the largest unit reached, with up to two decimals, followed
				// by the raw count; e.g. 1536 bytes gives "1.5 KB" and "1536 bytes". The GB test
				// is strict, so exactly 1073741824 bytes shows as 1024 MB.
				msg += getString(R.string.file_size);
				long size = infoFile.length();
				if (size > 1024 * 1024 * 1024) {
					msg += sizeFormat.format(1.0 * size / (1024 * 1024 * 1024))
							+ " GB\n" + size + " bytes";
				} else if (size >= 1024 * 1024) {
					msg += sizeFormat.format(1.0 * size / (1024 * 1024))
							+ " MB\n" + size + " bytes";
				} else if (size >= 1024) {
					msg += sizeFormat.format(1.0 * size / 1024) + " KB\n" + size
							+ " bytes";
				} else {
					msg += size + " byte";
				}
			} else {
				// For a folder, this counts its direct entries only, not nested ones.
				// An unreadable or vanished entry has no listing and counts 0.
				String[] subFiles = infoFile.list();
				int subFileCount = subFiles == null ? 0 : subFiles.length;
				msg += getString(R.string.file_count) + subFileCount;
			}
			UiMessages.showAlert(FileActivity.this, getString(R.string.info),
					msg);
			break;
		}
		case 19: { // 新建文件夹
			new NameDialog(FileActivity.this,
					getString(R.string.new_folder), null,
					new CreateFolderCallback(FileActivity.this));
			break;
		}
		default:
			break;
		}

		// Handled or not, the item is also passed to the default handling, and its result is
		// returned.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores this activity in a static field of MainActivity, so other code can reach it.
		MainActivity.fileActivity = this;

		// The old-style layout is used when the preference is unset, and only that layout provides
		// the title view.
		if (App.preferences.getBoolean("use_old_style_ui", true)) {
			this.setContentView(R.layout.file_old);
			titleView = (TextView) findViewById(R.id.title);
		} else {
			this.setContentView(R.layout.file_new);
		}

		this.loadingView = (LinearLayout) findViewById(R.id.loading_view);

		this.listView = (ListView) findViewById(R.id.list);
		this.items = new ArrayList();

		adapter = new FileListAdapter(this, items, handler);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		this.selectButton = (Button) findViewById(R.id.btn_select);

		this.copyButton = (Button) findViewById(R.id.btn_copy);
		this.cutButton = (Button) findViewById(R.id.btn_cut);
		this.deleteButton = (Button) findViewById(R.id.btn_delete);

		this.copyButton.setOnClickListener(this);
		this.selectButton.setOnClickListener(this);
		this.cutButton.setOnClickListener(this);
		this.deleteButton.setOnClickListener(this);

		this.pasteButton = (Button) findViewById(R.id.btn_paste);
		this.pasteButton.setOnClickListener(this);
		this.cancelButton = (Button) findViewById(R.id.btn_cancel);
		this.cancelButton.setOnClickListener(this);
		this.backButton = (Button) findViewById(R.id.btn_back);
		this.backButton.setOnClickListener(this);
		this.newFolderButton = (Button) findViewById(R.id.btn_new_folder);
		this.newFolderButton.setOnClickListener(this);

		this.registerForContextMenu(listView);

		// Runs after the adapter and every button exist, because it updates both.
		this.initStorage();

		// One receiver per filter, so each can be unregistered on its own.
		updateReceiver = new StorageReceiver(this);
		mediaReceiver = new StorageReceiver(this);

		// Media mount and unmount broadcasts carry a file URI, so the filter needs the file scheme
		// to match them. The update filter matches its action with no data.
		mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		updateFilter = new IntentFilter("action_update_files");
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addDataScheme("file");

		registerReceiver(mediaReceiver, mediaFilter);
		registerReceiver(updateReceiver, updateFilter);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// No menu for the up entry below the root; at the root, row 0 is an ordinary file.
		if (info.position != 0 || currentDir.equals(rootDir)) {
			menu.setHeaderTitle(getText(R.string.option));
			// Copy and cut are offered only while the clipboard is empty.
			if (clipboard == null) {
				menu.add(0, 11, 0, this.getString(R.string.copy));
				menu.add(0, 12, 0, this.getString(R.string.cut));
			}
			FileItem fi = adapter.getFileItem(info.position);
			if (fi.getType() != FileType.FOLDER) {
				menu.add(0, 14, 0, this.getString(R.string.send));
			}

			// Names ending in .zip get uncompress; everything else, folders included, gets
			// compress.
			if (fi.getName().endsWith(".zip")) {
				menu.add(0, 15, 0, this.getString(R.string.uncompress));
			} else {
				menu.add(0, 13, 0, this.getString(R.string.compress));
			}
			menu.add(0, 17, 0, this.getString(R.string.delete));
			menu.add(0, 16, 0, this.getString(R.string.rename));

			menu.add(0, 18, 0, this.getString(R.string.info));

			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	protected void onDestroy() {
		// The receivers may already be gone after finish at the root, so unregister errors are
		// ignored here as well.
		try {
			unregisterReceiver(mediaReceiver);
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileItem item = adapter.getFileItem(position);
		Uri uri = Uri.parse("file://" + item.getPath());
		if (item.getType() == FileType.FOLDER) {
			// Position 0 is passed as going up, so no scroll position is saved for the folder
			// being left.
			navigateTo(new File(item.getPath()), (position == 0));
		} else {
			try {
				// The extension is the text after the last dot in the full path; e.g.
				// "/sdcard/a.tar.gz" gives "gz", and a path with no dot gives an empty one.
				String[] arr = item.getPath().split("\\.");
				String extend = "";
				if (arr.length > 1) {
					extend = arr[arr.length - 1];
				}
				if (extend.equals("zip")) {

					AlertDialog dialog = new AlertDialog.Builder(
							FileActivity.this)
							.setMessage("是否解压到当前文件夹？")
							.setPositiveButton(
									getText(R.string.ok),
									new UncompressListener(FileActivity.this,
											item))
							.setNegativeButton(getText(R.string.cancel), null)
							.show();
				} else {
					// An extension that MimeTypeMap doesn't know gives a null type, so the intent
					// carries only the file URI.
					String mime = mimeTypes.getMimeTypeFromExtension(extend);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, mime);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/*");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

}
