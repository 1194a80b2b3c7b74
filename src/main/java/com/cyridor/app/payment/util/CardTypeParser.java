package com.cyridor.app.payment.util;

import java.util.Set;

/**
 * Tells a card's brand from its number: the brands the gateways accept, each with the number prefixes (IIN ranges)
 * and lengths it issues.
 */
public class CardTypeParser {

	public enum CardType {
		Visa(new String[] { "4-4" }, 13, 16, 19),
		MasterCard(new String[] { "51-55", "2221-2720" }, 16),
		AmericanExpress(new String[] { "34-34", "37-37" }, 15),
		Discover(new String[] { "6011-6011", "644-649", "65-65", "622126-622925" }, 16, 17, 18, 19),
		JCB(new String[] { "3528-3589" }, 16, 17, 18, 19),
		DinersClub(new String[] { "300-305", "3095-3095", "36-36", "38-39" }, 14, 15, 16, 17, 18, 19);

		private final String[] prefixRanges;
		private final int[] lengths;

		CardType(String[] prefixRanges, int... lengths) {
			this.prefixRanges = prefixRanges;
			this.lengths = lengths;
		}

		/**
		 * The brand of the number among the given brands, or null when none of them issues it. Spaces and dashes in
		 * the number are ignored.
		 */
		public static CardType getCardType(String number, Set<CardType> cardTypes) {
			String digits = number == null ? "" : number.replaceAll("[ -]", "");
			if (!digits.matches("\\d+")) {
				return null;
			}
			for (CardType type : values()) {
				if (cardTypes.contains(type) && type.issues(digits)) {
					return type;
				}
			}
			return null;
		}

		private boolean issues(String digits) {
			boolean lengthMatches = false;
			for (int length : lengths) {
				lengthMatches |= digits.length() == length;
			}
			if (!lengthMatches) {
				return false;
			}
			for (String range : prefixRanges) {
				String low = range.substring(0, range.indexOf('-'));
				int prefix = Integer.parseInt(digits.substring(0, low.length()));
				if (prefix >= Integer.parseInt(low) && prefix <= Integer.parseInt(range.substring(low.length() + 1))) {
					return true;
				}
			}
			return false;
		}
	}
}
