package com.cyridor.app.managers;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's stored cards, each registered with one company's card processor.
 */
public class PaymentManager {
    public static class Card {
        public String id;
        public int company_id;
        public int processor;
    }

    private final List<Card> mCards = new ArrayList<>();

    public boolean hasCardForCompany(int companyId, int processor) {
        return getCardForCompany(companyId, processor) != null;
    }

    public Card getCardForCompany(int companyId, int processor) {
        for (Card card : mCards) {
            if (card.company_id == companyId && card.processor == processor) {
                return card;
            }
        }
        return null;
    }
}
