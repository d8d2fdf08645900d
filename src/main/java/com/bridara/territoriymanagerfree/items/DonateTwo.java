/*
 * Holds one public constant string used as this donation item's SKU.
 */
package com.bridara.territoriymanagerfree.items;

public class DonateTwo {
	public static final String SKU = "donate_two_dollar";
}
