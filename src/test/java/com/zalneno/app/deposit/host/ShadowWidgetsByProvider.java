package com.zalneno.app.deposit.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host fix, not app code: Robolectric applies updateAppWidget only by widget id and drops an
 * update by provider. As the system does, this applies it to every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetsByProvider extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
