/*
 * OK-button handler for NameDialog that reads the current text of the dialog's input field. It
 * passes that text to the callback as a String, exactly as typed, without trimming or any checks.
 */
package org.dalvevel.taskman;

import android.content.DialogInterface;

import org.dalvevel.taskman.model.ResultCallback;

final class InputConfirmListener implements DialogInterface.OnClickListener {
	private final ResultCallback callback;
	final NameDialog dialog;

	InputConfirmListener(NameDialog namedialog, ResultCallback resultcallback) {
		super();
		this.dialog = namedialog;
		this.callback = resultcallback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String ret = this.dialog.input.getText().toString();
		this.callback.onResult(ret);
	}
}
