/*
 * Shows ignored apps as rows with icon, label and package name, and hides the row's ignore icon.
 * Each close button gets a listener bound to that row's AppItem. The context and items fields are
 * package-visible so the remove listeners can build their dialog and delete the row.
 */
package org.dalvevel.taskman;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.dalvevel.taskman.model.AppItem;

/**
 * 忽略列表适配器
 * List adapter for ignored apps. Each row has a close button that asks before removing the app
 * from the ignore list.
 */
public final class IgnoreListAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows and, by IgnoreRemoveClickListener, to build the confirmation dialog.
	 */
	Context context;
	/**
	 * IgnoreRemoveConfirmListener removes entries from this list directly, then redraws.
	 */
	ArrayList items;
	final IgnoreListActivity activity;

	public IgnoreListAdapter(IgnoreListActivity activity, Context context,
			ArrayList list) {
		super();
		this.activity = activity;
		this.context = context;
		this.items = list;
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView,
			ViewGroup parent) {
		View itemView = convertView;
		// A layout is inflated only when no recycled view is offered.
		if (itemView == null) {
			itemView = LayoutInflater.from(this.context).inflate(
					R.layout.app_item, null);
		}
		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.app_icon);
		TextView appNameView = (TextView) itemView.findViewById(R.id.app_name);
		TextView infoView = (TextView) itemView
				.findViewById(R.id.app_info);
		ImageView ignoreIconView = (ImageView) itemView
				.findViewById(R.id.ignore_icon);
		AppItem item = (AppItem) this.items.get(position);
		Drawable icon = item.getIcon();
		// 255 is the maximum alpha, so the icon is drawn fully opaque.
		icon.setAlpha(255);
		imageView.setImageDrawable(icon);
		appNameView.setText(item.getLabel());
		infoView.setText(item.getPackageName());
		Button closeButton = (Button) itemView.findViewById(R.id.btn_close);
		closeButton.setVisibility(View.VISIBLE);
		// A new listener is set on each bind, so a recycled button refers to the app now shown.
		closeButton.setOnClickListener(new IgnoreRemoveClickListener(this,
				item));
		// The app_item layout, also used by InstalledAppAdapter, has an ignore icon that this list
		// hides.
		ignoreIconView.setVisibility(View.GONE);
		return itemView;
	}
}
