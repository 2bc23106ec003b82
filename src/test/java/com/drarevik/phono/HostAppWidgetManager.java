package com.drarevik.phono;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part that Robolectric's AppWidgetManager shadow leaves out: an update for a
 * whole provider reaches each of its placed widgets, and a partial update changes only the views
 * that it sets, as the launcher shows them.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Each placed widget of the provider gets these views; with none placed, the id array is
		// empty and nothing is drawn.
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
		// Reapplying onto the view already shown keeps whatever this update does not set.
		for (int id : ids) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
	}
}
