/*
 * Binds ProcessItem rows for ProcessActivity from the list it is given. It keeps that list by
 * reference rather than copying it, so the owner changes the list and then calls
 * notifyDataSetChanged.
 */
package org.dalvevel.taskman;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.dalvevel.taskman.model.ProcessItem;

public final class ProcessAdapter extends BaseAdapter
{

	public ProcessAdapter(ProcessActivity processactivity, List list)
	{
		owner = processactivity;
		items = list;
	}

	public final ProcessItem getItemAt(int i)
	{
		return (ProcessItem)items.get(i);
	}

	public final int getCount()
	{
		return items.size();
	}

	public final Object getItem(int i)
	{
		return getItemAt(i);
	}

	public final long getItemId(int i)
	{
		// Ids are positions, so they change when the list is reordered or shrinks.
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		ProcessItem processitem = (ProcessItem)items.get(i);
		View itemView;
		// Recycled rows are reused, so every visual state below is set in both branches and
		// nothing carries over from the row's earlier item.
		if(view == null)
		{
			itemView = LayoutInflater.from(App.context).inflate(R.layout.process_item, null);
		} else
		{
			itemView = view;
		}
		// The close button gets a new KillProcessListener on each bind, replacing the one from the
		// recycled row.
		ImageView imageView = (ImageView)itemView.findViewById(R.id.app_icon);
		TextView appNameView = (TextView)itemView.findViewById(R.id.app_name);
		TextView infoView = (TextView)itemView.findViewById(R.id.app_info);
		ImageView ignoreIconView = (ImageView)itemView.findViewById(R.id.ignore_icon);
		((Button)itemView.findViewById(R.id.btn_close)).setOnClickListener(new KillProcessListener(this, processitem));
		Drawable drawable = processitem.getIcon();
		// Hidden entries are drawn greyed out
		if(processitem.isHidden())
		{
			// Grey text and alpha 160 of 255 for hidden rows; black and fully opaque
			// otherwise.
			appNameView.setTextColor(Color.GRAY);
			drawable.setAlpha(160);
		} else
		{
			appNameView.setTextColor(Color.BLACK);
			drawable.setAlpha(255);
		}
		// The info text colour marks service rows apart from plain processes and is reset either
		// way, again because of recycling.
		if(processitem.isService())
		{
			infoView.setTextColor(Color.rgb(231, 142, 74));
		} else
		{
			infoView.setTextColor(Color.rgb(68, 68, 68));
		}
		if(processitem.isIgnored())
		{
			// Other rows use INVISIBLE, which keeps the icon's space so row layout does not
			// shift.
			ignoreIconView.setVisibility(View.VISIBLE);
		} else
		{
			ignoreIconView.setVisibility(View.INVISIBLE);
		}
		imageView.setImageDrawable(drawable);
		appNameView.setText(processitem.getLabel());
		infoView.setText(processitem.getMemoryText());
		return itemView;
	}

	final ProcessActivity owner;
	private List items;
}
