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

/**
 * Adapter over ServiceActivity's list. The stop button depends on owner.controlEnabled at bind
 * time.
 */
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
		View view1;
		if(view == null)
		{
			LayoutInflater layoutinflater = LayoutInflater.from(App.context);
			view1 = layoutinflater.inflate(R.layout.app_item, null);
		} else
		{
			view1 = view;
		}
		ImageView imageview = (ImageView)view1.findViewById(R.id.app_icon);
		TextView textview = (TextView)view1.findViewById(R.id.app_name);
		TextView textview1 = (TextView)view1.findViewById(R.id.app_info);
		ImageView imageview1 = (ImageView)view1.findViewById(R.id.ignore_icon);
		Button button = (Button)view1.findViewById(R.id.btn_close);
		button.setVisibility(View.VISIBLE);
		ProcessItem processitem = (ProcessItem)services.get(i);
		Drawable drawable = processitem.getIcon();
		drawable.setAlpha(255);
		imageview.setImageDrawable(drawable);
		textview.setText(processitem.getLabel());
		textview1.setText(processitem.getMemoryText());
		if(owner.controlEnabled)
		{
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new ServiceKillListener(this, processitem));
		} else
		{
			// GONE, so rows without stop control take no space for the button.
			button.setVisibility(View.GONE);
		}
		// The ignore marker is never shown for services.
		imageview1.setVisibility(View.GONE);
		return view1;
	}

	final ServiceActivity owner;
	private ArrayList services;
}
