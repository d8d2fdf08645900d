package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing helper's record of a paid item, read from the INAPP_PURCHASE_DATA JSON
 * that the billing service returns.
 */
public class Purchase {

	private final String sku;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku() {
		return sku;
	}
}
