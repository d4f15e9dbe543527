package mm.purchasesdk.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import mm.purchasesdk.util.Globals;

/**
 * Stand-in for the MM billing SDK's app identity check (served by no registry): the app's
 * signing certificate, read from the PackageManager.
 */
public class IdentifyApp {
	public static String getSignature() {
		try {
			Context ctx = Globals.getContext();
			Signature[] signatures = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				return signatures[0].toCharsString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static int checkSignature(String signature) {
		return getSignature().equals(signature) ? 0 : 1;
	}
}
