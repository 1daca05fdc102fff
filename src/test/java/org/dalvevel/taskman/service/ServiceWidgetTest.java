/*
 * Tests the background TaskManService and the home-screen widget on a phone with two apps and 3 MB
 * of memory. A refresh thread and a kill thread live in static fields of TaskManService.
 * Broadcasts such as stop_update, activate_update and the screen on and off actions start or end
 * these threads, and start commands carry the kill actions. The widget reads App's state on an
 * "info" broadcast, its click follows the widget_action preference, and WidgetConfigActivity
 * stores the style when a widget is placed. Most steps send a broadcast or command and then idle
 * the main looper, so receivers and posted work run before the checks.
 */
package org.dalvevel.taskman.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.MainActivity;
import org.dalvevel.taskman.Phone;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.WidgetConfigActivity;
import org.dalvevel.taskman.core.ProcessUtil;
import org.dalvevel.taskman.widget.TaskWidget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceWidgetTest {

    Phone phone;
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // 3L << 20 is 3,145,728 bytes, which the service reports as "3M".
        phone = new Phone().run("com.example.notes", "Notes", 1100).run("com.example.camera", "Camera", 1200)
                .memory(3L << 20);
        // Notes is marked through setListed so that the two kill actions pick different apps.
        ProcessUtil.setListed("com.example.notes", false, true);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    static void broadcast(String action) {
        // sendBroadcast only queues delivery; idling runs the receivers before the helper returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        Phone.idle();
    }

    /** The notification carries the app name; the refresh loop fills App's state and stops and starts. */
    @Test
    public void serviceStartPostsNotificationAndRefreshes() throws Exception {
        phone.startService();
        NotificationManager notifications = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The ticker text is the app name.
        assertEquals("TaskMan", shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());
        assertEquals("3M", App.state.freeMemory);
        // After the first refresh, App.state holds both running apps.
        assertEquals(2, App.state.processes.size());
        assertNotNull(TaskManService.refreshThread);

        // stop_update clears the refresh thread field, and activate_update then sets a new thread.
        broadcast("stop_update");
        assertNull(TaskManService.refreshThread);
        broadcast("activate_update");
        Thread loop = TaskManService.refreshThread;
        assertTrue(loop.isAlive());
        // A start command with no intent, or a second activate_update, keeps the running loop and
        // starts no other.
        phone.service.startCommand(0, 1);
        phone.service.withIntent(new Intent("activate_update")).startCommand(0, 2);
        assertSame(loop, TaskManService.refreshThread);

        // Stopping the service also ends the refresh loop.
        phone.stop();
        phone.service = null;
        assertNull(TaskManService.refreshThread);
    }

    /** With show_notify_icon off no notification is posted. */
    @Test
    public void noNotificationWhenIconOff() throws Exception {
        App.preferences.edit().putBoolean("show_notify_icon", false).commit();
        phone.startService();
        NotificationManager notifications = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    /** "kill_all" kills ignored packages too, "kill_outside_ignore_list" spares them; both toast. */
    @Test
    public void killIntentsKillAndToast() throws Exception {
        phone.startService();
        // The first command spares the app on the ignore list, so one app remains; kill_all then
        // ends that last one as well.
        phone.service.withIntent(new Intent("kill_outside_ignore_list")).startCommand(0, 1);
        Phone.idle();
        // The toast reports one app ended and the memory it freed, and the two kills free
        // different amounts.
        assertEquals("已结束 1 个程序，释放内存 1.2 MB", ShadowToast.getTextOfLatestToast());
        assertEquals(1, App.state.processes.size());

        phone.service.withIntent(new Intent("kill_all")).startCommand(0, 2);
        Phone.idle();
        assertEquals("已结束 1 个程序，释放内存 1.1 MB", ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.state.processes.size());
    }

    /** Screen off with watch on starts the kill loop with kill_period; screen on ends it and
     * resumes refreshing only while a widget is placed. */
    @Test
    public void screenOffStartsKillLoopAndScreenOnEndsIt() throws Exception {
        App.preferences.edit().putBoolean("watch", true).putString("kill_period", "120").commit();
        phone.startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(TaskManService.refreshThread);
        assertNotNull(TaskManService.killThread);
        assertEquals(120, App.service.killPeriod);
        // The kill loop runs off the main thread, so Phone.until waits until only one process is
        // left.
        assertTrue(Phone.until(() -> ProcessUtil.getRunningProcesses().size() == 1));

        broadcast(Intent.ACTION_SCREEN_ON);
        // Screen on ends the kill loop, but refreshing resumes only while a widget is placed.
        assertNull(TaskManService.killThread);
        assertNull(TaskManService.refreshThread);

        // Placing a widget lets the next screen-on start refreshing.
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(TaskWidget.class,
                R.layout.widget_black_without_title);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNotNull(TaskManService.refreshThread);
    }

    /** Screen off with watch off only stops refreshing; a bad kill_period falls back to 600. */
    @Test
    public void screenOffWithoutWatchOnlyStopsRefreshing() throws Exception {
        phone.startService();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(TaskManService.refreshThread);
        // With watch off, screen off ends refreshing and starts no kill loop.
        assertNull(TaskManService.killThread);

        App.preferences.edit().putBoolean("watch", true).putString("kill_period", "soon").commit();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // "soon" is not a number, so killPeriod falls back to 600.
        assertEquals(600, App.service.killPeriod);
        // Screen on ends the kill loop started just before.
        broadcast(Intent.ACTION_SCREEN_ON);
    }

    /** The manifest's widget takes "info" and shows the app count and free memory; its click follows widget_action. */
    @Test
    public void widgetShowsCountAndMemoryAndClickFollowsAction() throws Exception {
        List<ResolveInfo> receivers = context.getPackageManager()
                .queryBroadcastReceivers(new Intent("info").setPackage(App.packageName), 0);
        assertEquals(TaskWidget.class.getName(), receivers.get(0).activityInfo.name);
        phone.startService();

        TaskWidget widget = new TaskWidget();
        widget.onReceive(context, new Intent("info"));
        // Applying the RemoteViews inflates real views, so their text and click can be checked.
        View view = widget.remoteViews.apply(context, new FrameLayout(context));
        assertEquals("2", ((TextView) view.findViewById(R.id.app_count)).getText().toString());
        assertEquals("3M", ((TextView) view.findViewById(R.id.memory)).getText().toString());
        view.findViewById(R.id.widget_bg).performClick();
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // With widget_action at its default kill_all, a click starts the service with that action.
        assertEquals("kill_all", click.getAction());

        // Style 3 selects another layout, and the click then opens MainActivity instead of
        // starting the service.
        App.preferences.edit().putString("widget_action", "open_main_window").putInt("widget_style", 3).commit();
        widget.onReceive(context, new Intent("info"));
        view = widget.remoteViews.apply(context, new FrameLayout(context));
        view.findViewById(R.id.widget_bg).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    /** The first widget starts updates and the last one stops them. */
    @Test
    public void firstWidgetStartsUpdatesLastStops() throws Exception {
        phone.startService();
        // onEnabled runs for the first placed widget and sends activate_update; onDisabled, for
        // the last one, stops refreshing once the looper idles.
        new TaskWidget().onEnabled(context);
        assertEquals("activate_update", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        new TaskWidget().onDisabled(context);
        Phone.idle();
        assertNull(TaskManService.refreshThread);
    }

    /** The config screen stores the style, starts the service and returns OK with the widget id. */
    @Test
    public void configScreenStoresStyleAndReturnsWidgetId() throws Exception {
        phone.startService();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(TaskWidget.class, R.layout.widget_transparent_without_title);
        Intent intent = new Intent(context, WidgetConfigActivity.class).putExtra("appWidgetId", id);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        // The list offers four widget styles, and position 1 is chosen.
        assertEquals(4, config.getListView().getAdapter().getCount());
        config.onItemClick(config.getListView(), null, 1, 1);
        assertEquals(1, App.preferences.getInt("widget_style", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(id, shadowOf(config).getResultIntent().getIntExtra("appWidgetId", 0));
        // The widget's view is filled at once, so it already shows the app count.
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.app_count));
        assertEquals("activate_update", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertTrue(config.isFinishing());
    }
}
