/*
 * Renders a home-screen widget that shows a process count and a memory text, and refreshes it when
 * an "info" broadcast arrives or the system requests an update. onReceive copies both values from
 * App.state into static fields, and updateWidget builds RemoteViews from the chosen layout style,
 * binds the click target from the "widget_action" preference, and pushes the views to the widget.
 * onEnabled starts TaskManService with "activate_update" and onDisabled broadcasts "stop_update",
 * so the service is asked for updates only while at least one widget exists.
 */
package org.dalvevel.taskman.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.dalvevel.taskman.App;
import org.dalvevel.taskman.MainActivity;
import org.dalvevel.taskman.R;
import org.dalvevel.taskman.service.TaskManService;

public class TaskWidget extends AppWidgetProvider {
    private AppWidgetManager widgetManager;
    /**
     * Static so the latest values outlive the receiver instance that handled the broadcast; until
     * the first "info" arrives the widget shows these defaults.
     */
    private static String memoryText = "-M";
    private static int appCount = 0;
    public RemoteViews remoteViews;

    private void updateWidget(Context context) {
        // Any style value other than 0, 1 or 2 falls back to the black layout.
        switch (App.preferences.getInt("widget_style", 0)) {
            case 0:
                remoteViews = new RemoteViews(App.packageName, R.layout.widget_transparent_without_title);
                break;
            case 1:
                remoteViews = new RemoteViews(App.packageName, R.layout.widget_ring_with_title);
                break;
            case 2:
                remoteViews = new RemoteViews(App.packageName, R.layout.widget_tv_without_title);
                break;
            default:
                remoteViews = new RemoteViews(App.packageName, R.layout.widget_black_without_title);
                break;
        }
        // Clicks either send a kill action to the service or open the main activity
        ComponentName cn = new ComponentName(context, TaskManService.class);
        PendingIntent pi;
        remoteViews.setTextViewText(R.id.app_count, String.valueOf(appCount));
        remoteViews.setTextViewText(R.id.memory, memoryText);
        // Any value other than the two kill actions opens MainActivity instead.
        String action = App.preferences.getString("widget_action", "kill_all");
        if (action.equals("kill_all")) {
            Intent killAllIntent = new Intent("kill_all");
            killAllIntent.setComponent(cn);
            // Both kill branches use request code 0; their PendingIntents stay distinct because
            // the intent actions differ.
            pi = PendingIntent.getService(context, 0, killAllIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_bg, pi);
        } else if (action.equals("kill_outside_ignore_list")) {
            Intent killAllIntent = new Intent("kill_outside_ignore_list");
            killAllIntent.setComponent(cn);
            pi = PendingIntent.getService(context, 0, killAllIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_bg, pi);
        } else {
            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            pi = PendingIntent.getActivity(context, 0, mainActivityIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_bg, pi);
        }
        widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, TaskWidget.class);
        // Updating by ComponentName applies the same views to every placed instance of this
        // widget, so the ids passed to onUpdate are not needed.
        widgetManager.updateAppWidget(componentName, remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Unlike onEnabled, this is sent as an implicit broadcast rather than addressed to the
        // service.
        Intent intent = new Intent("stop_update");
        context.sendBroadcast(intent);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        Intent intent = new Intent(context, TaskManService.class);
        intent.setAction("activate_update");
        context.startService(intent);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Every action, "info" included, still reaches super.onReceive, which dispatches the
        // standard update, enable, disable and delete callbacks.
        if (action.equals("info")) {
            memoryText = App.state.freeMemory;
            appCount = App.state.processes.size();
            updateWidget(context);
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        widgetManager = appWidgetManager;
        updateWidget(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
