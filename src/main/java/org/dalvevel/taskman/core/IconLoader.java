/*
 * Loads the icon for one file item on a background thread and stores it on the item, then posts
 * message code 1 to the given handler so the UI side can refresh. APK files get their application
 * icon by parsing the archive, and every other type is decoded as a downsampled bitmap. Both paths
 * fall back to a bundled drawable when loading fails, so the item always receives a non-null icon.
 */
package org.dalvevel.taskman.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Method;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.model.FileItem;
import org.dalvevel.taskman.model.FileType;

public final class IconLoader extends Thread {

    private Handler handler;
    private FileItem item;

    public IconLoader(Handler handler, FileItem item) {
        this.handler = handler;
        this.item = item;
    }

    /**
     * On SDK levels above 7 the archive is parsed through the hidden PackageParser and a fresh
     * AssetManager by reflection, so a change in those internal signatures throws and ends in the
     * fallback icon.
     */
    private static Drawable loadApkIcon(String path) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT > 7) {
                Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
                Object packageParser = parserClass.getConstructor(String.class).newInstance(path);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                displayMetrics.setToDefaults();

                Method method = parserClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, Integer.TYPE);
                Object pkgParserPkg = method.invoke(packageParser, new File(path), path, displayMetrics, 0);

                ApplicationInfo applicationInfo = (ApplicationInfo) pkgParserPkg.getClass().getDeclaredField("applicationInfo").get(pkgParserPkg);
                Class<?> pClass = Class.forName("android.content.res.AssetManager");
                Object assetMag = pClass.getConstructor().newInstance();
                pClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetMag, path);

                Resources res = App.context.getResources();

                // A Resources object built over the archive's asset path, using the app's current
                // display metrics and configuration, lets the APK's own icon resource id be
                // resolved.
                Resources resources = Resources.class.getConstructor(
                        assetMag.getClass(),
                        res.getDisplayMetrics().getClass(),
                        res.getConfiguration().getClass()).newInstance(assetMag, res.getDisplayMetrics(), res.getConfiguration());

                if (applicationInfo.labelRes != 0) {
                    resources.getText(applicationInfo.labelRes);
                }

                // An icon id of 0 means the manifest declares no icon, so drawable stays null and
                // the generic APK drawable is used.
                if (applicationInfo.icon != 0)
                    drawable = resources.getDrawable(applicationInfo.icon);
            } else {
                // Older SDK path: asks the package manager to read the archive and resolve its
                // icon directly; a null PackageInfo leaves drawable null.
                PackageInfo packageInfo = App.packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    drawable = App.packageManager.getApplicationIcon(packageInfo.applicationInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }

        // Reached after any exception or a missing icon, so the caller never gets null.
        if (drawable == null)
            drawable = App.context.getResources().getDrawable(R.drawable.file_icon_apk);
        return drawable;
    }

    /**
     * A missing or zero-length file skips decoding entirely and returns the generic picture
     * drawable.
     */
    private static Drawable loadImageIcon(String filePath) {
        Drawable drawable = null;
        File file = new File(filePath);
        long length = file.length();
        String path = file.getAbsolutePath();
        Bitmap bitmap = null;
        if (file.exists() && length > 0) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the width and height into options, without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                // scale the image down to about 72px
                int ratioWidth = options.outWidth / 72;
                int ratioHeight = options.outHeight / 72;
                // The larger of the two ratios sets the sample size, e.g. a 400x300 image gives 5
                // and 4, so every 5th pixel is kept and the result is 80x60; images under 72px
                // give 0, which BitmapFactory treats as 1.
                int ratio = Math.max(ratioWidth, ratioHeight);
                options.inSampleSize = ratio;
                options.inJustDecodeBounds = false;

                // OutOfMemoryError is caught here, leaving bitmap null so the fallback drawable is
                // used.
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        }

        if (drawable == null) {
            drawable = App.context.getResources().getDrawable(R.drawable.file_icon_pic);
        }

        return drawable;
    }

    /**
     * Sets the icon before sending the message, so the handler sees the updated item when it runs.
     */
    public final void run() {
        if (item.getType() == FileType.APK) {
            item.setIcon(loadApkIcon(item.getPath()));
        } else {
            item.setIcon(loadImageIcon(item.getPath()));
        }
        handler.sendMessage(handler.obtainMessage(1));
    }
}
