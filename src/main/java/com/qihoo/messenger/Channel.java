/*
 * Defines a Binder interface with a single send call that carries a Request and returns a
 * Response. Stub is the receiving side: onTransact unpacks SEND transactions and calls the
 * subclass's send. Proxy is the calling side and writes the token, a presence flag and the
 * request, then reads an exception marker, a presence flag and the response. asInterface hands
 * back the local object when the binder lives in the same process, and wraps it in a Proxy
 * otherwise.
 */
package com.qihoo.messenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.qihoo.messenger.internal.transport.Request;
import com.qihoo.messenger.internal.transport.Response;

public interface Channel extends IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements Channel {

		/**
		 * The same string is written as the interface token, checked by enforceInterface and used
		 * as the key for queryLocalInterface.
		 */
		private static final String DESCRIPTOR = "com.qihoo.messenger.Channel";

		static final int SEND = IBinder.FIRST_CALL_TRANSACTION;

		/** Cast an IBinder object into an Channel interface, generating a proxy if needed. */
		public static Channel asInterface(IBinder obj) {

			if (obj == null) {
				return null;
			}

			// A binder in the same process returns the Stub itself, so calls skip parceling
			// entirely.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

			if (iin != null && iin instanceof Channel) {
				return (Channel) iin;
			}

			return new Proxy(obj);
		}

		public static Channel getDefault() {
			return Proxy.sDefaultImpl;
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch (code) {

			case INTERFACE_TRANSACTION:

				reply.writeString(DESCRIPTOR);

				return true;

			case SEND:

				data.enforceInterface(DESCRIPTOR);

				// A leading int flags presence: 0 means a null request, and any other value means
				// a Request follows. This must match the order Proxy.send writes in.
				Request request = data.readInt() != 0 ? Request.CREATOR.createFromParcel(data) : null;
				Response response = send(request);

				// writeNoException goes before the payload because the proxy calls readException
				// before reading the flag.
				reply.writeNoException();

				if (response != null) {
					reply.writeInt(1);
					response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}

				return true;

			default:

				return super.onTransact(code, data, reply, flags);
			}
		}

		static final class Proxy implements Channel {

			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				return remote;
			}

			@Override
			public final Response send(Request request) throws RemoteException {

				Parcel dataIn = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Response result = null;

				try {

					dataIn.writeInterfaceToken(Stub.DESCRIPTOR);

					if (request != null) {
						dataIn.writeInt(1);
						request.writeToParcel(dataIn, 0);
					} else {
						dataIn.writeInt(0);
					}

					// Flags 0 makes the call synchronous, so reply is filled when transact
					// returns.
					boolean status = remote.transact(SEND, dataIn, reply, 0);

					// When transact reports false and a default implementation is set, the request
					// is sent to it instead. The finally block still recycles both parcels.
					if (!status && Stub.getDefault() != null) {
						return Stub.getDefault().send(request);
					}

					// This rethrows any exception the remote side wrote into the reply, before the
					// response is read.
					reply.readException();

					result = reply.readInt() != 0 ? Response.CREATOR.createFromParcel(reply) : null;

				} finally {
					reply.recycle();
					dataIn.recycle();
				}

				return result;
			}

			/**
			 * The fallback used when transact reports failure. It stays null unless something
			 * assigns it.
			 */
			public static Channel sDefaultImpl;
		}
	}

	public Response send(Request request) throws RemoteException;
}
