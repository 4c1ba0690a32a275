/*
 * Home-screen widget provider with four buttons that open Screen3, Addcalendar_page, Suitcase and
 * Screen_trends. updateWidget builds the widget layout, attaches one PendingIntent per button
 * carrying the widget id and pushes the layout to AppWidgetManager. onUpdate runs it for each id
 * the system passes, and onReceive runs it for one id when a com.selvolor.widget.CHANGE broadcast
 * carries a valid id. The other lifecycle callbacks only log.
 */
package com.selvolor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.selvolor.R;
import com.selvolor.activities.Addcalendar_page;
import com.selvolor.activities.Screen3;
import com.selvolor.activities.Screen_trends;
import com.selvolor.activities.Suitcase;

import java.util.Arrays;

public class Clam4x1 extends AppWidgetProvider {
	static void updateWidget(Context context, AppWidgetManager mgr, int appId) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);

		// Screen3 button
		Intent i = new Intent(context, Screen3.class);
		i.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// All four PendingIntents share appId as request code but target different activities;
		// since intent matching includes the component, they stay distinct, while different widget
		// ids keep separate PendingIntents per instance.
		views.setOnClickPendingIntent(R.id.widget_button_1, PendingIntent.getActivity(context,appId, i, 0));

		// Addcalendar_page button
		i = new Intent(context, Addcalendar_page.class);
		i.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.widget_button_2, PendingIntent.getActivity(context,appId, i, 0));

		// Suitcase button
		i = new Intent(context, Suitcase.class);
		i.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.widget_button_3, PendingIntent.getActivity(context,appId, i, 0));

		// Screen trends button
		i = new Intent(context, Screen_trends.class);
		i.setAction("android.appwidget.action.APPWIDGET_CONFIGURE");
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.widget_button_4, PendingIntent.getActivity(context,appId, i, 0));

		// Push the RemoteViews out to the homescreen
		mgr.updateAppWidget(appId, views);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate and the other
		// callbacks before the custom action is checked here.
		super.onReceive(context, intent);

		Log.i("com.selvolor.widget", "Receive!");

		if (intent.getAction().equalsIgnoreCase("com.selvolor.widget.CHANGE")) {
			
			Bundle extras = intent.getExtras();
			int id = AppWidgetManager.INVALID_APPWIDGET_ID;
			// Without extras or without the id extra, id stays INVALID_APPWIDGET_ID and no widget
			// is redrawn.
			if (extras != null) {
				id = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			
			if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

				updateWidget(context, appWidgetManager, id);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Log.d("com.selvolor.widget", "onDeleted " + Arrays.toString(appWidgetIds));
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.d("com.selvolor.widget", "onDisabled");
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d("com.selvolor.widget", "onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d("com.selvolor.widget", "onUpdate " + Arrays.toString(appWidgetIds));

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Every id gets the same layout and button intents; an empty array redraws nothing.
		for (int id: appWidgetIds) {
			updateWidget(context, appWidgetManager, id);
		}
	}
}
