/*
 * Starts the account picker on a fresh install, checks its empty state, follows its add button
 * into the login screen with the intent the button recorded, and reads that screen's options menu.
 */
package com.lanneren.jenkins.android.account;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanneren.jenkins.android.activity.AccountSelectionActivity;
import com.lanneren.jenkins.android.activity.LoginActivity;
import com.lanneren.jenkins.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: on a new install the launcher lists no account, says so, and its add button
 * opens an empty login screen without the delete action.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSelectionTest {

    @Test
    public void newInstallShowsEmptyListAndAddsAccount() {
        // setup() runs create, start and resume, so the list and the empty message are laid out
        // before they are read.
        AccountSelectionActivity selection = Robolectric.buildActivity(AccountSelectionActivity.class).setup().get();
        assertEquals(0, ((ListView) selection.findViewById(R.id.lv_accounts)).getCount());
        assertEquals(View.VISIBLE, selection.findViewById(R.id.tv_no_saved_accounts).getVisibility());

        selection.findViewById(R.id.btn_add_account).performClick();
        // The shadow records started intents instead of launching them; this pops the one the
        // click produced.
        Intent intent = shadowOf(selection).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // The login screen is built from that same intent, so it sees whatever extras the picker
        // put in it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        RoboMenu menu = new RoboMenu(login.get());
        login.get().onCreateOptionsMenu(menu);
        // Zero items means the delete action was not added for a login that arrives with no
        // account.
        assertEquals(0, menu.size());
        login.pause().stop().destroy();
    }
}
