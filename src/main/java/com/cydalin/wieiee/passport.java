/*
 * Holds the product id that is bought and checked in the inventory.
 */
package com.cydalin.wieiee;

public class passport {
	public static final String SKU = "com.cydalin.purchase1";
}
