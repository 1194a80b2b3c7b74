/*
 * Signs the client in and reacts to the session manager's events. The fragment subscribes when its
 * view is created and unsubscribes when the view is destroyed or a session opens. A click starts
 * the sign-in, and the result arrives later through onClientSessionEvent. Sessions opened while
 * the fragment is subscribed lead to a pop when needed and then to the listener.
 */
package com.cyridor.app.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.managers.ClientSessionManager;
import com.cyridor.app.managers.ClientSessionManager.ClientSessionListener;
import com.cyridor.panama.app.R;

/**
 * Signs the client in against the backend with user name and password. Once the session is open,
 * the listener is told; a screen put over another one (not the root screen) first leaves the back
 * stack. A failed sign-in keeps the session closed and says so.
 */
public class SigninFragment extends Fragment implements ClientSessionListener {
    /**
     * Held only in a field, not in the arguments, so a fragment recreated by the system has no
     * listener; the null check before the call covers that case.
     */
    private SigninActionListener mListener;
    private CyriDorAppBase mApp;
    private TextView mError;

    public static SigninFragment newInstance(SigninActionListener listener, boolean isRootScreen) {
        SigninFragment fragment = new SigninFragment();
        Bundle args = new Bundle();
        args.putBoolean("isRootScreen", isRootScreen);
        fragment.setArguments(args);
        // The listener is assigned directly because an interface object cannot go into a Bundle.
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (CyriDorAppBase) getActivity().getApplication();
        // Subscribing before the click ensures the sign-in result is not missed.
        mApp.getClientSessionManager().subscribe(this);
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        final EditText username = (EditText) view.findViewById(R.id.fragment_signin_edit_text_username);
        final EditText password = (EditText) view.findViewById(R.id.fragment_signin_edit_text_password);
        mError = (TextView) view.findViewById(R.id.fragment_signin_text_view_error);
        view.findViewById(R.id.fragment_signin_button_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mError.setVisibility(View.GONE);
                // Only the user name is trimmed; the password is sent exactly as typed.
                mApp.getClientSessionManager().signIn(username.getText().toString().trim(), password.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        mApp.getClientSessionManager().unsubscribe(this);
        super.onDestroyView();
    }

    @Override
    public void onClientSessionEvent(int event, Object data) {
        if (event == ClientSessionManager.EVENT_SESSION_OPENED) {
            // Unsubscribes at once, so a later session event reaches neither this fragment nor its
            // listener.
            mApp.getClientSessionManager().unsubscribe(this);
            // Pops before telling the listener; a root screen stays, since popping it would leave
            // nothing behind it.
            if (!getArguments().getBoolean("isRootScreen")) {
                getFragmentManager().popBackStack();
            }
            if (mListener != null) {
                mListener.onSigninSuccess();
            }
        } else if (event == ClientSessionManager.EVENT_SIGNIN_FAILED) {
            // Hidden again at the next click, so the error shows only for the latest attempt.
            mError.setVisibility(View.VISIBLE);
        }
    }
}
