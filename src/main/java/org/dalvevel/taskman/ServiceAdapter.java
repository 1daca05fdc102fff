/*
 * Binds running-service rows for ServiceActivity with the app_item layout, reading the list it was
 * given by reference. Stop buttons appear only while the owner's controlEnabled is true; a click
 * then kills the row's package through ServiceKillListener.
 */
package org.dalvevel.taskman;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.dalvevel.taskman.model.ProcessItem;

public final class ServiceAdapter extends BaseAdapter
{

	public ServiceAdapter(ServiceActivity serviceactivity, ArrayList arraylist)
	{
		owner = serviceactivity;
		services = arraylist;
	}

	public final ProcessItem getItemAt(int i)
	{
		return (ProcessItem)services.get(i);
	}

	public final int getCount()
	{
		return services.size();
	}

	public final Object getItem(int i)
	{
		return getItemAt(i);
	}

	public final long getItemId(int i)
	{
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		View itemView;
		if(view == null)
		{
			itemView = LayoutInflater.from(App.context).inflate(R.layout.app_item, null);
		} else
		{
			itemView = view;
		}
		ImageView imageView = (ImageView)itemView.findViewById(R.id.app_icon);
		TextView appNameView = (TextView)itemView.findViewById(R.id.app_name);
		TextView infoView = (TextView)itemView.findViewById(R.id.app_info);
		ImageView ignoreIconView = (ImageView)itemView.findViewById(R.id.ignore_icon);
		Button button = (Button)itemView.findViewById(R.id.btn_close);
		// Made visible first; the controlEnabled check below decides its final state.
		button.setVisibility(View.VISIBLE);
		ProcessItem processitem = (ProcessItem)services.get(i);
		Drawable drawable = processitem.getIcon();
		// Alpha is reset to fully opaque on every bind, since service rows have no hidden state.
		drawable.setAlpha(255);
		imageView.setImageDrawable(drawable);
		appNameView.setText(processitem.getLabel());
		infoView.setText(processitem.getMemoryText());
		if(owner.controlEnabled)
		{
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new ServiceKillListener(this, processitem));
		} else
		{
			// Rows without stop control take no space for the button.
			button.setVisibility(View.GONE);
		}
		// Service rows have no ignore state, so the icon is always removed and takes no space.
		ignoreIconView.setVisibility(View.GONE);
		return itemView;
	}

	final ServiceActivity owner;
	private ArrayList services;
}
