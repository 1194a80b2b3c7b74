package com.cyridor.app.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the screens share: progress dialogs by tag over the shown activity, and the catchers that take Back before the
 * activity does.
 */
public class InterfaceManager {
    public interface BackButtonCatcher {
        /** True when the catcher used Back. */
        boolean onCatchBackButton();
    }

    private Activity mActivity;
    private final Map<String, ProgressDialog> mProgressDialogs = new HashMap<>();
    private final List<BackButtonCatcher> mCatchers = new ArrayList<>();

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows a progress dialog under the tag, in place of one the tag already shows. The icon is a glyph of the app's icon
     * font, which this build doesn't carry, so the dialog shows the message alone.
     */
    public void showProgressDialog(String tag, String message, boolean cancelable, DialogInterface.OnCancelListener onCancel, String icon) {
        hideProgressDialog(tag);
        if (mActivity != null) {
            ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(onCancel);
            dialog.show();
            mProgressDialogs.put(tag, dialog);
        }
    }

    public void hideProgressDialog(String tag) {
        ProgressDialog dialog = mProgressDialogs.remove(tag);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void registerBackButtonCatcher(BackButtonCatcher catcher) {
        if (!mCatchers.contains(catcher)) {
            mCatchers.add(catcher);
        }
    }

    public void unregisterBackButtonCatcher(BackButtonCatcher catcher) {
        mCatchers.remove(catcher);
    }

    /** Asks the catchers, the last registered first, until one uses Back. */
    public boolean catchBackButton() {
        for (int i = mCatchers.size() - 1; i >= 0; i--) {
            if (mCatchers.get(i).onCatchBackButton()) {
                return true;
            }
        }
        return false;
    }
}
