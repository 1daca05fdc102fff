/*
 * Covers the settings screen and the About screen, on a phone whose background service already
 * runs with 1 MB of memory. Helpers build SettingActivity, fire one preference's change listener
 * directly and read the message of the newest alert dialog. The tests check the stored defaults,
 * what each listener does, what finishing the screen does after a change, the two-step run-as-root
 * flow, and the About screen's labels and buttons. A restart shows up as ShadowProcess recording
 * that the current process was killed.
 */
package org.dalvevel.taskman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    Phone phone;

    @Before
    public void setUp() throws Exception {
        // The running service posts the notification that preferenceListenersAct counts.
        phone = new Phone().memory(1L << 20).startService();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    static SettingActivity settings() {
        // setup() takes the activity through create, start and resume, so its preference screen
        // and listeners exist when it is returned.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static void change(SettingActivity settings, String key, Object value) {
        Preference pref = settings.getPreferenceScreen().findPreference(key);
        // The listener is called directly rather than through a click, so this helper neither
        // stores the value nor checks the listener's boolean result.
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    static String alertMessage() {
        // This reads whichever dialog was shown last, so a test must call it right after the
        // action that shows the dialog it expects.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Every preference the code reads is on the screen with the code's default. */
    @Test
    public void settingsHoldEveryPreferenceWithCodeDefaults() {
        SettingActivity settings = settings();
        String[] keys = {"show_notify_icon", "widget_action", "hide_after_kill_all", "show_process_memory",
                "watch", "kill_period", "run_as_root", "use_old_style_ui", "enable_service_module",
                "enable_file_module"};
        for (String key : keys) {
            assertTrue(key, settings.getPreferenceScreen().findPreference(key) != null);
        }
        // Each read passes a fallback opposite to the expected value, so an assertion passes only
        // when a real value was stored once the screen was set up.
        assertTrue(App.preferences.getBoolean("show_notify_icon", false));
        assertTrue(App.preferences.getBoolean("hide_after_kill_all", false));
        assertTrue(App.preferences.getBoolean("use_old_style_ui", false));
        assertTrue(App.preferences.getBoolean("enable_service_module", false));
        assertTrue(App.preferences.getBoolean("enable_file_module", false));
        assertFalse(App.preferences.getBoolean("show_process_memory", true));
        assertFalse(App.preferences.getBoolean("watch", true));
        assertFalse(App.preferences.getBoolean("run_as_root", true));
        assertEquals("kill_all", App.preferences.getString("widget_action", null));
        assertEquals("600", App.preferences.getString("kill_period", null));
    }

    /** The listeners act: notification icon, widget refresh, watch warning. */
    @Test
    public void preferenceListenersAct() {
        SettingActivity settings = settings();
        NotificationManager notifications = (NotificationManager) settings
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is already up from the running service, because show_notify_icon
        // defaults to true.
        assertEquals(1, shadowOf(notifications).size());
        change(settings, "show_notify_icon", false);
        assertEquals(0, shadowOf(notifications).size());
        change(settings, "show_notify_icon", true);
        assertEquals(1, shadowOf(notifications).size());

        // The count is taken before the change, so the check rests only on the one added by
        // changing widget_action.
        int infos = Phone.infoCount();
        change(settings, "widget_action", "kill_outside_ignore_list");
        assertEquals(infos + 1, Phone.infoCount());

        change(settings, "watch", true);
        // Turning watch on shows a warning dialog with the watch_warnning text.
        assertEquals(settings.getString(R.string.watch_warnning), alertMessage());
    }

    /** Leaving after a module change updates the main window's tabs; a UI style change restarts. */
    @Test
    public void leavingAfterChangesUpdatesTabsOrRestarts() {
        MainActivity main = MainActivityTest.launch();
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.radio_service);
        SettingActivity settings = settings();
        // The preference is written directly, not through the screen, so only the code that runs
        // on finish reacts to it.
        App.preferences.edit().putBoolean("enable_file_module", false).commit();
        settings.finish();
        // 8 is View.GONE: with the file module off the file tab is hidden, and the stored last tab
        // moves from the service tab to the process tab.
        assertEquals(8, main.findViewById(R.id.radio_file).getVisibility());
        assertEquals(R.id.radio_process, App.preferences.getInt("last_show_tab_id", 0));
        // A module change updates the open window in place and does not kill the process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        settings = settings();
        App.preferences.edit().putBoolean("use_old_style_ui", false).commit();
        settings.finish();
        // A UI style change instead ends with the process killed, which is how the app restarts.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Turning root on warns, then finds no su and says so, keeping the preference off. */
    @Test
    public void runAsRootWithoutSuSaysNoRoot() {
        SettingActivity settings = settings();
        Preference root = settings.getPreferenceScreen().findPreference("run_as_root");
        // While root is off, the click listener returns false and shows a warning instead of
        // storing anything at once.
        assertFalse(root.getOnPreferenceClickListener().onPreferenceClick(root));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.run_as_root_warning), alertMessage());

        // Confirming the warning starts the root check, and idling lets it finish and show its
        // result dialog.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(settings.getString(R.string.error_no_root), alertMessage());
        // With no su found, the stored value stays false and no restart happens.
        assertFalse(App.preferences.getBoolean("run_as_root", true));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** Turning root off stores it and restarts. */
    @Test
    public void runAsRootOffStoresAndRestarts() {
        App.preferences.edit().putBoolean("run_as_root", true).commit();
        SettingActivity settings = settings();
        Preference root = settings.getPreferenceScreen().findPreference("run_as_root");
        // When root is already on, a click returns true, writes false at once and restarts without
        // any warning.
        assertTrue(root.getOnPreferenceClickListener().onPreferenceClick(root));
        assertFalse(App.preferences.getBoolean("run_as_root", true));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** About shows name, version and release date; its buttons open the page and a mail, or fail with a toast. */
    @Test
    public void aboutShowsVersionAndOpensPageAndMail() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The label joins the fixed app name with the version_name string.
        assertEquals("TaskMan v" + about.getString(R.string.version_name),
                ((TextView) about.findViewById(R.id.version_name_label)).getText().toString());
        assertEquals(about.getString(R.string.release_date_title) + " " + about.getString(R.string.release_date),
                ((TextView) about.findViewById(R.id.release_date_label)).getText().toString());

        about.findViewById(R.id.btn_visit_main_page).performClick();
        // Each button click starts one activity, and these are read back in the order they were
        // started.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(about.getString(R.string.main_page_url), page.getDataString());
        about.findViewById(R.id.feedback).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:developer@taskman.example", mail.getDataString());
        // checkActivities(true) makes the shadow application throw ActivityNotFoundException for
        // any intent no installed activity resolves, so the next mail click fails and the screen
        // shows the operation_fail toast.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.feedback).performClick();
        assertEquals(about.getString(R.string.operation_fail), ShadowToast.getTextOfLatestToast());
    }
}
