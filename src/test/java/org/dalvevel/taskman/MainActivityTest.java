/*
 * Drives MainActivity end to end under Robolectric. Each test builds a fresh Phone, sets up
 * running apps and free memory, creates the service, then launches the activity and lets the main
 * looper run. Checks cover the tabs (process, service, installed app, file), the options menu,
 * preferences, the once-per-version shortcut and tips, quitting and the hide_self broadcast. The
 * tab activities are read back through MainActivity's static fields, which the Phone constructor
 * clears before each test.
 */
package org.dalvevel.taskman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;

import org.dalvevel.taskman.service.TaskManService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt before every test so no running-app list, hidden list or tab activity carries over
     * from an earlier test.
     */
    Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        // Destroys the service created by startService, if any, so its broadcasts and background
        // work stop before the next test.
        phone.stop();
    }

    /**
     * Fails with a ClassCastException or NullPointerException if the id is not a TextView under
     * root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * setup() runs the whole create/start/resume sequence. The idle then runs the posts it queued,
     * such as the first list refresh, so the caller sees a filled screen.
     */
    static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.idle();
        return main;
    }

    /**
     * A fresh RoboMenu on each call, so the items always match the tab that is current when this
     * is called.
     */
    static Menu menu(MainActivity main) {
        Menu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Launch shows the process tab with the service's first list, by label, and memory. */
    @Test
    public void launchShowsProcessTabWithFirstList() throws Exception {
        // Pids 11 and 12 also become each app's memory in kB. The 2048 kB of free memory is 2 MB,
        // which the title shows as 2M.
        phone.run("com.example.notes", "Notes", 11).run("com.example.camera", "Camera", 12)
                .memory(2048L * 1024).startService();
        launch();

        View tab = MainActivity.processActivity.getWindow().getDecorView();
        assertEquals("可用内存： 2M", text(tab, R.id.title));
        ListView list = (ListView) tab.findViewById(R.id.list);
        // Two rows, although Phone also reports this app's own process as running, so that process
        // is left out.
        assertEquals(2, list.getAdapter().getCount());
        // Camera comes before Notes because rows are sorted by label, not by the order in which
        // the apps were run.
        assertEquals("Camera", text(list.getAdapter().getView(0, null, list), R.id.app_name));
        assertEquals("Notes", text(list.getAdapter().getView(1, null, list), R.id.app_name));
    }

    /** In the new style: main_new inflates, a tab switch shows its activity and is remembered. */
    @Test
    public void newStyleTabsSwitchAndAreRemembered() throws Exception {
        // Must be committed before launch, since the layout is chosen while the activity is being
        // created.
        App.preferences.edit().putBoolean("use_old_style_ui", false).commit();
        phone.memory(1L << 20).startService();
        MainActivity main = launch();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radio_group);
        LinearLayout content = (LinearLayout) main.findViewById(R.id.subLayout);

        tabs.check(R.id.radio_service);
        // The tab switch posts its work to the main looper, so it has to run before the content is
        // checked.
        Phone.idle();
        assertSame(MainActivity.serviceActivity.getWindow().getDecorView(), content.getChildAt(0));
        // The switch replaces the shown tab rather than adding a second view beside it.
        assertEquals(1, content.getChildCount());
        tabs.check(R.id.radio_installed_app);
        Phone.idle();
        assertSame(MainActivity.installedAppActivity.getWindow().getDecorView(), content.getChildAt(0));

        // A second launch in the same test reads the stored tab choice back and checks the
        // radio_installed_app button again.
        MainActivity again = launch();
        assertEquals(R.id.radio_installed_app,
                ((RadioGroup) again.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
    }

    /** A module switched off takes its tab away. */
    @Test
    public void moduleOffHidesItsTab() throws Exception {
        // Both modules are switched off before launch, because visibility is set while the tabs
        // are built.
        App.preferences.edit().putBoolean("enable_service_module", false)
                .putBoolean("enable_file_module", false).commit();
        phone.memory(1L << 20).startService();
        MainActivity main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.radio_service).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.radio_file).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_installed_app).getVisibility());
    }

    /** The shortcut broadcast and the tips dialog come once per version name. */
    @Test
    public void firstStartOfVersionSendsShortcutAndTipsOnce() throws Exception {
        // The preferences are empty, so this launch counts as the first start of the current
        // version name.
        phone.memory(1L << 20).startService();
        MainActivity main = launch();
        Intent shortcut = null;
        // Every broadcast sent so far is scanned, and the last one with the launcher's shortcut
        // action is kept.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                shortcut = intent;
            }
        }
        assertNotNull(shortcut);
        assertEquals("TaskMan", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // Returns the most recently shown AlertDialog, which here must be the tips dialog.
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        assertEquals(main.getString(R.string.first_run_tips), shadowOf(tips).getMessage().toString());

        tips.dismiss();
        // Without the reset, getLatestAlertDialog would still return the first launch's dialog and
        // the null check below would be meaningless.
        ShadowAlertDialog.reset();
        launch();
        // The version name stored by the first launch stops the second launch from showing the
        // tips again.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The menu follows the tab; Settings, About and Ignore list open their screens. */
    @Test
    public void menuFollowsTabAndOpensScreens() throws Exception {
        phone.memory(1L << 20).startService();
        MainActivity main = launch();
        Menu menu = menu(main);
        // On the process tab, item 105 carries the show-hidden-items title, item 104 is present
        // and the file tab's item 106 is absent.
        assertEquals(main.getString(R.string.show_hidden_items), menu.findItem(105).getTitle());
        assertNotNull(menu.findItem(104));
        assertNull(menu.findItem(106));

        // Ids 101, 102 and 104 pair by index with the three screens below.
        int[] ids = {101, 102, 104};
        Class[] screens = {SettingActivity.class, AboutActivity.class, IgnoreListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by that item.
            main.onOptionsItemSelected(menu.findItem(ids[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.radio_file);
        Phone.idle();
        // Rebuilt after the switch, since menu items depend on the current tab.
        menu = menu(main);
        assertEquals(main.getString(R.string.show_hidden_files), menu.findItem(106).getTitle());
        assertNull(menu.findItem(105));
    }

    /** "show hidden items" flips its preference and the process list follows at once. */
    @Test
    public void hiddenItemsToggleRefreshesProcessList() throws Exception {
        phone.run("com.example.notes", "Notes", 11).run("com.example.camera", "Camera", 12)
                .memory(1L << 20).startService();
        // First flag true and second false hides Camera, so only Notes is listed until hidden
        // items are shown.
        org.dalvevel.taskman.core.ProcessUtil.setListed("com.example.camera", true, false);
        MainActivity main = launch();
        ListView list = (ListView) MainActivity.processActivity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());

        // Item 105 is resolved from a freshly prepared menu, so it is the show-hidden-items toggle
        // of the process tab.
        main.onOptionsItemSelected(menu(main).findItem(105));
        Phone.idle();
        assertTrue(App.preferences.getBoolean("show_hidden_item", false));
        // The same adapter now holds both rows, so the refresh reuses the existing list instead of
        // building a new one.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(main.getString(R.string.hide_hidden_items), menu(main).findItem(105).getTitle());
    }

    /** "show hidden files" flips its preference and the file tab reloads with them. */
    @Test
    public void hiddenFilesToggleReloadsFiles() throws Exception {
        // One dot-prefixed folder and one plain folder give counts of 1 with hidden files off and
        // 2 with them on.
        File sd = android.os.Environment.getExternalStorageDirectory();
        new File(sd, ".secret").mkdirs();
        new File(sd, "music").mkdirs();
        phone.memory(1L << 20).startService();
        MainActivity main = launch();
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.radio_file);
        Phone.idle();
        ListView list = (ListView) MainActivity.fileActivity.findViewById(R.id.list);
        // The file list loads off the main thread, so the count is polled for up to three seconds
        // instead of asserted once.
        assertTrue(Phone.until(() -> list.getAdapter().getCount() == 1));

        main.onOptionsItemSelected(menu(main).findItem(106));
        Phone.idle();
        assertTrue(App.preferences.getBoolean("show_hidden_file", false));
        // The reload is also asynchronous, so the test waits for the second folder to appear.
        assertTrue(Phone.until(() -> list.getAdapter().getCount() == 2));
    }

    /** Quit hides the notification, stops the service and ends the process. */
    @Test
    public void quitStopsServiceAndEndsProcess() throws Exception {
        phone.memory(1L << 20).startService();
        MainActivity main = launch();
        NotificationManager notifications = (NotificationManager) main
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The single notification is the one the service posts while it runs.
        assertEquals(1, shadowOf(notifications).size());

        // Item 103 is quit. The notification, the stopped service and the killed pid are then all
        // checked without idling the looper.
        main.onOptionsItemSelected(menu(main).findItem(103));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(TaskManService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** A "hide_self" broadcast closes the main window. */
    @Test
    public void hideSelfBroadcastFinishesMainWindow() throws Exception {
        phone.memory(1L << 20).startService();
        MainActivity main = launch();
        // The broadcast is delivered through the main looper, so nothing happens until the idle
        // below runs.
        main.sendBroadcast(new Intent("hide_self"));
        Phone.idle();
        assertTrue(main.isFinishing());
    }
}
