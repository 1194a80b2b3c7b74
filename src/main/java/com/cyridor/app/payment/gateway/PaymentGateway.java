/*
 * Contract shared by card gateways: init configures a gateway with a key and reports through a
 * GatewayInitCallback, after which registerCard turns raw card fields into payment data handed to
 * a CardTokenizerCallback.
 */
package com.cyridor.app.payment.gateway;

import com.cyridor.app.payment.util.CardTypeParser;
import com.cyridor.common.cardpay.IdCard;
import com.cyridor.devicetracker.datatypes.BaseClient;

import java.util.ArrayList;
import java.util.HashSet;

public interface PaymentGateway {
	public void init(String key, GatewayInitCallback callback) throws Exception;

	public void registerCard(BaseClient profile, int companyId, String name, String cardNumber, String exp, String cvc, ArrayList<IdCard> idCards, CardTokenizerCallback callback);

	public HashSet<CardTypeParser.CardType> getCardTypes();

	public void setCardTypes(HashSet<CardTypeParser.CardType> cardTypes);
	
	public boolean requiresCSC();

}
