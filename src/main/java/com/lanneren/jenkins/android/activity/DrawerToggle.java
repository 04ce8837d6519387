package com.lanneren.jenkins.android.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * The action bar's drawer indicator; the options menu is rebuilt when the drawer opens or closes.
 */
class DrawerToggle extends ActionBarDrawerToggle {
    private final SlidingActivity owner;

    DrawerToggle(SlidingActivity owner, Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                 int openDescription, int closeDescription) {
        super(activity, drawerLayout, drawerImageRes, openDescription, closeDescription);
        this.owner = owner;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        owner.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        owner.invalidateOptionsMenu();
    }
}
