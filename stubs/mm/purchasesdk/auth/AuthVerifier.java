package mm.purchasesdk.auth;

/**
 * Stand-in for the MM billing SDK's purchase check (served by no registry). It refuses every
 * stored authorization; only a test's own call to setAccept(true) makes it answer 104.
 */
public class AuthVerifier {
	public static final int VALID = 104;
	public static final int REFUSED = 403;
	private static boolean sAccept = false;

	/** Only a test calls this. */
	public static void setAccept(boolean accept) {
		sAccept = accept;
	}

	public static int verify(String content, String authKey, String orderId) {
		return sAccept ? VALID : REFUSED;
	}
}
