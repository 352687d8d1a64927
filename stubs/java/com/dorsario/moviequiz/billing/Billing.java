// Stand-in for the app-store billing service, which can't be reached here (see the class comment).
package com.dorsario.moviequiz.billing;

/**
 * Stand-in for the app-store billing service, which can't be reached here. A purchase of an
 * item is answered unpaid, unless a test has set paid.
 */
public class Billing {

	public static final String ITEM_NO_AD = "noad";

	static boolean paid = false;

	/**
	 * Returns true if the item has been paid for.
	 */
	public static boolean buy(String item) {
		return paid;
	}
}
