package com.cyridor.app.base.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cyridor.app.base.dialog.CustomConfirmDialog;
import com.cyridor.app.base.dialog.CustomConfirmDialog$ConfirmListener;
import com.cyridor.panama.app.R;

/**
 * Books the ride, asking the user to sign in first when no session is open.
 */
class BookingFlowFragmentNew$1 implements View.OnClickListener {
    final BookingFlowFragmentNew bookingFragment;

    BookingFlowFragmentNew$1(BookingFlowFragmentNew bookingFragment) {
        this.bookingFragment = bookingFragment;
    }

    public void onClick(View v) {

        // Only an open client session books straight away. Without one, the user must confirm a
        // sign-in prompt first.
        if (bookingFragment.mApp.getClientSessionManager().isSessionOpen()) {
            bookingFragment.book();
        } else {

            final CustomConfirmDialog dialog = CustomConfirmDialog.newInstance(bookingFragment.getResources().getString(R.string.Sign_in),
                    bookingFragment.getResources().getString(R.string.please_sign_in),
                    bookingFragment.getResources().getString(R.string.icon_signin));
            dialog.setCallback(new CustomConfirmDialog$ConfirmListener() {

                @Override
                public void OnConfirm() {
                    // The confirm dialog is dismissed before the sign-in screen is added, so it
                    // does not stay above it.
                    dialog.dismiss();

                    // On sign-in success, book() runs again, so the user does not have to tap book
                    // a second time.
                    Fragment fragment = SigninFragment.newInstance(new SigninActionListener() {

                        @Override
                        public void onSigninSuccess() {
                            // try to book again
                            bookingFragment.book();
                        }
                    }, false);

                    // Added on top of the container and put on the back stack, so back returns to
                    // the booking screen.
                    bookingFragment.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, fragment)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .addToBackStack("SignInFragment")
                            .commit();
                }

            });
            dialog.show(bookingFragment.getActivity().getSupportFragmentManager().beginTransaction(), "dialog");

        }
    }
}
