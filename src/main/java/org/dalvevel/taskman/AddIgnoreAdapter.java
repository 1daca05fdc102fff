/*
 * Feeds a list view with one row per app, showing its icon, label, package name and a checkbox,
 * and keeps a separate list of checked package names. That list starts empty and holds each name
 * at most once. Each add or remove redraws the list, and getView recomputes every visible checkbox
 * from it. Callers read the checked names back by index through getIgnoredCount and getIgnoredAt.
 */
package org.dalvevel.taskman;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.dalvevel.taskman.model.AppInfo;

public final class AddIgnoreAdapter extends BaseAdapter {
    private ArrayList apps;
    /**
     * Package names rather than AppInfo objects, so a row's checked state is looked up by its
     * package name, not by its position.
     */
    private ArrayList ignoredPackages;
    final AddIgnoreActivity activity;

    public AddIgnoreAdapter(AddIgnoreActivity activity, ArrayList apps) {
        this.activity = activity;
        this.apps = apps;
        ignoredPackages = new ArrayList();
    }

    /**
     * 获取忽略项目数量
     */
    public int getIgnoredCount() {
        return ignoredPackages.size();
    }

    /**
     * 获取指定位置的忽略项目
     */
    public String getIgnoredAt(int index) {
        return (String) ignoredPackages.get(index);
    }

    /**
     * 添加忽略项目
     */
    public void addIgnored(String packageName) {
        // The contains check keeps each name once; adding a name already present changes nothing
        // but still redraws.
        if (!ignoredPackages.contains(packageName)) {
            ignoredPackages.add(packageName);
        }
        notifyDataSetChanged();
    }

    /**
     * 移除忽略项目
     */
    public void removeIgnored(String packageName) {
        // Removes the first equal string; a name that is not present leaves the list unchanged but
        // still triggers a redraw.
        ignoredPackages.remove(packageName);
        notifyDataSetChanged();
    }

    /**
     * 是否包含指定忽略项目
     */
    public boolean isIgnored(String packageName) {
        return ignoredPackages.contains(packageName);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo app = (AppInfo) apps.get(position);
        View itemView = convertView;
        // Rows are recycled, so a layout is inflated only when no old view is offered; every field
        // below is then overwritten so nothing from the previous row remains.
        if (convertView == null) {
            itemView = LayoutInflater.from(App.context).inflate(R.layout.add_ignore_item, null);
        }
        ImageView imageView = (ImageView) itemView.findViewById(R.id.app_icon);
        TextView appNameView = (TextView) itemView.findViewById(R.id.app_name);
        TextView packageNameView = (TextView) itemView.findViewById(R.id.package_name);
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check);
        appNameView.setText(app.getLabel());
        Drawable icon = app.getIcon();
        imageView.setImageDrawable(icon);
        // 255 is the maximum alpha, so the icon is drawn fully opaque.
        icon.setAlpha(255);

        packageNameView.setText(app.getPackageName());
        // The tick comes from ignoredPackages on every bind, so a recycled row does not keep the
        // previous app's checked state.
        checkBox.setChecked(ignoredPackages.contains(app.getPackageName()));
        return itemView;
    }
}
