package com.cyridor.app.payment.gateway;

/**
 * Hears whether a gateway could be set up with the key it was given.
 */
public interface GatewayInitCallback {
	public void gatewayInitialized(PaymentGateway gateway);

	public void gatewayFailedToInitialize();
}
