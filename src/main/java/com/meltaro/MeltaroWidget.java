package com.meltaro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget whose buttons open TestConnect with the actions extra that handleWidget reads.
 */
public class MeltaroWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setOnClickPendingIntent(R.id.ImageButton_wstatus, action(context, "status", 0));
		views.setOnClickPendingIntent(R.id.ImageButton_wvid, action(context, "vid", 1));
		views.setOnClickPendingIntent(R.id.ImageButton_wpic, action(context, "pic", 2));
		views.setOnClickPendingIntent(R.id.ImageButton_wsms, action(context, "sms", 3));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	// Each button needs its own request code, or the four would share one PendingIntent.
	private PendingIntent action(Context context, String action, int requestCode) {
		Intent intent = new Intent(context, TestConnect.class);
		intent.putExtra("actions", action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
