/*
 * Looks up the header TextView by R.id.toolbar_header on every call instead of keeping it.
 * showHeader makes it visible and setHeader sets its text, so both need the toolbar's layout to
 * contain that id.
 */
package com.cyridor.app.base;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyridor.panama.app.R;

/**
 * The app's toolbar, with a header text that the screens set.
 */
public class CustomToolbar extends Toolbar {
    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private TextView getHeaderView() {
        return (TextView) findViewById(R.id.toolbar_header);
    }

    public void showHeader() {
        getHeaderView().setVisibility(View.VISIBLE);
    }

    public void setHeader(String header) {
        getHeaderView().setText(header);
    }
}
