/*
 * Defines three download callbacks, for progress, completion and error, each keyed by book id,
 * plus the Binder plumbing that carries them across processes. The receiving side extends Stub,
 * whose onTransact unpacks each incoming transaction into a method call. asInterface gives callers
 * either the local Stub itself or a Proxy that packs each call into a Parcel. The transaction
 * codes, and the order of the fields Proxy.call writes, must match what onTransact reads, or the
 * arguments arrive shifted.
 */
package com.neusoft.bs.newmedia.downloadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallBack extends IInterface 
{
	void onProcessChanged(String bookId, int progress) throws RemoteException;
	void onDownlodComplete(String bookId) throws RemoteException;
	void onDownlodError(String bookId, int returnCode) throws RemoteException;

	public static abstract class Stub extends Binder implements ICallBack
	{
		/**
		 * This interface token is written first into every request and checked on receipt, so a
		 * Parcel meant for another interface is refused.
		 */
		private static final String DESCRIPTOR = "com.neusoft.bs.newmedia.downloadservice.ICallBack";

		/**
		 * The codes run on from FIRST_CALL_TRANSACTION, and both ends of the connection must agree
		 * on this numbering.
		 */
		static final int TRANSACTION_onProcessChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onDownlodComplete = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onDownlodError = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ICallBack asInterface(IBinder binder) 
		{
			if ((binder == null)) 
			{
				return null;
			}

			// Within the same process the binder is the Stub itself and is returned directly, with
			// no Parcel marshalling. Otherwise this lookup gives nothing and a Proxy is built.
			IInterface iIterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iIterface != null && iIterface instanceof ICallBack) 
			{
				return ((ICallBack) iIterface);
			}

			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				// Answers the framework's descriptor query with this interface's name.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onProcessChanged:
				{
					// Throws SecurityException if the caller's token differs from DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					int _arg1 = data.readInt();
					this.onProcessChanged(_arg0, _arg1);
					// Tells the calling side that the call finished without an exception;
					// Proxy.call reads this back with readException.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onDownlodComplete:
				{
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					this.onDownlodComplete(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onDownlodError:
				{
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					int _arg1 = data.readInt();
					this.onDownlodError(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
			}

			// Any other code gets Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICallBack
		{
			private IBinder mRemote;

			Proxy(IBinder binder) 
			{
				this.mRemote = binder;
			}

			@Override
			public IBinder asBinder() 
			{
				return this.mRemote;
			}

			/**
			 * Shared by all three proxy methods. It writes the token and the book id, then writes
			 * the int only when value is non-null. onDownlodComplete therefore passes null and
			 * sends just the id, which matches what onTransact reads for that code.
			 */
			private void call(int code, String bookId, Integer value) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();

				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(bookId);
					if (value != null)
					{
						data.writeInt(value);
					}

					// Flags 0 makes this a blocking call that waits for the reply.
					this.mRemote.transact(code, data, reply, 0);
					// Rethrows on this side any exception the remote side wrote into the reply.
					reply.readException();
				}
				finally
				{
					// Parcels come from a shared pool, so both are handed back in finally, even
					// when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onProcessChanged(String bookId, int progress) throws RemoteException
			{
				call(Stub.TRANSACTION_onProcessChanged, bookId, progress);
			}

			@Override
			public void onDownlodComplete(String bookId) throws RemoteException
			{
				call(Stub.TRANSACTION_onDownlodComplete, bookId, null);
			}

			@Override
			public void onDownlodError(String bookId, int returnCode) throws RemoteException
			{
				call(Stub.TRANSACTION_onDownlodError, bookId, returnCode);
			}
		}
	}

}
