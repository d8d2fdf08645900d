package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's result: the billing service's response code (0 is success)
 * and a message for the user.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}
}
