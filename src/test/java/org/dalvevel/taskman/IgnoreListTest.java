/*
 * Tests the ignore list screen and its add screen with three installed apps, of which
 * com.example.notes and android start out stored as ignored. Each test opens the list from the
 * main menu, then uses its buttons and confirm dialogs, and checks both the DbHelper tables and
 * the ProcessUtil package sets. The export and import cases use list.bak under taskman on external
 * storage, which holds one "ignore:" or "hide:" line per package.
 */
package org.dalvevel.taskman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.dalvevel.taskman.core.DbHelper;
import org.dalvevel.taskman.core.ProcessUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

    Phone phone;
    File backup = new File(Environment.getExternalStorageDirectory(), "taskman/list.bak");

    @Before
    public void setUp() throws Exception {
        phone = new Phone().memory(1L << 20).startService();
        Phone.install("com.example.notes", "Notes", "1", 0);
        Phone.install("com.example.camera", "Camera", "1", 0);
        Phone.install("com.example.maps", "Maps", "1", 0);
        // The export test shows what the flags mean: the second one marks a package hidden and the
        // third ignored, so here notes is only ignored.
        ProcessUtil.setListed("com.example.notes", false, true);
        ProcessUtil.setListed("android", false, true);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    static IgnoreListActivity open() {
        MainActivity main = MainActivityTest.launch();
        // Item 104 of the options menu starts the ignore list; its intent is replayed into a newly
        // built activity.
        main.onOptionsItemSelected(MainActivityTest.menu(main).findItem(104));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(IgnoreListActivity.class, intent).setup().get();
    }

    static List<String> names(ListView list) {
        return InstalledAppsTest.rows(list, R.id.app_name);
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
    }

    static List<String> stored(boolean ignore) {
        DbHelper db = new DbHelper();
        // A new helper reads the stored table directly and is closed straight after the read.
        List<String> list = ignore ? db.getIgnoreList() : db.getHiddenList();
        db.close();
        return list;
    }

    /** The ignored apps with their packages; a row's button asks, then removes the app. */
    @Test
    public void listShowsIgnoredAppsAndRemovesAfterConfirm() {
        IgnoreListActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.list);
        // Only Notes is listed, even though android is stored as ignored too.
        assertEquals(List.of("Notes"), names(list));
        assertEquals(List.of("com.example.notes"), InstalledAppsTest.rows(list, R.id.app_info));

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_close).performClick();
        assertTrue(InstalledAppsTest.alert().contains("\"Notes\""));
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(stored(true).contains("com.example.notes"));
        // Removal clears both the stored row and the in-memory set.
        assertFalse(ProcessUtil.ignoredPackages.contains("com.example.notes"));
    }

    AddIgnoreActivity openAdd(IgnoreListActivity screen) throws Exception {
        screen.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AddIgnoreActivity add = Robolectric.buildActivity(AddIgnoreActivity.class, request.intent).setup().get();
        // The apps load in the background, so the add screen is only used once its list is filled.
        Phone.until(() -> add.apps.size() > 0);
        return add;
    }

    static int position(AddIgnoreActivity add, String label) {
        for (int i = 0; i < add.apps.size(); i++) {
            if (add.apps.get(i).getLabel().equals(label)) {
                return i;
            }
        }
        // Returns -1 when no offered app has that label.
        return -1;
    }

    /** Apps not yet ignored are offered; picks enable Finish and are stored, hidden too when asked. */
    @Test
    public void addStoresPickedAppsAndReloadsOnOk() throws Exception {
        IgnoreListActivity screen = open();
        AddIgnoreActivity add = openAdd(screen);
        // Notes is already ignored, so it is not offered.
        assertEquals(-1, position(add, "Notes"));
        ListView list = (ListView) add.findViewById(R.id.list);
        assertFalse(add.findViewById(R.id.btn_finish).isEnabled());
        // Maps is clicked twice, which unticks it again, so only Camera stays picked.
        add.onItemClick(list, null, position(add, "Maps"), 0);
        add.onItemClick(list, null, position(add, "Camera"), 0);
        add.onItemClick(list, null, position(add, "Maps"), 0);
        assertTrue(add.findViewById(R.id.btn_finish).isEnabled());
        assertTrue(((CheckBox) list.getAdapter().getView(position(add, "Camera"), null, list)
                .findViewById(R.id.check)).isChecked());
        ((CheckBox) add.findViewById(R.id.add_hidden)).setChecked(true);
        add.findViewById(R.id.btn_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(stored(true).contains("com.example.camera") && stored(false).contains("com.example.camera"));
        assertTrue(ProcessUtil.hiddenPackages.contains("com.example.camera"));
        assertFalse(stored(true).contains("com.example.maps"));

        // The list screen reloads only when it gets RESULT_OK from the add screen, which is
        // replayed here.
        shadowOf(screen).receiveResult(new Intent(screen, AddIgnoreActivity.class), Activity.RESULT_OK, null);
        assertEquals(List.of("Notes", "Camera"), names((ListView) screen.findViewById(R.id.list)));
    }

    /** Cancel leaves the list unchanged and returns no result. */
    @Test
    public void cancelLeavesListUnchanged() throws Exception {
        AddIgnoreActivity add = openAdd(open());
        add.onItemClick((ListView) add.findViewById(R.id.list), null, position(add, "Maps"), 0);
        add.findViewById(R.id.btn_cancel).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertFalse(stored(true).contains("com.example.maps"));
    }

    /** Cancel keeps the old backup; export writes ignore then hide lines; import reads them back, skipping bad lines. */
    @Test
    public void exportThenImportRoundTrips() throws Exception {
        // Maps is marked hidden only, so the export has a hide line for it.
        ProcessUtil.setListed("com.example.maps", true, false);
        backup.getParentFile().mkdirs();
        // An older backup is written first so the test can show that cancel leaves it alone.
        Files.write(backup.toPath(), List.of("ignore:com.example.old"));
        IgnoreListActivity screen = open();
        screen.findViewById(R.id.btn_export).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("ignore:com.example.old"), Files.readAllLines(backup.toPath()));
        screen.findViewById(R.id.btn_export).performClick();
        confirm();
        List<String> lines = Files.readAllLines(backup.toPath());
        assertTrue(lines.contains("ignore:com.example.notes") && lines.contains("hide:com.example.maps"));
        // Ignore lines come first, and the first hide line is this app's own package, so its index
        // equals the ignore count.
        assertEquals(stored(true).size(), lines.indexOf("hide:" + App.packageName));
        // The line count equals the two list sizes together, so the old line was replaced rather
        // than kept.
        assertEquals(stored(true).size() + stored(false).size(), lines.size());

        // Valid are the camera ignore line and the notes hide line; the empty line, "ignore:a:b",
        // the unknown prefix "keep" and the blank package must all be skipped.
        Files.write(backup.toPath(), List.of("ignore:com.example.camera", "", "hide:com.example.notes",
                "ignore:a:b", "keep:com.example.maps", "ignore: "));
        screen.findViewById(R.id.btn_import).performClick();
        confirm();
        assertEquals(screen.getString(R.string.import_finish), InstalledAppsTest.alert());
        assertTrue(ProcessUtil.ignoredPackages.contains("com.example.camera"));
        assertTrue(stored(false).contains("com.example.notes"));
        assertFalse(stored(true).contains("com.example.maps") || stored(true).contains("a"));
        // After the import the list shows Notes and the newly ignored Camera, in that order.
        assertEquals(List.of("Notes", "Camera"), names((ListView) screen.findViewById(R.id.list)));
    }

    /** A missing list.bak is named with its folder; missing storage is reported. */
    @Test
    public void importReportsMissingFileAndStorage() {
        IgnoreListActivity screen = open();
        screen.findViewById(R.id.btn_import).performClick();
        // The message names the missing file and ends with its folder path and a slash.
        assertEquals("找不到备份文件 list.bak，请把它放在以下文件夹：\n" + backup.getParent() + "/",
                InstalledAppsTest.alert());
        // Deleting the empty storage root makes storage unavailable, so import only toasts.
        assertTrue(Environment.getExternalStorageDirectory().delete());
        screen.findViewById(R.id.btn_import).performClick();
        assertEquals(screen.getString(R.string.sd_unavailable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
