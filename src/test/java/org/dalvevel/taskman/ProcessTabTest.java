/*
 * Tests the process tab's list, its buttons and its row context menu against a simulated phone.
 * Every test starts with three running apps whose pids (1100, 1200, 1300) double as their memory
 * in kB, and one label in lower case to show that the sort ignores case. open() creates the
 * service and launches MainActivity, then hands back the process tab. Hidden and ignored packages
 * are set with ProcessUtil.setListed before open(), or through the context menu afterwards, and
 * are checked in the list, in ProcessUtil's sets and in the database. Kills are read from the
 * shadow activity manager's KILLED record.
 */
package org.dalvevel.taskman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dalvevel.taskman.core.DbHelper;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.core.UiMessages;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessTabTest {

    Phone phone;

    @Before
    public void setUp() {
        // browser is lower case on purpose, so a case-sensitive sort would put it after Camera and
        // Notes and the expected orders would fail.
        phone = new Phone().run("com.example.notes", "Notes", 1100).run("com.example.camera", "Camera", 1200)
                .run("com.example.browser", "browser", 1300);
    }

    @After
    public void tearDown() {
        // Stops the service only when open() created it, which killResultNeedsCountAndFreedMemory
        // never calls.
        phone.stop();
    }

    ProcessActivity open() throws Exception {
        // 64L << 20 is 64 MB of free memory, which the title shows as 64M. Apps added with run()
        // after this call are not handed to the activity manager.
        phone.memory(64L << 20).startService();
        // Must come after startService, because the launch reads the service's first list.
        MainActivityTest.launch();
        return MainActivity.processActivity;
    }

    static ListView list(ProcessActivity tab) {
        return (ListView) tab.findViewById(R.id.list);
    }

    /**
     * Labels come from the adapter's items rather than the views, so no rows are inflated.
     */
    static List<String> labels(ProcessActivity tab) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            labels.add(tab.adapter.getItemAt(i).getLabel());
        }
        return labels;
    }

    /**
     * Inflates a fresh view for the first row with that label, so its fields reflect the adapter's
     * current state. Returns null when the label is not listed.
     */
    static View row(ProcessActivity tab, String label) {
        ListView list = list(tab);
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            if (tab.adapter.getItemAt(i).getLabel().equals(label)) {
                return tab.adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /**
     * Returns -1 for a label that is not listed, for example a hidden package while hidden items
     * are off.
     */
    static int position(ProcessActivity tab, String label) {
        return labels(tab).indexOf(label);
    }

    /**
     * A copy, so later kills do not change a list the test is already holding.
     */
    static List<String> killed() {
        return new ArrayList<>(ShadowPhoneActivityManager.KILLED);
    }

    /** Rows by label, sorted ignoring case; core and hidden left out; ignored rows marked. */
    @Test
    public void listShowsRunningAppsSortedWithoutCoreOrHidden() throws Exception {
        // A com.android package counts as core and must never show up, even though it is running.
        phone.run("com.android.phone", "Phone", 1400);
        // Second flag true marks Notes as ignored: it stays listed, with its ignore icon shown.
        ProcessUtil.setListed("com.example.notes", false, true);
        // First flag true hides Camera, so it is left out until show_hidden_item is on.
        ProcessUtil.setListed("com.example.camera", true, false);
        ProcessActivity tab = open();

        assertEquals(List.of("browser", "Notes"), labels(tab));
        assertEquals("可用内存： 64M", ((TextView) tab.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row(tab, "Notes").findViewById(R.id.ignore_icon).getVisibility());
        assertEquals(View.INVISIBLE, row(tab, "browser").findViewById(R.id.ignore_icon).getVisibility());

        App.preferences.edit().putBoolean("show_hidden_item", true).commit();
        // Changing the preference alone does not update the list; the service has to refresh it
        // and the looper has to run.
        App.service.refreshProcessList();
        Phone.idle();
        assertEquals(List.of("browser", "Camera", "Notes"), labels(tab));
        // A hidden row's name is drawn in a different colour from a normal row such as Notes.
        assertEquals(0xFF888888, ((TextView) row(tab, "Camera").findViewById(R.id.app_name)).getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) row(tab, "Notes").findViewById(R.id.app_name)).getCurrentTextColor());
    }

    /** Kill all spares core, foreground, this app and ignored packages, and toasts the result. */
    @Test
    public void killAllSparesProtectedPackagesAndReports() throws Exception {
        phone.run("com.android.phone", "Phone", 1400);
        // browser is the base activity of the only running task, so it counts as the foreground
        // app and is spared.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(Phone.activityManager()).setTasks(List.of(task));
        // Notes is ignored, so the only package left to kill is Camera.
        ProcessUtil.setListed("com.example.notes", false, true);
        ProcessActivity tab = open();

        tab.findViewById(R.id.kill_all).performClick();
        Phone.idle();
        // Phone (core), browser (foreground), Notes (ignored) and this app are all skipped.
        assertEquals(List.of("com.example.camera"), killed());
        // Camera's 1200 kB divided by 1024 is about 1.17, so the toast reports 1.2 MB for one
        // program.
        assertEquals("已结束 1 个程序，释放内存 1.2 MB", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("browser", "Notes"), labels(tab));
        // With hide_after_kill_all left unset, the main window closes after Kill all.
        assertTrue(MainActivity.instance.isFinishing());
    }

    /** With nothing left to kill the toast says so, and hide_after_kill_all off keeps the window. */
    @Test
    public void killAllWithNothingToKillKeepsWindowWhenAsked() throws Exception {
        App.preferences.edit().putBoolean("hide_after_kill_all", false).commit();
        // Ignoring every example app leaves only this app's own process, which is never killed.
        for (String pkg : new String[] {"com.example.notes", "com.example.camera", "com.example.browser"}) {
            ProcessUtil.setListed(pkg, false, true);
        }
        ProcessActivity tab = open();
        tab.findViewById(R.id.kill_all).performClick();
        Phone.idle();
        assertTrue(killed().isEmpty());
        assertEquals(tab.getString(R.string.tips_nothing_to_kill), ShadowToast.getTextOfLatestToast());
        // With hide_after_kill_all off the window stays open, even though the toast reports that
        // nothing was killed.
        assertFalse(MainActivity.instance.isFinishing());
    }

    /** A row's close button kills that package and the list follows; Hide closes the window. */
    @Test
    public void rowCloseKillsPackageAndHideCloses() throws Exception {
        ProcessActivity tab = open();
        // The close button on Camera's row kills Camera alone, and the idle lets the list refresh.
        row(tab, "Camera").findViewById(R.id.btn_close).performClick();
        Phone.idle();
        assertEquals(List.of("com.example.camera"), killed());
        assertEquals(List.of("browser", "Notes"), labels(tab));

        // Hide finishes the tab activity itself without idling the looper; no kill is involved.
        tab.findViewById(R.id.hide).performClick();
        assertTrue(tab.isFinishing());
    }

    /** A row click brings the app up by its launch activity, or toasts when it has none. */
    @Test
    public void rowClickSwitchesToAppOrToasts() throws Exception {
        // The first install creates the package. The second call below replaces it with a version
        // that has a launchable activity.
        PackageInfo notes = Phone.install("com.example.notes", "Notes", "1", 0);
        ActivityInfo main = new ActivityInfo();
        main.name = "com.example.notes.Main";
        main.packageName = "com.example.notes";
        main.applicationInfo = notes.applicationInfo;
        notes.activities = new ActivityInfo[] {main};
        Phone.packageManager().installPackage(notes);
        ProcessActivity tab = open();

        // The view and id arguments are unused here; the position alone picks the row.
        tab.onItemClick(list(tab), null, position(tab, "Notes"), 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.notes.Main", started.getComponent().getClassName());
        // The flags are compared as a single combined value, so adding or dropping any flag on the
        // switch intent fails this check.
        assertEquals(0x10100000, started.getFlags());

        // Camera was installed with no activities, so there is nothing to start and the tab toasts
        // an error.
        tab.onItemClick(list(tab), null, position(tab, "Camera"), 0);
        assertEquals(tab.getString(R.string.error_unable_to_switch_to), ShadowToast.getTextOfLatestToast());
    }

    /** Ignore, hide and their cancels are stored and shown at once, and survive a refresh. */
    @Test
    public void rowMenuActionsAreStoredAndShown() throws Exception {
        ProcessActivity tab = open();
        ContextMenuBuilder menu = new ContextMenuBuilder(tab);
        tab.onCreateContextMenu(menu, list(tab), Phone.contextItem(0, position(tab, "Notes")).getMenuInfo());
        // Notes starts neither ignored nor hidden, so the menu offers 1004, 1005 and 1006 but not
        // 1009, which is offered only for a row that is already ignored.
        assertTrue(menu.findItem(1004) != null && menu.findItem(1006) != null && menu.findItem(1005) != null);
        assertNull(menu.findItem(1009));

        // Item 1004 ignores Notes; after the idle, the re-inflated row shows the ignore icon.
        tab.onContextItemSelected(Phone.contextItem(1004, position(tab, "Notes")));
        Phone.idle();
        assertEquals(View.VISIBLE, row(tab, "Notes").findViewById(R.id.ignore_icon).getVisibility());
        // Item 1005 hides Camera. The row goes without an idle, showing that the adapter changes
        // at once.
        tab.onContextItemSelected(Phone.contextItem(1005, position(tab, "Camera")));
        assertEquals(List.of("browser", "Notes"), labels(tab));
        // A full refresh must keep both changes, so they live in ProcessUtil's sets and not only
        // in the adapter.
        App.service.refreshProcessList();
        Phone.idle();
        assertEquals(List.of("browser", "Notes"), labels(tab));
        // A separate database helper checks that both changes were written to storage.
        DbHelper db = new DbHelper();
        assertTrue(db.getIgnoreList().contains("com.example.notes"));
        assertTrue(db.getHiddenList().contains("com.example.camera"));
        db.close();

        // Item 1009 cancels Notes' ignore, and the icon goes back to INVISIBLE.
        tab.onContextItemSelected(Phone.contextItem(1009, position(tab, "Notes")));
        assertEquals(View.INVISIBLE, row(tab, "Notes").findViewById(R.id.ignore_icon).getVisibility());
        // Hidden items are shown first so that Camera has a position again for item 1008 to act
        // on.
        App.preferences.edit().putBoolean("show_hidden_item", true).commit();
        App.service.refreshProcessList();
        Phone.idle();
        tab.onContextItemSelected(Phone.contextItem(1008, position(tab, "Camera")));
        App.preferences.edit().putBoolean("show_hidden_item", false).commit();
        App.service.refreshProcessList();
        Phone.idle();
        // With hidden items off again, Camera is back because it is no longer in the hidden set.
        assertEquals(List.of("browser", "Camera", "Notes"), labels(tab));
        assertFalse(ProcessUtil.ignoredPackages.contains("com.example.notes"));
        assertFalse(ProcessUtil.hiddenPackages.contains("com.example.camera"));
    }

    /** Ignore+hide leaves the list; info and uninstall start their intents. */
    @Test
    public void rowMenuIgnoreHideInfoUninstall() throws Exception {
        ProcessActivity tab = open();
        // Item 1006 both ignores and hides Camera in one step, so the row leaves the list and
        // Camera lands in both sets.
        tab.onContextItemSelected(Phone.contextItem(1006, position(tab, "Camera")));
        Phone.idle();
        assertEquals(List.of("browser", "Notes"), labels(tab));
        assertTrue(ProcessUtil.ignoredPackages.contains("com.example.camera"));
        assertTrue(ProcessUtil.hiddenPackages.contains("com.example.camera"));

        // Items 1001 and 1002 start the system app details screen and the uninstall screen, each
        // with a package: URI for that row.
        tab.onContextItemSelected(Phone.contextItem(1001, position(tab, "Notes")));
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());
        tab.onContextItemSelected(Phone.contextItem(1002, position(tab, "Notes")));
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
    }

    /** With show_process_memory on, each row shows its process's memory. */
    @Test
    public void processMemoryShownWhenAsked() throws Exception {
        App.preferences.edit().putBoolean("show_process_memory", true).commit();
        ProcessActivity tab = open();
        // Notes was run with pid 1100, which the shadow also reports as 1100 kB; 1100 / 1000 reads
        // as 1.1M.
        assertEquals("1.1M", ((TextView) row(tab, "Notes").findViewById(R.id.app_info)).getText().toString());
        assertEquals("1.3M", ((TextView) row(tab, "browser").findViewById(R.id.app_info)).getText().toString());
    }

    /** The kill result names the count and the freed memory only when both are above zero. */
    @Test
    public void killResultNeedsCountAndFreedMemory() {
        // Called directly, with no launch. 1536 is 1.5 × 1024, so the toast reads 1.5 KB.
        UiMessages.showKillResult(3, 1536);
        assertEquals("已结束 3 个程序，释放内存 1.5 KB", ShadowToast.getTextOfLatestToast());
        // A zero freed amount gives the nothing-to-kill text even though the count is 2.
        UiMessages.showKillResult(2, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_nothing_to_kill),
                ShadowToast.getTextOfLatestToast());
    }
}
