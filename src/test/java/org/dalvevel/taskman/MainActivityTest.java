package org.dalvevel.taskman;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Phone phone;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** J1: launch shows the process tab with the service's first list, by label, and memory. */
    @Test
    public void launchShowsProcessTabWithFirstList() throws Exception {
        phone.run("com.example.notes", "Notes", 11).run("com.example.camera", "Camera", 12)
                .memory(2048L * 1024).startService();
        Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle();

        View tab = MainActivity.processActivity.getWindow().getDecorView();
        assertEquals("可用内存： 2M", text(tab, R.id.title));
        ListView list = (ListView) tab.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Camera", text(list.getAdapter().getView(0, null, list), R.id.app_name));
        assertEquals("Notes", text(list.getAdapter().getView(1, null, list), R.id.app_name));
    }
}
