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
 *
 */
public final class IgnoreListAdapter extends BaseAdapter {
	/**
	 * List adapter for ignored apps. Each row has a close button that asks before removing the app
	 * from the ignore list.
	 */
	Context context;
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
	public final Object getItem(int paramInt) {
		return this.items.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		View localView = paramView;
		if (localView == null) {
			// Inflates with the context passed in, not the application context; each field below
			// is set every call because recycled rows keep old values.
			localView = LayoutInflater.from(this.context).inflate(
					R.layout.app_item, null);
		}
		ImageView imageview = (ImageView) localView
				.findViewById(R.id.app_icon);
		TextView textview = (TextView) localView.findViewById(R.id.app_name);
		TextView infoTextview = (TextView) localView
				.findViewById(R.id.app_info);
		ImageView imageview2 = (ImageView) localView
				.findViewById(R.id.ignore_icon);
		AppItem item = (AppItem) this.items.get(paramInt);
		Drawable drawable1 = item.getIcon();
		// Reset to fully opaque (255) in case an earlier alpha change stuck to this drawable.
		drawable1.setAlpha(255);
		imageview.setImageDrawable(drawable1);
		textview.setText(item.getLabel());
		infoTextview.setText(item.getPackageName());
		Button localButton = (Button) localView.findViewById(R.id.btn_close);
		localButton.setVisibility(View.VISIBLE);
		// A new listener per bind so a recycled row's button acts on the item now shown.
		localButton.setOnClickListener(new IgnoreRemoveClickListener(this,
				item));
		imageview2.setVisibility(View.GONE);
		return localView;
	}
}
