/*
 * Empties the activity's apps list and refills it in place with the loaded result, then redraws.
 * It also sets the title, re-enables the refresh button and swaps the loading view for the list.
 */
package org.dalvevel.taskman;

import android.view.View;

import java.util.ArrayList;

import org.dalvevel.taskman.model.ResultCallback;

final class InstalledAppCallback implements ResultCallback {
	final InstalledAppActivity activity;

	InstalledAppCallback(InstalledAppActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onResult(Object result) {
		ArrayList apps = (ArrayList) result;
		this.activity.apps.clear();
		this.activity.apps.addAll(apps);
		this.activity.adapter.notifyDataSetChanged();
		// The title is the app_manage text followed by the adapter's count in parentheses, so 42
		// apps give "<app_manage> ( 42 )".
		this.activity.setTitle(this.activity.getString(R.string.app_manage)
				+ " ( " + this.activity.adapter.getCount() + " )");
		this.activity.refreshButton.setEnabled(true);
		this.activity.loadingView.setVisibility(View.GONE);
		this.activity.listView.setVisibility(View.VISIBLE);
	}
}
