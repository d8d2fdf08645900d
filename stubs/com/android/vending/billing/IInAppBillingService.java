package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's in-app billing service interface, which no registry serves; only the
 * calls this app makes are declared. A service bound for the action
 * "com.android.vending.billing.InAppBillingService.BIND" hands back a Stub, and asInterface turns
 * the binder into this interface. UnpaidBillingService is the stand-in service on this machine.
 */
public interface IInAppBillingService extends IInterface {

	/** Answers 0 when in-app items of the given type can be bought. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/**
	 * Answers RESPONSE_CODE, and when it is 0 a BUY_INTENT PendingIntent that runs the payment
	 * screen.
	 */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder binder) {
			return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
