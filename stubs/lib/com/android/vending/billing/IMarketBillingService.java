// Stand-in for the market's in-app billing AIDL interface: only the members this project calls; in-process binders only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {

		/** The service behind an in-process binder; null for null or any other binder. */
		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder instanceof IMarketBillingService) {
				return (IMarketBillingService) binder;
			}
			return null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
