package com.cyridor.app.base.fragment;

/**
 * Told when the sign-in screen has opened a session.
 */
public interface SigninActionListener {
    void onSigninSuccess();
}
