package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/** The market's billing interface, which a real app has as an AIDL file; here a local Binder. */
public interface IMarketBillingService {

    Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {
        public static IMarketBillingService asInterface(IBinder binder) {
            // Casts the binder, where an AIDL-generated asInterface wraps a remote binder in a
            // proxy.
            return (IMarketBillingService) binder;
        }
    }
}
