package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the Play Store's billing service on a machine that has none. It sells nothing:
 * billing is supported, but every purchase answers 1, "no payment made", so no donation is ever
 * paid.
 */
public class UnpaidBillingService extends Service {

	public static final int RESULT_OK = 0;
	public static final int RESULT_NOT_PAID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return RESULT_OK;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", RESULT_NOT_PAID);
				return answer;
			}
		};
	}
}
