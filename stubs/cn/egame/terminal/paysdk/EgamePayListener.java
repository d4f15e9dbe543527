package cn.egame.terminal.paysdk;

/**
 * Stand-in for the telecom billing SDK's pay listener (billing, not rebuilt).
 */
public interface EgamePayListener {
	void paySuccess(String payCode);

	void payFailed(String payCode, int errorInt);

	void payCancel(String payCode);
}
