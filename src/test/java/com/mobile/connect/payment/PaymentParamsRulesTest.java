/*
 * Checks which input the payment params factory and the direct debit, token and card helpers
 * accept, how they clean and mask it, and what survives a Parcel. Refusals are checked by message:
 * refused runs a call, expects a PWException and compares its message with the given PWError's
 * message. The helpers international and national fix amount, currency and subject, so each case
 * varies only the fields under test.
 */
package com.mobile.connect.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.mobile.connect.exception.PWError;
import com.mobile.connect.exception.PWException;
import com.mobile.connect.payment.credit.CreditCardParams;
import com.mobile.connect.payment.credit.PWCreditCardType;
import com.mobile.connect.payment.directdebit.InternationalDirectDebitParams;
import com.mobile.connect.payment.directdebit.NationalDirectDebitParams;
import com.mobile.connect.provider.TokenType;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** PAY.ON payment params rules: IBAN and national account checks, masking, token prefixes, the parcel round trip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentParamsRulesTest {
    private final PWPaymentParamsFactory factory = new PaymentParamsFactory();

    private static void refused(PWError expected, ThrowingRunnable call) {
        assertEquals(expected.getErrorMessage(), assertThrows(PWException.class, call).getMessage());
    }

    private PWPaymentParams international(String iban, String bic) throws PWException {
        return factory.createDirectDebitInternationalPaymentParams(5, PWCurrency.EURO, "s", "Ann", iban, bic, "DE", null);
    }

    private PWPaymentParams national(String holder, String account, String bank, String country) throws PWException {
        return factory.createDirectDebitNationalPaymentParams(5, PWCurrency.EURO, "s", holder, account, bank, country, "B");
    }

    @Test
    public void ibanIsCheckedCleanedAndMasked() throws Exception {
        assertTrue(InternationalDirectDebitParams.validateIBAN("GB82WEST12345698765432"));
        assertFalse(InternationalDirectDebitParams.validateIBAN("GB82WEST12345698765433"));
        // Hyphens are stripped when the params are made, so the stored IBAN is the 22 plain
        // characters.
        InternationalDirectDebitParams dd = InternationalDirectDebitParams.wrapAround(international("DE89-3704-0044-0532-0130-00", "COBADEFF"));
        assertEquals("DE89370400440532013000", dd.getIBAN());
        // When no bank name is given, the getter returns an empty string rather than null.
        assertEquals("", dd.getBankName());
        dd.mask();
        // Masking keeps only the last four characters: DE89370400440532013000 becomes 3000.
        assertEquals("3000", dd.getIBAN());
        // Spaces are refused at creation, unlike hyphens.
        refused(PWError._getPaymentParamAccountNumberError(), () -> international("DE89 3704 0044 0532 0130 00", ""));
        // Changing the last digit breaks the IBAN checksum.
        refused(PWError._getPaymentParamAccountNumberError(), () -> international("DE89370400440532013001", ""));
        // The six-character BIC is refused, while the eight-character COBADEFF and an empty BIC
        // both pass.
        refused(PWError._getPaymentParamBankCodeError(), () -> international("DE89370400440532013000", "COBADE"));
        PaymentParams sepa = (PaymentParams) international("DE89370400440532013000", "");
        // addDirectDebitParams accepts a leading space, inner spaces and lower case in the IBAN,
        // and it strips hyphens from the BIC and upper-cases it.
        InternationalDirectDebitParams.addDirectDebitParams(sepa, " gb82 west 1234 5698 7654 32", "nwbk-gb-2l", null, "M1", null, null);
        assertEquals("NWBKGB2L", InternationalDirectDebitParams.wrapAround(sepa).getBIC());
        // Check digits 00 with the same account fail the checksum.
        refused(PWError._getPaymentParamsInvalidIBANError(), () -> InternationalDirectDebitParams.addDirectDebitParams(sepa, "GB00WEST12345698765432", null, null, null, null, null));
        // Dots are not stripped, so this IBAN is refused.
        refused(PWError._getPaymentParamsInvalidIBANError(), () -> InternationalDirectDebitParams.addDirectDebitParams(sepa, "GB82.WEST.1234.5698.7654.32", null, null, null, null, null));
        refused(PWError._getPaymentParamsInvalidBICError(), () -> InternationalDirectDebitParams.addDirectDebitParams(sepa, "GB82WEST12345698765432", "NWBKGB", null, null, null, null));
    }

    @Test
    public void nationalAccountIsCheckedAndMasked() throws Exception {
        // Hyphens are stripped from both the account number and the bank code.
        NationalDirectDebitParams dd = NationalDirectDebitParams.wrapAround(national("Ann", "05-3201-3000", "370-400-44", "DE"));
        assertEquals("0532013000", dd.getBankAccountNumber());
        assertEquals("37040044", dd.getBankIdentifier());
        dd.mask();
        // The account number is masked to its last four characters, as the IBAN is: 0532013000
        // becomes 3000.
        assertEquals("3000", dd.getBankAccountNumber());
        refused(PWError._getPaymentParamAccountHolderError(), () -> national("", "1", "1", "DE"));
        refused(PWError._getPaymentParamAccountNumberError(), () -> national("Ann", "12A4", "1", "DE"));
        // An account made only of hyphens is empty once cleaned and is refused.
        refused(PWError._getPaymentParamAccountNumberError(), () -> national("Ann", "--", "1", "DE"));
        refused(PWError._getPaymentParamBankCodeError(), () -> national("Ann", "1", "", "DE"));
        // DE passes where DEU is refused.
        refused(PWError._getPaymentParamCountryCodeError(), () -> national("Ann", "1", "1", "DEU"));
    }

    @Test
    public void tokenPrefixesNameTheirScheme() throws Exception {
        // dd. is written for a national debit but is read back as the international scheme.
        assertEquals("dd.abc", TokenType.addPrefix("abc", PWPaymentScheme.DIRECT_DEBIT_NATIONAL));
        assertEquals(PWPaymentScheme.DIRECT_DEBIT_INTERNATIONAL, TokenType.paymentSchemeForToken("dd.abc"));
        assertEquals(TokenType.PWDebitCardToken, TokenType.tokenTypeForToken("dc.abc"));
        // An unknown prefix maps to no scheme, and the factory refuses such a token with the
        // account number error.
        assertNull(TokenType.paymentSchemeForToken("xx.abc"));
        assertEquals("abc", TokenType.rawToken("cc.abc"));
        refused(PWError._getPaymentParamAccountNumberError(), () -> factory.createTokenPaymentParams(1, PWCurrency.EURO, "s", "xx.abc"));
    }

    @Test
    public void paymentParamsAndErrorsSurviveAParcel() throws Exception {
        PWPaymentParams params = factory.createCreditCardPaymentParams(12.5, PWCurrency.US_DOLLAR, "Ride", "Ann",
                PWCreditCardType.AMEX, "378282246310005", "01", "2030", "1234");
        params.setCustomerEmail("ann@example.org");
        params.setCustomIdentifier("order-42_A");
        // The negative third value comes back as 0 after the round trip.
        params.setPaymentLocation(new PaymentLocation(52.5, 13.4, -5));
        params.setCaptureMethod(PWCaptureMethod.PWManualEntry);
        params.addCriterion("ride", "42");
        // Both objects go into one parcel; the position is reset to 0 and they are read back in
        // the order written.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(params, 0);
        parcel.writeParcelable(PWError._getPaymentParamsInvalidIBANError(), 0);
        parcel.setDataPosition(0);
        PaymentParams back = parcel.readParcelable(PaymentParams.class.getClassLoader());
        PWError error = parcel.readParcelable(PWError.class.getClassLoader());
        assertEquals(12.5, back.getAmount(), 0);
        assertEquals(PWCurrency.US_DOLLAR, back.getCurrency());
        assertEquals(PWCurrency.CUBA_PESO, PWCurrency.getByIdentifier("CUP"));
        assertEquals(PWPaymentScheme.CREDIT_CARD, back.getScheme());
        assertEquals("ann@example.org", back.getCustomerEmail());
        // The custom identifier loses its hyphen and underscore: order-42_A becomes order42A.
        assertEquals("order42A", back.getCustomIdentifier());
        assertEquals(new PaymentLocation(52.5, 13.4, 0), back.getPaymentLocation());
        assertEquals(PWCaptureMethod.PWManualEntry, back.getCaptureMethod());
        assertEquals(Collections.singletonMap("ride", "42"), back.getCriterions());
        // The full card number is carried through the parcel.
        assertEquals("378282246310005", CreditCardParams.wrapAround(back).getNumber());
        assertEquals(PWError._getPaymentParamsInvalidIBANError().getErrorMessage(), error.getErrorMessage());
    }
}
