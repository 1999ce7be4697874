/*
 * Stand-in for the billing client's inventory: the SKUs that the store holds as owned.
 */
package com.cydalin.wieiee.utils;

import java.util.Set;

public class Inventory {

	private final Set<String> owned;

	Inventory(Set<String> owned) {
		this.owned = owned;
	}

	public boolean hasPurchase(String sku) {
		return owned.contains(sku);
	}
}
