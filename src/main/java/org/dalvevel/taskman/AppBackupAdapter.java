/*
 * Backs the backup screen's list with one row per app: icon, label, version and a checkbox that is
 * ticked when that AppInfo is in selectedApps. selectedApps starts empty, and getSelectedApps
 * hands out the list itself, so other code can change the selection and then refresh the adapter.
 * Item ids are simply positions.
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

public final class AppBackupAdapter extends BaseAdapter {
    private ArrayList apps;
    /**
     * Holds AppInfo objects, matched with contains, so a selection follows the app object rather
     * than a row position.
     */
    private ArrayList selectedApps;
    final AppBackupActivity activity;

    /**
     * 构造函数
     */
    public AppBackupAdapter(AppBackupActivity activity, ArrayList apps) {
        this.activity = activity;
        this.apps = apps;
        selectedApps = new ArrayList();
    }

    /**
     * 获取选定的应用程序列表
     */
    public ArrayList getSelectedApps() {
        // Returns the field itself, not a copy, so the caller's additions and removals show in the
        // checkboxes on the next redraw.
        return selectedApps;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return apps.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppInfo app = (AppInfo) apps.get(position);
        View itemView = convertView;
        // A layout is inflated only when no recycled view is offered.
        if (convertView == null) {
            itemView = LayoutInflater.from(App.context).inflate(R.layout.app_backup_item, null);
        }
        ImageView imageView = (ImageView) itemView.findViewById(R.id.app_icon);
        TextView appNameView = (TextView) itemView.findViewById(R.id.app_name);
        TextView versionView = (TextView) itemView.findViewById(R.id.version_name);
        versionView.setText(App.context.getString(R.string.version_title) + " "
                + app.getVersion());
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check);
        appNameView.setText(app.getLabel());
        Drawable icon = app.getIcon();
        imageView.setImageDrawable(icon);
        icon.setAlpha(255);

        versionView.setText(app.getVersion());
        // The tick is recomputed from selectedApps on every bind, so a recycled row does not carry
        // over the previous app's state.
        checkBox.setChecked(selectedApps.contains(app));
        return itemView;
    }
}
