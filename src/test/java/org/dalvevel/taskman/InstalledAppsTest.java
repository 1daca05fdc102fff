/*
 * Tests the installed apps tab and the APK backup screen with two user apps and one system app
 * installed through Phone. openTab switches MainActivity to the tab and waits for its loading view
 * to go; openBackup opens the backup screen from the intent the tab starts and waits for its app
 * list. Results are read from freshly built row views and from the latest alert, and backups are
 * checked as files under taskman/apks on external storage.
 */
package org.dalvevel.taskman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTest {

    Phone phone;
    File apks = new File(Environment.getExternalStorageDirectory(), "taskman/apks");

    @Before
    public void setUp() throws Exception {
        phone = new Phone().memory(1L << 20).startService();
        Phone.install("com.example.notes", "Notes", "1.0", 0);
        // The lowercase label shows that sorting ignores case.
        Phone.install("com.example.camera", "camera", "2.1", 0);
        // The system flag keeps Clock out of the user list; it shows up only when the backup
        // screen switches to system apps.
        Phone.install("com.example.clock", "Clock", "9", ApplicationInfo.FLAG_SYSTEM);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built anew from the adapter, so no layout or scrolling is needed.
            rows.add(MainActivityTest.text(list.getAdapter().getView(i, null, list), id));
        }
        return rows;
    }

    InstalledAppActivity openTab() throws Exception {
        MainActivity main = MainActivityTest.launch();
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.radio_installed_app);
        InstalledAppActivity tab = MainActivity.installedAppActivity;
        Phone.until(() -> tab.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return tab;
    }

    AppBackupActivity openBackup() throws Exception {
        InstalledAppActivity tab = openTab();
        tab.findViewById(R.id.btn_backup).performClick();
        Intent intent = shadowOf(tab).getNextStartedActivity();
        AppBackupActivity backup = Robolectric.buildActivity(AppBackupActivity.class, intent).setup().get();
        // The backup list loads in the background; tests start only after it holds apps.
        Phone.until(() -> backup.apps.size() > 0);
        return backup;
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** User apps only, sorted by label with their versions; the title counts them; Refresh reloads. */
    @Test
    public void tabListsUserAppsWithVersions() throws Exception {
        InstalledAppActivity tab = openTab();
        ListView list = (ListView) tab.findViewById(R.id.list);
        // Labels sort ignoring case, so "camera" comes before "Notes"; system Clock is left out
        // and the app itself is listed, giving the count of 3.
        assertEquals(List.of("camera", "Notes", "TaskMan"), rows(list, R.id.app_name));
        // Row 0 is camera, so its info line shows version 2.1.
        assertEquals("版本： 2.1", rows(list, R.id.app_info).get(0));
        assertEquals("程序管理 ( 3 )", ((TextView) tab.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());

        Phone.install("com.example.maps", "Maps", "3", 0);
        tab.findViewById(R.id.btn_refresh).performClick();
        // After Maps is installed, refresh reloads four rows and leaves the button enabled again.
        assertTrue(Phone.until(() -> list.getAdapter().getCount() == 4));
        assertTrue(tab.findViewById(R.id.btn_refresh).isEnabled());
    }

    /** A row click opens the app's details; a long click and the row button ask to uninstall it. */
    @Test
    public void rowOpensDetailsAndAsksUninstall() throws Exception {
        InstalledAppActivity tab = openTab();
        ListView list = (ListView) tab.findViewById(R.id.list);
        // Row 1 is Notes; the intents are read from the application's shadow, not the tab's.
        tab.onItemClick(list, null, 1, 1);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
        // The long click is consumed and starts an activity for row 0, camera.
        assertTrue(tab.onItemLongClick(list, null, 0, 0));
        assertEquals("package:com.example.camera",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The row's close button starts a delete intent for that row's package.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_close).performClick();
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.notes", delete.getDataString());
    }

    /** Switch to system apps and back; select all then clear; Backup with none picked alerts. */
    @Test
    public void backupScreenSwitchesTypesAndSelects() throws Exception {
        AppBackupActivity backup = openBackup();
        ListView list = (ListView) backup.findViewById(R.id.list);
        Button type = (Button) backup.findViewById(R.id.btn_switch_app_type);
        // The button names the type it switches to, so it offers system apps while user apps are
        // shown.
        assertEquals("系统APP", type.getText().toString());
        type.performClick();
        // After the switch only the flagged Clock is listed, and the button and title now name the
        // other type.
        assertTrue(Phone.until(() -> rows(list, R.id.app_name).equals(List.of("Clock"))));
        assertEquals("用户APP", type.getText().toString());
        assertEquals("APK备份  ( 系统APP )", backup.getTitle().toString());
        type.performClick();
        // Switching back reloads the three user apps.
        assertTrue(Phone.until(() -> list.getAdapter().getCount() == 3));

        backup.findViewById(R.id.btn_select_all).performClick();
        // Select all picks all three rows and ticks each check box; a second press clears the
        // picks.
        assertEquals(3, backup.adapter.getSelectedApps().size());
        assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.check)).isChecked());
        backup.findViewById(R.id.btn_select_all).performClick();
        assertEquals(0, backup.adapter.getSelectedApps().size());
        backup.findViewById(R.id.btn_backup).performClick();
        // Backup with nothing picked alerts instead of asking which backups to keep.
        assertEquals(backup.getString(R.string.please_select_at_least_one), alert());
    }

    /** Two picked apps are copied as <package>_<version>.apk; "delete" empties the folder first, "keep" does not. */
    @Test
    public void backupCopiesPickedApks() throws Exception {
        apks.mkdirs();
        File old = new File(apks, "old.apk");
        // A stale APK in the backup folder tells the two confirm buttons apart.
        Files.write(old.toPath(), new byte[] {1});
        AppBackupActivity backup = openBackup();
        ListView list = (ListView) backup.findViewById(R.id.list);
        // Rows 0 and 1 are camera and notes.
        backup.onItemClick(list, null, 0, 0);
        backup.onItemClick(list, null, 1, 1);
        backup.findViewById(R.id.btn_backup).performClick();
        // The negative button keeps older backups: two copies succeed and old.apk survives.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Phone.until(() -> alert().contains("成功: 2")));
        assertTrue(old.exists());

        backup.findViewById(R.id.btn_backup).performClick();
        // The positive button deletes the older backups before copying, so old.apk is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.until(() -> alert().contains("成功: 2") && !old.exists()));
        String[] names = apks.list();
        // Sorting puts "com.example.camera_2.1.apk" before "com.example.notes_1.0.apk", so index 1
        // is the notes copy.
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[] {"com.example.camera_2.1.apk", "com.example.notes_1.0.apk"}, names);
        // The copy must match, byte for byte, the package name bytes checked here.
        assertArrayEquals("com.example.notes".getBytes(), Files.readAllBytes(new File(apks, names[1]).toPath()));
    }

    /** An app whose APK is missing is listed under failures while the others are copied. */
    @Test
    public void missingApkIsReportedAsFailure() throws Exception {
        AppBackupActivity backup = openBackup();
        // apps.get(0) is camera, first by label; deleting its source APK makes only its copy fail.
        new File(backup.apps.get(0).getSourcePath()).delete();
        backup.findViewById(R.id.btn_select_all).performClick();
        backup.findViewById(R.id.btn_backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Of the three selected apps two are copied, and the alert ends with a failure list naming
        // the camera file, which is not created.
        assertTrue(Phone.until(() -> alert().contains("成功: 2")));
        assertTrue(alert().endsWith("失败:\ncom.example.camera_2.1.apk\n"));
        assertFalse(new File(apks, "com.example.camera_2.1.apk").exists());
    }

    /** Without external storage the backup only toasts. */
    @Test
    public void missingStorageToasts() throws Exception {
        AppBackupActivity backup = openBackup();
        // The storage root is deleted after the screen has loaded, so the backup only toasts that
        // storage is unavailable.
        assertTrue(Environment.getExternalStorageDirectory().delete());
        backup.onItemClick((ListView) backup.findViewById(R.id.list), null, 0, 0);
        backup.findViewById(R.id.btn_backup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.until(() -> backup.getString(R.string.sd_unavailable).equals(ShadowToast.getTextOfLatestToast())));
    }
}
