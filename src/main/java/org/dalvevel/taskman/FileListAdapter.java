/*
 * Binds a list of FileItem objects to the file browser's rows, showing icon, name, size text and,
 * when allowed, a checkbox. Selection state is kept on each FileItem, not in the views, and
 * hasCheckedItems scans the items for it. When an APK or image item has no icon yet, getView
 * starts an IconLoader with the handler given at construction and shows a default icon meanwhile.
 * Switching selection mode redraws every row.
 */
package org.dalvevel.taskman;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.dalvevel.taskman.core.IconLoader;
import org.dalvevel.taskman.model.FileItem;
import org.dalvevel.taskman.model.FileType;

/**
 * 文件列表适配器
 * List adapter for the file browser. Check state lives on each FileItem, and icons for APK and
 * image files are loaded in the background.
 */
public final class FileListAdapter extends BaseAdapter {
    private ArrayList items;
    /**
     * Passed to each IconLoader started in getView.
     */
    Handler handler;
    /**
     * Starts as true. When false, rows hide their checkboxes and hasCheckedItems returns false.
     */
    boolean selectionMode = true;
    final FileActivity activity;

    /**
     * 构造函数
     *
     * @param items
     *            列表项目
     * @param handler
     *            消息接收器
     */
    public FileListAdapter(FileActivity activity, ArrayList items, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.items = items;
    }

    /**
     * 获取指定位置的列表文件项目
     */
    public FileItem getFileItem(int position) {
        return (FileItem) items.get(position);
    }

    /**
     * 设置是否启用选择模式
     *
     * @param selectionMode
     *            是否启用选择模式
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Redraws so every row's checkbox visibility follows the new mode.
        notifyDataSetChanged();
    }

    /**
     * 是否存在选定的项目
     */
    public boolean hasCheckedItems() {
        // Returns at the first selected item. With selection mode off it returns false even if
        // items are still marked selected.
        if (selectionMode) {
            for (int i = 0, count = items.size(); i < count; i++) {
                FileItem item = (FileItem) items.get(i);
                if (item.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem fileItem = (FileItem) items.get(position);
        View itemView = convertView;
        if (convertView == null) {
            itemView = LayoutInflater.from(App.context).inflate(R.layout.file_item, null);
        }
        ImageView imageView = (ImageView) itemView.findViewById(R.id.file_icon);
        TextView fileNameView = (TextView) itemView.findViewById(R.id.file_name);
        TextView infoView = (TextView) itemView.findViewById(R.id.file_info);
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check);
        fileNameView.setText(fileItem.getName());
        Drawable icon = fileItem.getIcon();
        // Only APK and image files get a background load. A new loader starts on every bind of
        // such a row while its icon is still null.
        if (icon == null
                && (fileItem.getType() == FileType.APK || fileItem.getType() == FileType.IMAGE)) {
            new IconLoader(handler, fileItem).start();
        }
        // Fallback for rows without their own icon, including APK and image rows whose loader has
        // not finished yet.
        if (icon == null) {
            icon = App.context.getResources().getDrawable(R.drawable.file_icon_default);
        }
        icon.setAlpha(255);
        imageView.setImageDrawable(icon);
        infoView.setText(fileItem.getSizeText());
        infoView.setVisibility(View.VISIBLE);
        // The checkbox appears only in selection mode and only for deletable items. INVISIBLE,
        // unlike GONE, keeps its space, so the row layout does not shift.
        if (selectionMode && fileItem.isDeletable()) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(fileItem.isSelected());
            // A new listener is set on each bind, so a recycled checkbox updates the FileItem now
            // shown, not the one it showed before.
            checkBox.setOnClickListener(new FileCheckListener(this, fileItem));
        } else {
            checkBox.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }
}
