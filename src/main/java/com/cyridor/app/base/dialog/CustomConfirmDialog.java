package com.cyridor.app.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cyridor.panama.app.R;

/**
 * A message with a title that the user confirms. The callback hears the confirmation; without one,
 * confirming only closes the dialog. The icon is a glyph of the app's icon font, which this build
 * doesn't carry, so the dialog shows title and message alone.
 */
public class CustomConfirmDialog extends DialogFragment {
    public interface Callback {
        void onConfirm();
    }

    private Callback mCallback;

    public static CustomConfirmDialog newInstance(String title, String message, String icon) {
        CustomConfirmDialog dialog = new CustomConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_custom_confirm, null);
        ((TextView) view.findViewById(R.id.dialog_custom_confirm_text_view_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.dialog_custom_confirm_text_view_message)).setText(getArguments().getString("message"));
        view.findViewById(R.id.dialog_custom_confirm_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
