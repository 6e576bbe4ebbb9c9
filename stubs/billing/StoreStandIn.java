package billing;

/**
 * Stand-in for the app store's billing service, which can't be had here. Every purchase answers
 * unpaid; only a test's own call to answerPaidForTest makes it answer paid.
 */
public class StoreStandIn {

	private static boolean s_bAnswerPaid = false;

	public static void answerPaidForTest(boolean bPaid) {
		s_bAnswerPaid = bPaid;
	}

	/** Asks the store to buy one item; true when it was paid. */
	public static boolean buy() {
		return s_bAnswerPaid;
	}
}
