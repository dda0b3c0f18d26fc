/*
 * Declares the single-call binder interface to the store's billing service: a request Bundle goes
 * in and a reply Bundle comes back. asInterface returns the object itself when it lives in this
 * process, and otherwise wraps the binder in Proxy. Proxy writes the interface token and the
 * bundle into a parcel and transacts. Stub.onTransact checks that token, reads the bundle, calls
 * the implementation, then writes a no-exception marker followed by the result. Both sides use
 * writeBundle and readBundle, so the null-flag format must stay identical on each.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/** The app store's billing interface, written out as aidl would generate it. */
public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";
		/**
		 * Transaction code of the only method; Proxy and onTransact must use the same value or
		 * calls fall through to super.onTransact.
		 */
		private static final int TRANSACTION_sendBillingRequest = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object when the service runs in this process, else a proxy to the binder. */
		public static IMarketBillingService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMarketBillingService) {
				return (IMarketBillingService) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// INTERFACE_TRANSACTION is the platform's request for the descriptor, answered without
			// touching the data parcel.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code == TRANSACTION_sendBillingRequest) {
				data.enforceInterface(DESCRIPTOR);
				Bundle result = sendBillingRequest(readBundle(data));
				reply.writeNoException();
				writeBundle(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		// A bundle travels as a flag (0 for null) followed by its contents.
		static void writeBundle(Parcel parcel, Bundle bundle, int flags) {
			if (bundle == null) {
				parcel.writeInt(0);
			} else {
				parcel.writeInt(1);
				bundle.writeToParcel(parcel, flags);
			}
		}

		static Bundle readBundle(Parcel parcel) {
			return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
		}

		private static class Proxy implements IMarketBillingService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Bundle sendBillingRequest(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeBundle(data, bundle, 0);
					remote.transact(TRANSACTION_sendBillingRequest, data, reply, 0);
					// Throws any exception the remote side wrote in place of a result, before the
					// bundle is read.
					reply.readException();
					return readBundle(reply);
				} finally {
					// Parcels are taken from a shared pool and are handed back here even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
