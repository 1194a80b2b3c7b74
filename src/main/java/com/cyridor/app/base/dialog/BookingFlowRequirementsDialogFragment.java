/*
 * Inflates dialog_booking_requirements, prefills both flight fields from the arguments, and hides
 * a field whose requires flag is false. On OK it builds an Intent carrying both "from" and "to"
 * and calls the target fragment's onActivityResult directly. Cancel sends nothing.
 */
package com.cyridor.app.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.cyridor.panama.app.R;

/**
 * Asks for the flight numbers the provider requires (pick-up flight "from", drop-off flight "to")
 * and answers the target fragment with RESULT_OK, "from" and "to" under its request code. A number
 * not asked for is answered as it was.
 */
public class BookingFlowRequirementsDialogFragment extends DialogFragment {

    /**
     * Both numbers are stored even when not required, so the unrequired one can be answered back
     * unchanged.
     */
    public static BookingFlowRequirementsDialogFragment newInstance(boolean requiresFrom, String from, boolean requiresTo, String to) {
        BookingFlowRequirementsDialogFragment fragment = new BookingFlowRequirementsDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("requiresFrom", requiresFrom);
        args.putString("from", from);
        args.putBoolean("requiresTo", requiresTo);
        args.putString("to", to);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // args is final so the OK listener can read the flags and the original values when it
        // fires.
        final Bundle args = getArguments();
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_booking_requirements, null);
        final EditText from = (EditText) view.findViewById(R.id.dialog_booking_requirements_flight_from);
        final EditText to = (EditText) view.findViewById(R.id.dialog_booking_requirements_flight_to);
        from.setText(args.getString("from"));
        to.setText(args.getString("to"));
        // A hidden field keeps its prefilled text, but OK never reads it.
        from.setVisibility(args.getBoolean("requiresFrom") ? View.VISIBLE : View.GONE);
        to.setVisibility(args.getBoolean("requiresTo") ? View.VISIBLE : View.GONE);
        return new AlertDialog.Builder(getActivity()).setView(view).setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        // With requiresFrom false and from null, "from" comes back as null. With
                        // it true and the field holding " AB12 ", it comes back as "AB12". A
                        // required but untouched null number returns "", since setText(null)
                        // leaves the field empty.
                        data.putExtra("from", args.getBoolean("requiresFrom") ? from.getText().toString().trim() : args.getString("from"));
                        data.putExtra("to", args.getBoolean("requiresTo") ? to.getText().toString().trim() : args.getString("to"));
                        // A target fragment must be set before the dialog is shown; the result
                        // goes to it under its request code.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                }).create();
    }
}
