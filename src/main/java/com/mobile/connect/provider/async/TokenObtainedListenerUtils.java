package com.mobile.connect.provider.async;

import com.mobile.connect.listener.PWTokenObtainedListener;
import com.mobile.connect.listener.PWTransactionListener.PWTransactionUpdate;
import com.mobile.connect.provider.PWTransactionState;
import com.mobile.connect.provider.TokenType;

final class TokenObtainedListenerUtils {

    private TokenObtainedListenerUtils() {
    }

    /**
     * An approved registration's identifier is the raw token; it is handed on with the prefix of the params' scheme.
     * Any other state reaches the listener without a token.
     */
    static void sendTokenResult(final PWTokenObtainedResult result, final PWTransactionUpdate update,
                                final PWTokenObtainedListener listener) {
        String token = null;
        if (result == PWTokenObtainedResult.TOKEN_OBTAINED && update.getTransactionState() == PWTransactionState.APPROVED) {
            token = TokenType.addPrefix(update.getIdentifier(), update.getPaymentParams().getScheme());
        }
        listener.obtainedToken(token, update);
    }
}
