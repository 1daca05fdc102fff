/*
 * Gathers running services and app processes from the activity manager, filters them against the
 * core, hidden and ignored package lists, and kills, lists or describes the packages behind them.
 * The three lists are loaded once in the static initializer, from resources and the database.
 * setListed, removeIgnored and removeHidden keep the in-memory lists and the database in step.
 * getProcessList merges services and app processes into RunningProcess entries named by package,
 * and both killProcesses and getRunningProcesses filter that list. loadAppItem turns a package
 * into a label and icon, and on failure it hides and ignores that package for good.
 */
package org.dalvevel.taskman.core;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.model.AppInfo;
import org.dalvevel.taskman.model.AppItem;
import org.dalvevel.taskman.model.ProcessItem;
import org.dalvevel.taskman.model.RunningProcess;

public final class ProcessUtil {
	//the list of processes can't be killed.
	public static ArrayList<String> coreProcesses;
	//the list of hidden processes
	public static ArrayList<String> hiddenPackages; 
	//the ignore list, these processes are spared unless killing everything
	public static ArrayList<String> ignoredPackages;
	
	static{
		// Runs on first use of the class, so App.context must already be set, because the core
		// list comes from its resources. The connection is closed once both stored lists have been
		// read.
		DbHelper db = new DbHelper();
		hiddenPackages = db.getHiddenList();
		ignoredPackages = db.getIgnoreList();
		String[] arr = App.context.getResources().getStringArray(R.array.core_processes);
		coreProcesses = new ArrayList<String>();
		for(int i=0; i<arr.length; i++){
			coreProcesses.add(arr[i]);
		}
		db.close();
	}
	
	/**
	 * Returns how many packages were picked for killing, not how many were confirmed dead. Core
	 * packages, the foreground task's package and this app are always skipped. With
	 * withIgnoredList false, ignored packages are skipped as well.
	 */
	public static int killProcesses(boolean withIgnoredList){
		List<RunningProcess> procList = getProcessList();
		String foreground = getForegroundPackage();
		int killCount = 0;
		int size = procList.size();
		
		//root 2.2
		if(App.runAsRoot && Build.VERSION.SDK_INT > 7){
			ArrayList<String> pkgList = new ArrayList<String>();
			for(int i=0; i<size; i++){
				RunningProcess proc = procList.get(i);
				String pkg = proc.getPackageName();
				if(coreProcesses.contains(pkg)
						|| foreground.equals(pkg)
						|| App.packageName.equals(pkg)){
					continue;
				}
				// Reads as: skip when withIgnoredList is false and the package is ignored. With
				// true, ignored packages are killed too.
				if( !(withIgnoredList || !ignoredPackages.contains(pkg)) ){
					continue;
				}
				pkgList.add(pkg);
				killCount++;
			}
			// Avoids calling the root shell with an empty array when nothing qualifies.
			if(pkgList.size()>0){
				String[] pkgNames = new String[pkgList.size()];
				RootShell.restartApps(pkgList.toArray(pkgNames));
			}
		} else { // without root or before 2.2
			for(int i=0; i<size; i++){
				RunningProcess proc = procList.get(i);
				String pkg = proc.getPackageName();
				if(foreground.equals(pkg)
						|| App.packageName.equals(pkg)
						|| coreProcesses.contains(pkg)){
					continue;
				}
				
				if( !(withIgnoredList || !ignoredPackages.contains(pkg)) ){
					continue;
				}			
				killCount++;
				// Without root, each package is restarted through the activity manager on its own,
				// followed by a garbage-collection request.
				App.activityManager.restartPackage(pkg);
				System.gc();
			}
		}
		return killCount;
	}
	
