package org.dalvevel.taskman;

import android.content.DialogInterface;

/**
 * OK button of the root warning dialog. It calls enableRoot, which may end the process.
 */
final class RootDialogListener
	implements android.content.DialogInterface.OnClickListener
{

	RootDialogListener(SettingActivity settingactivity)
	{
		owner = settingactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		owner.enableRoot();
	}

	final SettingActivity owner;
}
