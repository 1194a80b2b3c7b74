package com.cyridor.app.payment.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyridor.app.payment.util.CardTypeParser.CardType;

import org.junit.Test;

import java.util.EnumSet;

/** The card brand of a number, among the brands a gateway accepts. */
public class CardTypeParserTest {
    @Test
    public void brandOfNumberAmongAcceptedBrands() {
        EnumSet<CardType> all = EnumSet.allOf(CardType.class);
        assertEquals(CardType.Visa, CardType.getCardType("4242 4242 4242 4242", all));
        assertEquals(CardType.MasterCard, CardType.getCardType("2223003122003222", all));
        assertEquals(CardType.AmericanExpress, CardType.getCardType("378282246310005", all));
        assertEquals(CardType.Discover, CardType.getCardType("6011111111111117", all));
        assertEquals(CardType.JCB, CardType.getCardType("3530111333300000", all));
        assertEquals(CardType.DinersClub, CardType.getCardType("30569309025904", all));
        // Norvaria accepts only Visa and MasterCard; a wrong length or a non-number has no brand.
        assertNull(CardType.getCardType("378282246310005", EnumSet.of(CardType.Visa, CardType.MasterCard)));
        assertNull(CardType.getCardType("42424242424242", all));
        assertNull(CardType.getCardType("4242-abcd", all));
    }
}
