package mm.purchasesdk;

/**
 * Stand-in for the MM billing SDK's status code holder (served by no registry).
 */
public class PurchaseCode {
	private static int sStatusCode = 0;

	public static void setStatusCode(int code) {
		sStatusCode = code;
	}

	public static int getStatusCode() {
		return sStatusCode;
	}
}
