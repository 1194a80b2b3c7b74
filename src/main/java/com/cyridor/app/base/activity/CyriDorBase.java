package com.cyridor.app.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.fragment.BookingFlowFragmentNew;
import com.cyridor.panama.app.R;

/**
 * The app's one activity: the toolbar, the container that holds the current screen, and the tabs below it.
 */
public class CyriDorBase extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // The booking screen is the first screen; everything else is reached from it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, BookingFlowFragmentNew.newInstance()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getApp().getInterfaceManager().setActivity(this);
    }

    @Override
    protected void onPause() {
        getApp().getInterfaceManager().setActivity(null);
        super.onPause();
    }

    private CyriDorAppBase getApp() {
        return (CyriDorAppBase) getApplication();
    }

    /** Shows the fragment in the container; Back brings the previous screen again. */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    public void hideTabsLayout(boolean hide) {
        findViewById(R.id.tabs_layout).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void goBack() {
        onBackPressed();
    }

    /** A registered back button catcher (an open search bar, for one) takes Back first. */
    @Override
    public void onBackPressed() {
        if (!getApp().getInterfaceManager().catchBackButton()) {
            super.onBackPressed();
        }
    }
}
