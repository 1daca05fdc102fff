/*
 * Extends Robolectric's activity-manager shadow so that killing a package changes what the rest of
 * the app sees. getProcessMemoryInfo reports the sizes kept in PSS_KB by pid.
 * killBackgroundProcesses adds the killed package's PSS to freedBytes and records the package in
 * KILLED; after that, getRunningAppProcesses and getRunningServices leave the package out, and
 * getMemoryInfo counts freedBytes as available. All three fields are static, so their state
 * carries across tests until clearPhone resets it.
 */
package org.dalvevel.taskman;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Stand-in for the phone's activity manager, on top of Robolectric's: each running process uses
 * the PSS that Phone gives it, and a package killed through killBackgroundProcesses (where
 * restartPackage ends) stops running and its memory becomes available, as on a phone.
 */
@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {

    /**
     * Maps each pid to its PSS in kilobytes.
     */
    static final Map<Integer, Integer> PSS_KB = new HashMap<>();
    /**
     * Holds package names, not process names.
     */
    static final Set<String> KILLED = new HashSet<>();
    static long freedBytes;

    static void clearPhone() {
        PSS_KB.clear();
        KILLED.clear();
        freedBytes = 0;
    }

    private static boolean killed(String processName) {
        // The text before the first colon is the package, so a process such as
        // com.example.notes:remote counts as killed along with com.example.notes.
        return KILLED.contains(processName.split(":")[0]);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            result[i] = new Debug.MemoryInfo();
            Integer pss = PSS_KB.get(pids[i]);
            // Only otherPss is set and the other PSS fields stay zero; a pid with no entry reports
            // 0.
            result[i].otherPss = pss == null ? 0 : pss;
        }
        return result;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        // The freed amount is summed before the package goes into KILLED, because the overridden
        // getRunningAppProcesses skips killed packages; killing the same package again therefore
        // adds nothing. For example, 1200 KB of PSS adds 1200 * 1024 = 1,228,800 bytes, multiplied
        // as a long.
        for (ActivityManager.RunningAppProcessInfo proc : getRunningAppProcesses()) {
            if (proc.processName.split(":")[0].equals(packageName) && PSS_KB.containsKey(proc.pid)) {
                freedBytes += PSS_KB.get(proc.pid) * 1024L;
            }
        }
        KILLED.add(packageName);
    }

    @Override
    @Implementation
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo proc : super.getRunningAppProcesses()) {
            if (!killed(proc.processName)) {
                running.add(proc);
            }
        }
        return running;
    }

    @Override
    @Implementation
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo info : super.getRunningServices(maxNum)) {
            // Service entries are matched on their component's package name.
            if (!killed(info.service.getPackageName())) {
                running.add(info);
            }
        }
        return running;
    }

    @Override
    @Implementation
    protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
        super.getMemoryInfo(outInfo);
        // freedBytes only grows until clearPhone, so within a test availMem rises with each kill.
        outInfo.availMem += freedBytes;
    }
}
