/*
 * Declares the parcelable parameters that travel with a payment. Amount, currency and scheme have
 * only getters. Subject, identifier, location, customer fields, capture method and criteria can be
 * set after creation. The account data for each scheme lives in the string map, where the card and
 * token helpers store their entries under their own keys.
 */
package com.mobile.connect.payment;

import android.os.Parcelable;

import java.util.Map;

/**
 * Parameters of a payment: amount, currency, scheme, subject, customer fields and the scheme's account data (in
 * {@link #getParams()}).
 */
public interface PWPaymentParams extends Parcelable {

    String getCustomIdentifier();

    void setCustomIdentifier(String identifier);

    String getSubject();

    void setSubject(String subject);

    double getAmount();

    PWCurrency getCurrency();

    PWPaymentScheme getScheme();

    /**
     * The card helpers and PaymentParamsFactory write their entries with getParams().put, so they
     * rely on this returning the map the params keep.
     */
    Map<String, String> getParams();

    void setPaymentLocation(PWPaymentLocation location);

    PWPaymentLocation getPaymentLocation();

    String getCustomerGivenName();

    void setCustomerGivenName(String givenName);

    String getCustomerFamilyName();

    void setCustomerFamilyName(String familyName);

    String getCustomerAddressStreet();

    void setCustomerAddressStreet(String street);

    String getCustomerAddressCity();

    void setCustomerAddressCity(String city);

    String getCustomerAddressZip();

    void setCustomerAddressZip(String zip);

    String getCustomerAddressState();

    void setCustomerAddressState(String state);

    String getCustomerAddressCountryCode();

    void setCustomerAddressCountryCode(String countryCode);

    String getCustomerEmail();

    void setCustomerEmail(String email);

    String getCustomerIP();

    void setCustomerIP(String ip);

    PWCaptureMethod getCaptureMethod();

    void setCaptureMethod(PWCaptureMethod method);

    void addCriterion(String key, String value);

    Map<String, String> getCriterions();
}
