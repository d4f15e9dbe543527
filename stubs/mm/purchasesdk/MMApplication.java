package mm.purchasesdk;

import android.app.Application;

/**
 * Stand-in for the MM billing SDK's application class (served by no registry): it only keeps
 * the running instance, which ConfigStore reads its context from.
 */
public class MMApplication extends Application {
	private static MMApplication sInstance = null;

	public static MMApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}
}
