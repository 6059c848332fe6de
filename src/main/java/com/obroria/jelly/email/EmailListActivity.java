/*
 * Hosts the email list screen. It sets the content layout, installs the toolbar with a custom
 * action bar view, and builds an ActionBarController on that view. It implements
 * EmailListFragment's listener so that fragment can attach to it. onFragmentInteraction has an
 * empty body, so row taps reach this activity and do nothing here.
 */
package com.obroria.jelly.email;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.obroria.jelly.R;
import com.obroria.jelly.topbar.ActionBarController;
import com.obroria.jelly.user.ChatUser;
import com.obroria.jelly.user.Chattable;

public class EmailListActivity extends AppCompatActivity implements EmailListFragment.OnFragmentInteractionListener {

    private Chattable user;
    private ActionBarController actionBarController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        Bundle extras = getIntent().getExtras();

        // The controller wraps the custom view that setCustomView installed just above.
        this.actionBarController = new ActionBarController(this, getSupportActionBar().getCustomView());
    }

    /**
     * Inflates a fresh action bar view, clears the bar's background, removes the toolbar's start
     * and end content insets, and rebuilds the controller on the new view.
     */
    private void setupActionBar() {

        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflator.inflate(R.layout.actionbar, null);

        getSupportActionBar().setCustomView(customView);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setBackgroundDrawable(null);

        // After setCustomView, the custom view's parent is expected to be the Toolbar, which this
        // cast relies on.
        Toolbar parent = (Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        this.actionBarController = new ActionBarController(this, getSupportActionBar().getCustomView());
    }


    @Override
    public void onFragmentInteraction(int thread, ChatUser userToSendEmail) {
    }
}
