package com.cyridor.app.base.dialog;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.cyridor.app.base.CyriDorAppBase;

/**
 * An alert dialog whose whole content is one layout. show() inflates the layout, hands it to fetchViews, shows the
 * dialog and then calls init; the dialog's dismissal and cancellation reach onDismiss and onCancel.
 */
public abstract class CustomAlertDialog {
    private final FragmentActivity mActivity;
    private final int mLayoutResId;
    private final AlertDialog mDialog;

    public CustomAlertDialog(CyriDorAppBase app, FragmentActivity activity, int layoutResId) {
        mActivity = activity;
        mLayoutResId = layoutResId;
        mDialog = new AlertDialog.Builder(activity).create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CustomAlertDialog.this.onDismiss();
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CustomAlertDialog.this.onCancel();
            }
        });
    }

    /** Finds the views of the inflated layout; called once, before the dialog shows. */
    protected abstract void fetchViews(View v);

    /** Sets the views up and starts what the dialog loads; called once, when the dialog shows. */
    protected abstract void init();

    protected abstract void onDismiss();

    protected abstract void onCancel();

    public void show() {
        View view = LayoutInflater.from(mActivity).inflate(mLayoutResId, null);
        fetchViews(view);
        mDialog.setView(view);
        mDialog.show();
        init();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }
}
