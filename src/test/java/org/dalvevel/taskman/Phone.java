package org.dalvevel.taskman;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dalvevel.taskman.core.DbHelper;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.service.TaskManService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The phone's part under Robolectric, shared by the start and the tests: installed and running
 * apps, memory, and the service a phone would create on startService.
 */
public final class Phone {

    public final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    public final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
    public ServiceController<TaskManService> service;

    /**
     * A phone starts the app in a new process; Robolectric keeps statics between tests, so the
     * lists ProcessUtil loads once per process are loaded again from this test's database.
     */
    public Phone() {
        ShadowPhoneActivityManager.clearPhone();
        DbHelper db = new DbHelper();
        ProcessUtil.hiddenPackages = db.getHiddenList();
        ProcessUtil.ignoredPackages = db.getIgnoreList();
        db.close();
        MainActivity.processActivity = null;
        MainActivity.serviceActivity = null;
        MainActivity.installedAppActivity = null;
        MainActivity.fileActivity = null;
        // The app itself is running, as on any phone.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo();
        self.processName = App.packageName;
        self.pid = android.os.Process.myPid();
        processes.add(self);
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Installs an app with its icon and an APK file holding its package name; flags as in
     * ApplicationInfo (FLAG_SYSTEM for a system app).
     */
    public static PackageInfo install(String pkg, String label, String version, int flags) {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apps/" + pkg + ".apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(pkg.getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        packageManager().installPackage(info);
        packageManager().setApplicationIcon(pkg, new ColorDrawable(0xFF000000 | pkg.hashCode()));
        return info;
    }

    /** Installs an app and reports it running with the given pid, using as many kB as its pid. */
    public Phone run(String pkg, String label, int pid) {
        install(pkg, label, "1." + pid, 0);
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
        proc.processName = pkg;
        proc.pid = pid;
        processes.add(proc);
        ShadowPhoneActivityManager.PSS_KB.put(pid, pid);
        return this;
    }

    /** Hands the running apps, services and free memory to the activity manager. */
    public Phone memory(long availMem) {
        shadowOf(activityManager()).setProcesses(processes);
        shadowOf(activityManager()).setServices(services);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = availMem;
        shadowOf(activityManager()).setMemoryInfo(memory);
        return this;
    }

    /** Creates TaskManService as the phone would, and waits for its first "info" broadcast. */
    public Phone startService() throws InterruptedException {
        int before = infoCount();
        service = Robolectric.buildService(TaskManService.class).create();
        for (int i = 0; i < 500 && infoCount() == before; i++) {
            Thread.sleep(10);
        }
        idle();
        return this;
    }

    public static int infoCount() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("info".equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Reports a running service of the given package, with the given ServiceInfo flags. */
    public Phone service(String pkg, int pid, int flags) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new android.content.ComponentName(pkg, pkg + ".Worker");
        info.pid = pid;
        info.flags = flags;
        services.add(info);
        return this;
    }

    /** A context-menu item as the list hands it over for the given row. */
    public static MenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Lets the main looper and background tasks run until the condition holds (3 s at most). */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return condition.getAsBoolean();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        if (service != null) {
            service.destroy();
        }
    }
}