	/**
	 * p picks what is returned: 0 gives only non-system apps, 1 gives only system apps, and any
	 * other value gives all of them. For p=1, add is false || isSystem, so only system apps pass.
	 * Each entry is an AppInfo holding the label, source path, icon and version name.
	 */
	public static ArrayList getInstalledApps(int p) {
		List<PackageInfo> packages = App.packageManager.getInstalledPackages(0);
		ArrayList apps = new ArrayList();
		if (packages != null) {
			int size = packages.size();
			for (int i = 0; i < size; i++) {
				PackageInfo pInfo = packages.get(i);
				boolean add = false;
				if (p == 0) {
					add = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
				} else {
					add = p != 1 || (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				}

				if (!add)
					continue;

				String packageName = pInfo.packageName;
				String appName = pInfo.applicationInfo.loadLabel(
						App.packageManager).toString();
				String appVersion = pInfo.versionName;

				// A failed icon lookup is logged and then replaced with the bundled default icon,
				// the same as a null result.
				Drawable appDrawable = null;
				try {
					appDrawable = App.packageManager
							.getApplicationIcon(packageName);
				} catch (PackageManager.NameNotFoundException ex) {
					AppLog.error("NameNotFoundException");
				}
				if (appDrawable == null) {
					appDrawable = App.context
							.getDrawable(R.drawable.default_apk_icon);
				}
				AppInfo appInfo = new AppInfo(packageName, appName,
						pInfo.applicationInfo.sourceDir, appDrawable,
						appVersion);
				apps.add(appInfo);
			}
		}
		return apps;
	}
	
	public static String getAvailMemoryText(){
		return SizeFormatter.formatSize(getAvailMemory());
	}
	/**
	 * Bytes available as reported in MemoryInfo.availMem. onStart reads it before and after a kill
	 * to estimate how much was freed.
	 */
	public static long getAvailMemory(){
		MemoryInfo info = new MemoryInfo();
		App.activityManager.getMemoryInfo(info);
		return info.availMem;
	}
	
	
	/**
	 * Removes the package from the in-memory list and from the database, so a later run starts
	 * with the same list.
	 */
	public static void removeIgnored(String pkg){
		ignoredPackages.remove(pkg);
		DbHelper db = new DbHelper();
		db.removeIgnore(pkg);
		db.close();
	}
	public static void removeHidden(String pkg){
		hiddenPackages.remove(pkg);
		DbHelper db = new DbHelper();
		db.removeHidden(pkg);
		db.close();
	}
	/**
	 * Adds name to the hidden list, the ignore list or both. A list that already holds the name is
	 * left alone, which keeps duplicates out of both the list and the database.
	 */
	public static void setListed(String name,boolean hideIt,boolean addToIgnoreList){	
		DbHelper db = new DbHelper();
		if(hideIt && !hiddenPackages.contains(name)){
			hiddenPackages.add(name);
			db.addHidden(name);
		}		
		if(addToIgnoreList && !ignoredPackages.contains(name)){
			ignoredPackages.add(name);
			db.addIgnore(name);
		}		
		db.close();
	}
	
	/**
	 * Asks for at most 50 services. It drops persistent-process services, core packages and,
	 * unless show_hidden_item is set, hidden packages. It then wraps each remaining package that
	 * loads in a ProcessItem marked with its ignored state.
	 */
	public static ArrayList getRunningServices(){
		List<RunningServiceInfo> services = App.activityManager.getRunningServices(50);
		ArrayList list = new ArrayList();
		if(services!=null){
			boolean showHidden = App.preferences.getBoolean("show_hidden_item",false);
			for(int i=0;i<services.size();i++){
				RunningServiceInfo info = services.get(i);
				String pkg = info.service.getPackageName();
				if((info.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) !=0 ){
					continue;
				}
				if(coreProcesses.contains(pkg)){
					continue;
				}
				boolean isHidden = hiddenPackages.contains(pkg);
				if(!showHidden && isHidden){
					continue;
				}
				AppItem app= loadAppItem(pkg);
				if(app != null && !list.contains(app)){
					ProcessItem item = new ProcessItem(info.pid,app);
					boolean inWhiteList = ignoredPackages.contains(pkg);
					item.setIgnored(inWhiteList);
					list.add(item);
					// With show_process_memory on, the text becomes the process's PSS. Otherwise
					// the item keeps its current memory text.
					if(App.preferences.getBoolean("show_process_memory",false)){
						String memo = getProcessMemoryText(item);
						item.setMemoryText(memo);
					}else{
						item.setMemoryText(item.getMemoryText());
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Builds the ProcessItem list shown to the user from getProcessList. Core packages are
	 * skipped, and hidden ones are too unless show_hidden_item is true. Each item carries its
	 * ignored, hidden and service flags. A package that fails to load is dropped here and, through
	 * loadAppItem, added to both lists.
	 */
	public static ArrayList getRunningProcesses(){
		ArrayList result = new ArrayList();
		ArrayList procList = getProcessList();
		boolean showHidden = App.preferences.getBoolean("show_hidden_item",false);		
		int size = procList.size();
		for(int i=0; i<size; i++){
			RunningProcess proc = (RunningProcess) procList.get(i);
			String pkg = proc.getPackageName();
			
			if(coreProcesses.contains(pkg)){
				continue;
			}
			
			boolean inWhiteList = ignoredPackages.contains(pkg);
			boolean isHidden = hiddenPackages.contains(pkg);
			
			if(!showHidden ){
				if( isHidden){
					continue;
				}
			}
			
			AppItem app = loadAppItem(pkg);
			if (app != null) {
				ProcessItem item = new ProcessItem(proc.getPid(),app);
				item.setIgnored(inWhiteList);
				item.setHidden(isHidden);
				if(App.preferences.getBoolean("show_process_memory",false)){
					String memo = getProcessMemoryText(item); 
					item.setMemoryText(memo);
				}else{
					item.setMemoryText(item.getMemoryText());
				}
				item.setService(proc.isService());
				result.add(item);
			}
		}
		return result;
	}
	
	/**
	 * Kills one package using the same root-or-not rule as killProcesses, then rebuilds the shared
	 * process list. App.service must be set, which TaskManService.onCreate does.
	 */
	public static void killPackage(String pkg){
		if(App.runAsRoot && Build.VERSION.SDK_INT > 7){
			RootShell.restartApp(pkg);
		}else{
			App.activityManager.restartPackage(pkg);
		}
		System.gc();
		App.service.refreshProcessList();
	}
	
	/**
	 * Opens the system uninstall screen for pkg. FLAG_ACTIVITY_NEW_TASK is required when an
	 * activity is started from a context that is not an activity.
	 */
	public static void uninstallPackage(String pkg){
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + pkg));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		App.context.startActivity(intent);
	}
	
	/**
	 * Returns the base activity package of the top task. It returns an empty string when there are
	 * no tasks or baseActivity can't be read, so callers can call equals on the result without a
	 * null check.
	 */
	private static String getForegroundPackage(){
		ActivityManager.RunningTaskInfo info = null;
		List<RunningTaskInfo> tlist = App.activityManager.getRunningTasks(1);
		String pkg = "";
		if(tlist!=null && tlist.size()>0) {				
			info = tlist.get(0);
			try{// baseActivity may be missing
				pkg = info.baseActivity.getPackageName();
			}catch(Exception e){}
		}
		return pkg;
	}
	
	/**
	 * Services come first, flagged true as services, and app processes follow, flagged false.
	 * Persistent-process services are skipped. An entry is added only when no equal RunningProcess
	 * is already present, so if a service and an app process compare equal, the service entry is
	 * the one kept.
	 */
	private static ArrayList getProcessList(){
		List<RunningServiceInfo> services = App.activityManager.getRunningServices(50);
		ArrayList array = new ArrayList();
		RunningProcess proc = null;
		int size = services.size();
		
		for(int i=0; i<size; i++){
			RunningServiceInfo info = services.get(i);
			if((info.flags & RunningServiceInfo.FLAG_PERSISTENT_PROCESS) !=0 ){
				continue;
			}
			String pkg = info.service.getPackageName();
			// Process names are cut at the colon so each entry names a package, for example
			// com.example.app:remote becomes com.example.app.
			pkg = stripProcessSuffix(pkg);
			proc = new RunningProcess(info.pid,pkg, true);
			if(!array.contains(proc)){
				array.add(proc);
			}
		}
		// processes of running apps
		List<RunningAppProcessInfo> apps = App.activityManager.getRunningAppProcesses();
		size = apps.size();
		for(int i=0; i<size; i++){
			RunningAppProcessInfo appProc = apps.get(i);
			String name = stripProcessSuffix(appProc.processName);
			RunningProcess p = new RunningProcess(appProc.pid,name, false);
			if(!array.contains(p)){
				array.add(p);
			}
		}
		
		return array;
	}
	
	/**
	 * Returns null when the package can't be resolved. In that case the package is also added to
	 * both the hidden and ignore lists and stored in the database. As a result, later listings
	 * omit it unless show_hidden_item is set, and killProcesses(false) spares it.
	 */
	public static AppItem loadAppItem(String pkg){
		AppItem info = null;
		try {
			PackageInfo packageInfo = App.packageManager.getPackageInfo(pkg, 0);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			String label = applicationInfo.loadLabel(App.packageManager).toString();
			Drawable icon = App.packageManager.getApplicationIcon(pkg);
			if(icon==null){
				icon = App.context.getDrawable(R.drawable.default_apk_icon);
			}
			info = new AppItem(pkg, label, icon);
		} catch (Exception le) {
			AppLog.error("error,add to x list:"+pkg);
			setListed(pkg, true, true);
		}
		return info;
	}
	
	/**
	 * Reads the total PSS in kilobytes for the item's pid and formats it as bytes: 2048 KB becomes
	 * 2048 * 1024 = 2097152 bytes before formatting. On an exception or an empty result, totalSize
	 * stays -1 and the item's current memory text is returned.
	 */
	private static String getProcessMemoryText(ProcessItem item){
		int totalSize = -1;
		try{
			int[] mypid = new int[] {item.getPid()};
			Debug.MemoryInfo[] result = App.activityManager.getProcessMemoryInfo(mypid);
			if(result.length>0){
				totalSize = result[0].getTotalPss();
			}
		}catch(Exception e){
			AppLog.error("unsupport get memory info.");
		}
		
		String text = item.getMemoryText();
		if(totalSize>=0){
			text = SizeFormatter.formatSize(totalSize * 1024);
		}
		return text;
	}
	
	/**
	 * API 9 and above use the app-details settings action with a package URI. Older levels open
	 * the settings InstalledAppDetails activity directly and pass the package in an extra. That
	 * extra's key is "pkg" on API 8 and the longer key below that.
	 */
	public static void openAppSettings(String pkg){
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        String PKG = "com.android.settings.ApplicationPkgName";
        if (apiLevel >= 9) { // 2.3 and above
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkg, null);
            intent.setData(uri);
        } else { // below 2.3
            final String value = apiLevel == 8 ? "pkg" : PKG;
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(value, pkg);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.context.startActivity(intent);
	}
	
	/**
	 * Cuts a process name at its first colon. A name with no colon, or with a colon at index 0,
	 * comes back unchanged.
	 */
	private static String stripProcessSuffix(String p){
		String ret = p;
		int index = p.indexOf(':');
		if(index > 0){
			ret = p.substring(0,index);
		}
		return ret;
	}
}
