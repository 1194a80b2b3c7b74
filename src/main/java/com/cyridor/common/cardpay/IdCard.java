package com.cyridor.common.cardpay;

/**
 * An identity card that a card gateway may ask for with a card registration.
 */
public class IdCard {
}
