/*
 * Shows an AlertDialog around a single EditText, titled with the "title" argument and prefilled
 * with the "info" argument. Only OK reports back, by calling the target fragment's
 * onActivityResult directly. Cancel and dismissal send nothing, so the caller hears only confirmed
 * edits.
 */
package com.cyridor.app.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.cyridor.panama.app.R;

/**
 * Asks for one info text of the booking (its title says which) and answers the target fragment
 * with RESULT_OK and "info" under its request code.
 */
public class BookingFlowInfoDialogFragment extends DialogFragment {

    public static BookingFlowInfoDialogFragment newInstance(String title, String info) {
        BookingFlowInfoDialogFragment fragment = new BookingFlowInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(getActivity());
        // A fixed id lets Android save and restore the typed text when the dialog is recreated.
        text.setId(R.id.dialog_booking_info_text);
        text.setText(getArguments().getString("info"));
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title")).setView(text)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        // The text is trimmed, so "  A12 " comes back as "A12" and blank input
                        // comes back as an empty string.
                        data.putExtra("info", text.getText().toString().trim());
                        // A target fragment must be set before the dialog is shown; the result
                        // goes to it under its request code.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                }).create();
    }
}
