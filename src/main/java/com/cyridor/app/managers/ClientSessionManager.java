/*
 * Signs the client in and holds the session, profile and payment accounts that sign-in returns,
 * and tells subscribers about each change. signIn posts the credentials to the backend. A
 * successful answer is parsed in full before any field is set. Then EVENT_SESSION_OPENED and
 * EVENT_PAYMENT_ACCOUNTS_CHANGED go out, in that order. A refusal, a parse fault or no answer all
 * end as EVENT_SIGNIN_FAILED. The getters read the fields that the last successful sign-in set.
 */
package com.cyridor.app.managers;

import com.cyridor.devicetracker.datatypes.BaseAccount;
import com.cyridor.devicetracker.datatypes.BaseClient;
import com.cyridor.services.DispatchService;
import com.cyridor.web.JSONResponseListener;
import com.cyridor.web.NetErrorHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's session with the dispatch backend: sign-in, the profile and the payment accounts that come with it.
 * Subscribers hear each change on the main looper.
 */
public class ClientSessionManager {
    /** The session opened; data is the profile. */
    public static final int EVENT_SESSION_OPENED = 1;
    /** Sign-in failed; data is the backend's error code (0: no answer). */
    public static final int EVENT_SIGNIN_FAILED = 2;
    /** The payment accounts changed; data is the list. */
    public static final int EVENT_PAYMENT_ACCOUNTS_CHANGED = 8;

    public interface ClientSessionListener {
        void onClientSessionEvent(int event, Object data);
    }

    private final NetErrorHandler mNetErrorHandler;
    private final ArrayList<ClientSessionListener> mListeners = new ArrayList<>();
    private String mSession;
    private BaseClient mProfile;
    /**
     * Starts empty, so account lookups before any sign-in find nothing rather than failing.
     */
    private ArrayList<BaseAccount> mAccounts = new ArrayList<>();

    public ClientSessionManager(NetErrorHandler netErrorHandler) {
        mNetErrorHandler = netErrorHandler;
    }

    public void subscribe(ClientSessionListener listener) {
        // The contains check keeps each listener once, so subscribing twice still delivers each
        // event once.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void unsubscribe(ClientSessionListener listener) {
        mListeners.remove(listener);
    }

    private void notifyEvent(int event, Object data) {
        // Iterates over a copy, so a listener that subscribes or unsubscribes inside its callback
        // doesn't disturb the loop.
        for (ClientSessionListener listener : new ArrayList<>(mListeners))
            listener.onClientSessionEvent(event, data);
    }

    public void signIn(String username, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            // Rethrows as unchecked, so signIn needn't declare JSONException.
            throw new IllegalArgumentException(e);
        }
        DispatchService.request("/dispatch/signin", body, mNetErrorHandler, new JSONResponseListener() {
            @Override
            public void onResponse(JSONObject response, Object tag) {
                try {
                    // An answer without a session counts as a refusal; optInt gives 0 when the
                    // answer carries no error code either.
                    if (!response.has("session")) {
                        notifyEvent(EVENT_SIGNIN_FAILED, response.optInt("error"));
                        return;
                    }
                    // Profile and accounts are built in locals first, so a malformed answer leaves
                    // the previous session, profile and accounts as they were.
                    BaseClient profile = new BaseClient();
                    profile.fromJSON(response.getJSONObject("profile"));
                    ArrayList<BaseAccount> accounts = new ArrayList<>();
                    JSONArray list = response.getJSONArray("accounts");
                    for (int i = 0; i < list.length(); i++) {
                        BaseAccount account = new BaseAccount();
                        account.fromJSON(list.getJSONObject(i));
                        accounts.add(account);
                    }
                    // The fields change together, and only after every part of the answer has
                    // parsed.
                    mSession = response.getString("session");
                    mProfile = profile;
                    mAccounts = accounts;
                } catch (JSONException e) {
                    // A parse fault is reported like a failed request (code 0), and the return
                    // skips the session-opened events.
                    onFailure(e, tag);
                    return;
                }
                // Listeners get the profile before the accounts; a listener that loads data per
                // client on EVENT_SESSION_OPENED sees the profile already set.
                notifyEvent(EVENT_SESSION_OPENED, mProfile);
                notifyEvent(EVENT_PAYMENT_ACCOUNTS_CHANGED, mAccounts);
            }

            @Override
            public void onFailure(Exception error, Object tag) {
                // Transport failures and parse faults alike report code 0, so they can't be told
                // apart from the event.
                notifyEvent(EVENT_SIGNIN_FAILED, 0);
            }
        });
    }

    public boolean isSessionOpen() {
        // Only a successful sign-in sets the session; nothing in this class closes it again.
        return mSession != null;
    }

    public BaseClient getProfile() {
        // Null until the first successful sign-in, so callers that dereference it check
        // isSessionOpen first.
        return mProfile;
    }

    /** The accounts of the company (dispatch id) that can be billed now. */
    public ArrayList<BaseAccount> getValidAccountsForCompanyId(int companyId) {
        // Builds a new list on each call; it is empty before sign-in or when nothing matches.
        // Example: accounts of companies 3, 5 and 3, with the second company-3 account not valid,
        // give only the first one for companyId 3.
        ArrayList<BaseAccount> valid = new ArrayList<>();
        for (BaseAccount account : mAccounts) {
            if (account.mCompanyId == companyId && account.isValid())
                valid.add(account);
        }
        return valid;
    }
}
