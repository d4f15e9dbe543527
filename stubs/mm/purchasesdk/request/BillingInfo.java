package mm.purchasesdk.request;

/**
 * Stand-in for the MM billing SDK's billing record (served by no registry).
 */
public class BillingInfo {
	private String mOrderId = null;

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
