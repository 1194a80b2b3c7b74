package com.mobile.connect.provider.async;

import com.mobile.connect.listener.PWTransactionListener;
import com.mobile.connect.payment.PWPaymentParams;
import com.mobile.connect.payment.PWPaymentScheme;
import com.mobile.connect.payment.PaymentParamsFactory;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.directdebit.InternationalDirectDebitParams;
import com.mobile.connect.payment.directdebit.NationalDirectDebitParams;
import com.mobile.connect.provider.PWTransaction;
import com.mobile.connect.provider.TokenType;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the name=value lists the gateway is sent. Entries without a value are left out.
 */
final class TransactionParamsFactory {

    private TransactionParamsFactory() {
    }

    /**
     * A new transaction: credentials, payment code (account type and method, e.g. "CC.DB"), amount, currency, subject,
     * the account fields of the params' scheme and, where the transaction has one, its identifier as the reference
     * (the preauthorization a capture takes up).
     */
    static List<NameValuePair> nvpListGenerate(final PWTransaction transaction, final TransactionMethod method,
                                               final String secret, final PWTransactionListener listener,
                                               final String applicationIdentifier, final String shopperId,
                                               final String profileToken) {
        final PWPaymentParams params = transaction.getPaymentParams();
        final List<NameValuePair> nvp = credentials(secret, applicationIdentifier, shopperId, profileToken);
        add(nvp, "PAYMENT.CODE", accountType(params) + "." + method.getPaymentCode());
        add(nvp, "PRESENTATION.AMOUNT", String.format(Locale.US, "%.2f", params.getAmount()));
        add(nvp, "PRESENTATION.CURRENCY", params.getCurrency().getIdentifier());
        add(nvp, "PRESENTATION.USAGE", params.getSubject());
        add(nvp, "IDENTIFICATION.REFERENCEID", transaction.getIdentifier());
        switch (params.getScheme()) {
            case CREDIT_CARD:
            case DEBIT_CARD:
                final CreditCardParams card = CreditCardParams.wrapAround(params);
                add(nvp, "ACCOUNT.HOLDER", card.getHolder());
                add(nvp, "ACCOUNT.BRAND", card.getTypeIdentifier());
                add(nvp, "ACCOUNT.NUMBER", card.getNumber());
                add(nvp, "ACCOUNT.EXPIRY_MONTH", card.getExpiryMonth());
                add(nvp, "ACCOUNT.EXPIRY_YEAR", card.getExpiryYear());
                add(nvp, "ACCOUNT.VERIFICATION", card.getCvv());
                break;
            case DIRECT_DEBIT_NATIONAL:
                final NationalDirectDebitParams national = NationalDirectDebitParams.wrapAround(params);
                add(nvp, "ACCOUNT.HOLDER", national.getName());
                add(nvp, "ACCOUNT.NUMBER", national.getBankAccountNumber());
                add(nvp, "ACCOUNT.BANK", national.getBankIdentifier());
                add(nvp, "ACCOUNT.COUNTRY", national.getBankCountryCode());
                add(nvp, "ACCOUNT.BANKNAME", national.getBankName());
                break;
            case DIRECT_DEBIT_INTERNATIONAL:
                final InternationalDirectDebitParams international = InternationalDirectDebitParams.wrapAround(params);
                add(nvp, "ACCOUNT.HOLDER", international.getName());
                add(nvp, "ACCOUNT.IBAN", international.getIBAN());
                add(nvp, "ACCOUNT.BIC", international.getBIC());
                add(nvp, "ACCOUNT.COUNTRY", international.getBankCountryCode());
                add(nvp, "ACCOUNT.BANKNAME", international.getBankName());
                break;
            case TOKEN:
                add(nvp, "ACCOUNT.REGISTRATION", TokenType.rawToken(params.getParams().get(PaymentParamsFactory.KEY_TOKEN)));
                break;
            default:
                // The blank schemes carry no account; the gateway takes the reference's.
        }
        return nvp;
    }

    /**
     * Running a transaction sends what creating one does; its identifier, if it has one, is the reference.
     */
    static List<NameValuePair> nvpListExecute(final PWTransaction transaction, final String secret,
                                              final TransactionMethod method, final PWTransactionListener listener,
                                              final String applicationIdentifier, final String shopperId,
                                              final String profileToken) {
        return nvpListGenerate(transaction, method, secret, listener, applicationIdentifier, shopperId, profileToken);
    }

    static List<NameValuePair> nvpListStatus(final String transactionId, final String secret,
                                             final String applicationIdentifier, final String shopperId,
                                             final String profileToken) {
        final List<NameValuePair> nvp = credentials(secret, applicationIdentifier, shopperId, profileToken);
        add(nvp, "IDENTIFICATION.TRANSACTIONID", transactionId);
        return nvp;
    }

    static TransactionModel getTransactionModel(final PWTransaction transaction, final int listenerHash) {
        return new TransactionModel(transaction, listenerHash);
    }

    private static List<NameValuePair> credentials(final String secret, final String applicationIdentifier,
                                                   final String shopperId, final String profileToken) {
        final List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        add(nvp, "SECURITY.SECRET", secret);
        add(nvp, "SECURITY.PROFILETOKEN", profileToken);
        add(nvp, "IDENTIFICATION.APPLICATIONID", applicationIdentifier);
        add(nvp, "IDENTIFICATION.SHOPPERID", shopperId);
        return nvp;
    }

    /**
     * CC, DC or DD; a token's type comes from its prefix, a blank scheme's from the scheme it stands for.
     */
    private static String accountType(final PWPaymentParams params) {
        PWPaymentScheme scheme = params.getScheme();
        if (scheme == PWPaymentScheme.TOKEN) {
            scheme = TokenType.paymentSchemeForToken(params.getParams().get(PaymentParamsFactory.KEY_TOKEN));
        }
        switch (scheme) {
            case CREDIT_CARD:
            case BLANK_CREDIT_CARD:
                return "CC";
            case DEBIT_CARD:
            case BLANK_DEBIT_CARD:
                return "DC";
            default:
                return "DD";
        }
    }

    private static void add(final List<NameValuePair> nvp, final String name, final String value) {
        if (value != null) {
            nvp.add(new BasicNameValuePair(name, value));
        }
    }
}
