/*
 * Supplies each widget's job list adapter by creating a JobListViewFactory from the application
 * context and the widget's intent.
 */
package com.lanneren.jenkins.android.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {


    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new JobListViewFactory(getApplicationContext(),intent);
    }
}
