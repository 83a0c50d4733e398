/*
 * Gives the widget list a WidgetViewFactory built from the application context and the intent
 * carrying the widget id.
 */
package com.jallebex.richtigtanken.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.WidgetViewFactory;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewFactory(getApplicationContext(), intent);
    }
}
