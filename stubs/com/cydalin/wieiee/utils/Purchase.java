/*
 * Stand-in for the billing client's record of a purchase.
 */
package com.cydalin.wieiee.utils;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
