/*
 * Starts an in-app donation purchase chosen by the intent action and reports the outcome to the
 * caller as RESULT_OK or RESULT_CANCELED.
 */
package com.brilalio.territorymanagerfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.bridara.territorymanagerfree.utils.PurchaseActivity;

public class DonationPurchaseActivity extends PurchaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The canceled result is set up front, so any exit that does not replace it reports
		// cancellation.
		setResult(Activity.RESULT_CANCELED);
	}

	@Override
	protected void dealWithIabSetupSuccess() {
		// purchase the donation chosen by the intent action
		Intent intent = getIntent();
		String action = intent.getAction();
		// Each of the three actions maps to one product id. Any other action starts no purchase.
		if (action.equalsIgnoreCase("donateone")) {
			purchaseItem("donate_half_dollar");
		} else if (action.equalsIgnoreCase("donatetwo")) {
			purchaseItem("donate_two_dollar");
		} else if (action.equalsIgnoreCase("donatefive")) {
			purchaseItem("donate_five_dollar");
		}
	}

	@Override
	protected void dealWithIabSetupFailure() {
		Toast.makeText(this,
				"Sorry in app purchases are not availabe at this time",
				Toast.LENGTH_LONG).show();
		finish();

	}

	@Override
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		super.dealWithPurchaseSuccess(result, info);
		// OK is set only after the superclass has handled the purchase, just before the screen
		// closes.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void dealWithPurchaseFailed(IabResult result) {
		super.dealWithPurchaseFailed(result);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

}
