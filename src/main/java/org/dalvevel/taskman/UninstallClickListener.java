/*
 * Close-button handler for an installed-app row that asks ProcessUtil to uninstall the row's
 * package by name. The adapter's list is not changed here.
 */
package org.dalvevel.taskman;

import android.view.View;

import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.model.AppInfo;

final class UninstallClickListener implements View.OnClickListener {
	private final AppInfo app;
	final InstalledAppAdapter adapter;

	UninstallClickListener(InstalledAppAdapter installedAppAdapter,
			AppInfo appInfo) {
		super();
		this.adapter = installedAppAdapter;
		this.app = appInfo;
	}

	@Override
	public final void onClick(View view) {
		ProcessUtil.uninstallPackage(this.app.getPackageName());
	}
}
