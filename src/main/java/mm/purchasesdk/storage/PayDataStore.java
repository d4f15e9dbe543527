package mm.purchasesdk.storage;

import mm.purchasesdk.request.BillingInfo;
import mm.purchasesdk.request.PayRequest;

/**
 * Local sources a purchase can be checked against; implementations return null or false when they
 * hold no data.
 */
public interface PayDataStore {
	
	public boolean verifyPayment(PayRequest payRequest, BillingInfo billing);

	public String getCopyright();

	public String getVerifiedOrderId(BillingInfo billing);
	
	public String getOrderInfo(PayRequest payRequest, BillingInfo billing);
	
	public String getPayInfo(PayRequest payRequest, BillingInfo billing);
}
