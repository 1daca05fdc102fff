/*
 * On a checkbox click, copies the box's new checked state into its FileItem. It then asks the file
 * list adapter whether any item is selected and updates the activity's buttons to match.
 */
package org.dalvevel.taskman;

import android.view.View;
import android.widget.CheckBox;

import org.dalvevel.taskman.model.FileItem;

final class FileCheckListener implements
		android.view.View.OnClickListener {
	private final FileItem item;
	final FileListAdapter adapter;

	FileCheckListener(FileListAdapter fileListAdapter,
			FileItem fileItem) {
		super();
		this.adapter = fileListAdapter;
		this.item = fileItem;
	}

	@Override
	public final void onClick(View view) {
		CheckBox checkbox = (CheckBox) view;
		this.item.setSelected(checkbox.isChecked());
		// hasCheckedItems returns false when selection mode is off, so in that case the buttons
		// are updated as if nothing were checked.
		this.adapter.activity.updateButtons(this.adapter.activity.adapter.hasCheckedItems());
	}
}
