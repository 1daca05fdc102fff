/*
 * Lists installed apps as rows with icon, label and a line made of the version_title text, a space
 * and the version. Each row's close button gets an UninstallClickListener for that app. clearApps
 * empties the list in place and redraws, and item ids are positions.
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

import org.dalvevel.taskman.model.AppInfo;

/**
 * 安装的应用程序适配器
 * List adapter for installed apps. Each row's close button starts an uninstall.
 */
public final class InstalledAppAdapter extends BaseAdapter {
    private ArrayList apps;
    final InstalledAppActivity activity;

    public InstalledAppAdapter(InstalledAppActivity activity, ArrayList apps) {
        this.activity = activity;
        this.apps = apps;
    }

    public AppInfo getAppInfo(int index) {
        return (AppInfo) apps.get(index);
    }

    /**
     * Clears the list passed to the constructor, so any other holder of that same list sees it
     * empty too.
     */
    public void clearApps() {
        apps.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A layout is inflated only when no recycled view is offered.
        if (itemView == null) {
            itemView = LayoutInflater.from(App.context).inflate(R.layout.app_item, null);
        }
        ImageView imageView = (ImageView) itemView
                .findViewById(R.id.app_icon);
        TextView appNameView = (TextView) itemView.findViewById(R.id.app_name);
        TextView infoView = (TextView) itemView.findViewById(R.id.app_info);
        ImageView ignoreIconView = (ImageView) itemView
                .findViewById(R.id.ignore_icon);
        AppInfo app = (AppInfo) apps.get(position);
        Drawable icon = app.getIcon();
        // 255 is the maximum alpha, so the icon is drawn fully opaque.
        icon.setAlpha(255);
        imageView.setImageDrawable(icon);
        appNameView.setText(app.getLabel());
        infoView.setText(App.context.getString(R.string.version_title) + " "
                + app.getVersion());
        Button closeButton = (Button) itemView.findViewById(R.id.btn_close);
        closeButton.setVisibility(View.VISIBLE);
        // A new listener is set on each bind, so a recycled button targets the app now shown.
        closeButton.setOnClickListener(new UninstallClickListener(this, app));
        // The app_item layout also has an ignore icon, which this list hides.
        ignoreIconView.setVisibility(View.GONE);
        return itemView;
    }
}
