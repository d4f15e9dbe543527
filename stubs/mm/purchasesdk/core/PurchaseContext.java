package mm.purchasesdk.core;

/**
 * Stand-in for the MM billing SDK's context (served by no registry): holds the app key that
 * Purchase.setAppInfo gives.
 */
public class PurchaseContext {
	private static PurchaseContext sInstance = new PurchaseContext();
	public AppConfig appConfig = new AppConfig();

	public static PurchaseContext getInstance() {
		return sInstance;
	}

	public static class AppConfig {
		public String authKey = "";
	}
}
