/*
 * Keeps one static RemoteViews shared by every instance of this home-screen widget and by both
 * entry points. onUpdate calls updateAppWidget for each id, which starts the app's service, wires
 * the cancel and apply buttons and publishes the views. onReceive reacts to a temporary-changed
 * broadcast by switching between the cancel button, which shows a clock time, and the apply
 * button, then republishes the same views to all of the provider's widget ids.
 */
package com.garrador.phoneplan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.garrador.phoneplan.ActTemporary;
import com.garrador.phoneplan.R;
import com.garrador.phoneplan.Util;

import java.util.Date;

public class MyWidget extends AppWidgetProvider {

    public static final String MSG_TEMPORARY_CANCEL = "com.garrador.phoneplan.canceltemporary";
    /**
     * Static, so it lives as long as the process and is shared by all widget ids; whatever
     * onReceive or updateAppWidget sets last is what every later update publishes.
     */
    private static RemoteViews rmv;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget actions such as update to onUpdate, so for
        // those broadcasts the views already exist before the null check below.
        super.onReceive(context, intent);
        // The static views can be null when a broadcast arrives before onUpdate has run in this
        // process, for example after a process restart. Views created here get the click intents
        // that updateAppWidget sets.
        if (rmv == null) {
            rmv = new RemoteViews(context.getPackageName(), R.layout.widget);
            rmv.setOnClickPendingIntent(R.id.w_cancel,
                    PendingIntent.getBroadcast(context, 0, new Intent(MSG_TEMPORARY_CANCEL), 0));
            rmv.setOnClickPendingIntent(R.id.w_apply,
                    PendingIntent.getActivity(context, 0, new Intent(context, ActTemporary.class), 0));
        }

        // Any other action leaves the views unchanged, yet they are still republished below.
        if ("com.garrador.phoneplan.temporarychanged".equals(intent.getAction())) {
            // A missing extra counts as not temporary.
            boolean isTemp = intent.getBooleanExtra("is_tmp", false);
            if (isTemp) {
                rmv.setViewVisibility(R.id.w_cancel, View.VISIBLE);
                rmv.setViewVisibility(R.id.w_apply, View.GONE);
                rmv.setTextViewText(R.id.w_txt,
                        context.getResources().getString(R.string.w_txt_cancel));
                // The button shows the end time, now plus tmp_time units of Util.A_MINUTE; if that
                // unit is a minute, at 14:10 a tmp_time of 30 shows "14:40". A missing tmp_time
                // shows the current time.
                rmv.setTextViewText(
                        R.id.w_cancel,
                        Util.formatDate(
                                new Date(System.currentTimeMillis() + Util.A_MINUTE
                                        * intent.getIntExtra("tmp_time", 0)),
                                "HH:mm"));
            } else {
                rmv.setViewVisibility(R.id.w_cancel, View.GONE);
                rmv.setViewVisibility(R.id.w_apply, View.VISIBLE);
                rmv.setTextViewText(R.id.w_txt,
                        context.getResources().getString(R.string.w_txt_start));
            }

        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Republishes to every instance of this provider, not only ids named in the intent.
        int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidget.class));
        appWidgetManager.updateAppWidget(appIds, rmv);

    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId) {
        // Runs once per widget id on every update.
        Util.runService(context);
        // The shared views are kept, so text and visibility set by an earlier temporary-state
        // broadcast stay.
        if (rmv == null) {
            rmv = new RemoteViews(context.getPackageName(), R.layout.widget);
        }
        Intent cancel = new Intent(MSG_TEMPORARY_CANCEL);
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0, cancel, 0);
        rmv.setOnClickPendingIntent(R.id.w_cancel, cancelIntent);

        Intent temp = new Intent(context, ActTemporary.class);
        PendingIntent tempIntent = PendingIntent.getActivity(context, 0, temp, 0);
        rmv.setOnClickPendingIntent(R.id.w_apply, tempIntent);

        appWidgetManager.updateAppWidget(appWidgetId, rmv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty array skips the loop, but the base method still runs.
        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
