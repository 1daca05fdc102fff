/*
 * Checks the services tab of the main window on a simulated phone with four apps, each running one
 * service, one of them flagged persistent. open() starts the background service, launches the main
 * window and switches to the service tab, and each test then checks the list, the title or a row
 * click. Listing state is changed through ProcessUtil before or after the tab opens, and Refresh
 * makes the tab pick up such changes.
 */
package org.dalvevel.taskman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import org.dalvevel.taskman.core.ProcessUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    Phone phone;

    @Before
    public void setUp() {
        // Camera's service carries FLAG_PERSISTENT_PROCESS and com.android.phone is the core app,
        // so only Notes and Browser can appear in the list.
        phone = new Phone().run("com.example.notes", "Notes", 1100).run("com.example.camera", "Camera", 1200)
                .run("com.example.browser", "Browser", 1300).run("com.android.phone", "Phone", 1400)
                .service("com.example.notes", 1100, 0)
                .service("com.example.camera", 1200, ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS)
                .service("com.android.phone", 1400, 0)
                .service("com.example.browser", 1300, 0);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    ServiceActivity open() throws Exception {
        // Memory is set to 1L << 20, that is 1,048,576 bytes, and the service is started before
        // the main window is launched.
        phone.memory(1L << 20).startService();
        MainActivity main = MainActivityTest.launch();
        ((RadioGroup) main.findViewById(R.id.radio_group)).check(R.id.radio_service);
        // Idling runs the queued tab switch, so MainActivity.serviceActivity holds the tab's
        // activity when it is returned.
        Phone.idle();
        return MainActivity.serviceActivity;
    }

    /** Running services sorted, without persistent, core or hidden ones; Refresh reloads. */
    @Test
    public void servicesListedWithoutPersistentCoreOrHidden() throws Exception {
        // Browser is marked hidden before the tab loads, which leaves Notes as the only row.
        ProcessUtil.setListed("com.example.browser", true, false);
        ServiceActivity tab = open();
        ListView list = (ListView) tab.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("服务 ( 1 )", tab.getTitle().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Notes", MainActivityTest.text(row, R.id.app_name));
        // Service rows carry no close button.
        assertEquals(View.GONE, row.findViewById(R.id.btn_close).getVisibility());

        // Removing the hidden mark shows only after Refresh; then the count is 2 and Browser sorts
        // ahead of Notes.
        ProcessUtil.removeHidden("com.example.browser");
        tab.findViewById(R.id.refresh).performClick();
        assertEquals("服务 ( 2 )", tab.getTitle().toString());
        assertEquals("Browser", MainActivityTest.text(list.getAdapter().getView(0, null, list), R.id.app_name));
    }

    /** A row click opens that app's details settings. */
    @Test
    public void rowClickOpensAppDetails() throws Exception {
        ServiceActivity tab = open();
        // Position 0 is Browser, the first row in sort order when nothing is hidden.
        tab.onItemClick((ListView) tab.findViewById(R.id.list), null, 0, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The intent data is a package: URI that names the app of the clicked row.
        assertEquals("package:com.example.browser", intent.getDataString());
    }
}
