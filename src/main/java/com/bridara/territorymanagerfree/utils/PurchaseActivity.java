package com.bridara.territorymanagerfree.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import org.json.JSONException;

/**
 * Base for a screen that buys one in-app item through the Play Store's billing service. onCreate
 * binds the service; the subclass then hears dealWithIabSetupSuccess or dealWithIabSetupFailure,
 * calls purchaseItem, and hears dealWithPurchaseSuccess or dealWithPurchaseFailed.
 */
public abstract class PurchaseActivity extends Activity {

	private static final int API_VERSION = 3;
	private static final int PURCHASE_REQUEST = 10001;
	private static final String ITEM_TYPE = "inapp";
	private static final int RESULT_NOT_PAID = 1;
	private static final int RESULT_ERROR = 6;

	private IInAppBillingService billingService;
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			try {
				if (billingService != null
						&& billingService.isBillingSupported(API_VERSION, getPackageName(), ITEM_TYPE) == 0) {
					dealWithIabSetupSuccess();
					return;
				}
			} catch (RemoteException e) {
				// treated as no billing
			}
			dealWithIabSetupFailure();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billing.setPackage("com.android.vending");
		bound = bindService(billing, connection, BIND_AUTO_CREATE);
		if (!bound) {
			dealWithIabSetupFailure();
		}
	}

	protected abstract void dealWithIabSetupSuccess();

	protected abstract void dealWithIabSetupFailure();

	/** Asks the billing service for the payment screen of sku and starts it. */
	protected void purchaseItem(String sku) {
		try {
			Bundle buy = billingService.getBuyIntent(API_VERSION, getPackageName(), sku, ITEM_TYPE, sku);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != 0) {
				dealWithPurchaseFailed(new IabResult(response, "No payment was made."));
				return;
			}
			PendingIntent payment = buy.getParcelable("BUY_INTENT");
			startIntentSenderForResult(payment.getIntentSender(), PURCHASE_REQUEST, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			dealWithPurchaseFailed(new IabResult(RESULT_ERROR, "The store could not be reached."));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PURCHASE_REQUEST) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
		String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == RESULT_OK && response == 0 && json != null) {
			try {
				dealWithPurchaseSuccess(new IabResult(0, "Paid."), new Purchase(json));
				return;
			} catch (JSONException e) {
				response = RESULT_ERROR;
			}
		}
		dealWithPurchaseFailed(new IabResult(response == 0 ? RESULT_NOT_PAID : response, "No payment was made."));
	}

	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		Toast.makeText(this, "Thank you for your donation! (" + info.getSku() + ")", Toast.LENGTH_LONG).show();
	}

	protected void dealWithPurchaseFailed(IabResult result) {
		Toast.makeText(this, "Donation not completed (" + result.getResponse() + "): " + result.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		if (bound) {
			unbindService(connection);
		}
		super.onDestroy();
	}
}
