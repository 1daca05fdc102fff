/*
 * Builds an AlertDialog around an inflated input layout in the constructor and shows it later
 * through show(). OK hands the typed text to the callback through InputConfirmListener, and Cancel
 * only closes the dialog.
 */
package org.dalvevel.taskman;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.dalvevel.taskman.model.ResultCallback;

/**
 * 	对话框
 * Text input dialog that passes the entered text to a ResultCallback on OK.
 */
public final class NameDialog {
	EditText input;
	private AlertDialog.Builder builder;
	private LinearLayout layout;

	public NameDialog(Context context, String title, String initialText, ResultCallback callback) {
		layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.input, null);
		input = (EditText) layout.findViewById(R.id.input);
		if (initialText != null) {
			// Selects the text before the last dot, so typing replaces the base name and keeps the
			// extension. "photo.jpg" selects "photo" (0 to 5), and a name with no dot, like
			// "notes", is selected whole.
			int index = initialText.lastIndexOf('.');
			if (index == -1) {
				index = initialText.length();
			}
			input.setText(initialText);
			input.setSelection(0, index);
		}
		builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle(title);
		builder.setPositiveButton(context.getString(R.string.ok), new InputConfirmListener(this, callback));
		builder.setNegativeButton(context.getString(R.string.cancel), null);
	}

	/**
	 * Starts with an empty field and adds the folder icon to the dialog.
	 */
	public NameDialog(Context context, String title, ResultCallback callback) {
		this(context, title, null, callback);
		builder.setIcon(R.drawable.file_icon_folder);
	}

	public final void show() {
		// Each call builds and shows a new dialog from the same builder.
		builder.show();
	}
}
