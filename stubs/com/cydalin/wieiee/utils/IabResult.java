/*
 * Stand-in for the billing client's result: a response code and its message.
 */
package com.cydalin.wieiee.utils;

public class IabResult {

	static final int OK = 0;
	static final int ERROR = 6;

	private final int response;
	private final String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
