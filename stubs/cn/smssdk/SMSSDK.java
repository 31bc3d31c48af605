package cn.smssdk;

/**
 * Stand-in for the SMS verification SDK. It does no network and sends no SMS; see RegisterPage.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	/**
	 * Does nothing here, unlike the SDK, which removes registered handlers.
	 */
	public static void unregisterAllEventHandler() {
	}
}
