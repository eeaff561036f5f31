/*
 * Binder contract for the download service plus the marshalling that carries it across processes.
 * A client passes the binder it received to asInterface: in the same process it gets the
 * implementing Stub directly, otherwise a Proxy. Each Proxy method writes the descriptor token and
 * its arguments into a Parcel and sends a numbered transaction; Stub.onTransact checks the token,
 * reads the arguments back in the same order, calls the implementation and writes an exception
 * marker followed by any result. Proxy and Stub must agree on every transaction number, argument
 * order and encoding, or calls land on the wrong method or misread data.
 */
package com.neusoft.bs.newmedia.downloadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface 
{
	void startDownloadTask(String id,String url, String root, String uuid) throws RemoteException;
	void pauseDownloadTask(String uuid) throws RemoteException;
	void removeDownloadTask(String uuid) throws RemoteException;
	int getTaskState(String uuid) throws RemoteException;
	void registerCallBack(ICallBack icb) throws RemoteException;
	int setBookPriority(String uuid,int priority) throws RemoteException;
	boolean isBookFailed(String uuid) throws RemoteException;

	int setFilePriority(String uuid,String fileName,int priority) throws RemoteException;
	boolean isFileReady(String uuid,String fileName) throws RemoteException;

	Task query(String uuid) throws RemoteException;
	
	/**
	 * Service-side base: subclasses supply the interface methods, and this class turns incoming
	 * transactions into calls on them.
	 */
	public static abstract class Stub extends Binder implements IDownloadService
	{
		/**
		 * Token written first in every request and checked by enforceInterface; it is also the
		 * answer to INTERFACE_TRANSACTION.
		 */
		private static final String DESCRIPTOR = "com.neusoft.bs.newmedia.downloadservice.IDownloadService";

		/**
		 * Codes are consecutive offsets 0 through 9 from FIRST_CALL_TRANSACTION; Proxy and
		 * onTransact both use these, so renumbering one side alone sends calls to the wrong case.
		 */
		static final int TRANSACTION_startDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_pauseDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_removeDownloadTask = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getTaskState = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_registerCallBack = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setBookPriority = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_isBookFailed = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_setFilePriority=(IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_isFileReady=(IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_query=(IBinder.FIRST_CALL_TRANSACTION + 9);
		
		public Stub()
		{
			// Registering this object under the descriptor lets queryLocalInterface find it when
			// client and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IDownloadService asInterface(IBinder binder) 
		{
			// A null binder yields null rather than a Proxy around nothing.
			if ((binder == null)) 
			{
				return null;
			}
			
			// A local hit means the caller is in-process, so its calls skip parceling entirely.
			IInterface iIterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iIterface != null && iIterface instanceof IDownloadService) 
			{
				return ((IDownloadService) iIterface);
			}
			
			// Any other binder is wrapped so that each interface call becomes a transaction.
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
			String descriptor0 = DESCRIPTOR;
			
			switch (code)
			{
				// Lets a caller ask which interface this binder implements.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(descriptor0);
					return true;
				}
				case TRANSACTION_startDownloadTask:
				{
					// Rejects a request whose leading token is not this descriptor before any
					// argument is read.
					data.enforceInterface(descriptor0);
					// Read in the order Proxy.startDownloadTask wrote them: id, url, root, uuid.
					String id=data.readString();
					String _arg0 = data.readString();
					String _arg1 = data.readString();
					String _arg2 = data.readString();
					this.startDownloadTask(id,_arg0, _arg1,_arg2);
					// Marks a normal return; Proxy's readException expects this marker before any
					// result.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_pauseDownloadTask:
				{
					data.enforceInterface(descriptor0);
					
					String _arg0 = data.readString();
					
					this.pauseDownloadTask(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeDownloadTask:
				{
					data.enforceInterface(descriptor0);
					
					String _arg0 = data.readString();
					
					this.removeDownloadTask(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getTaskState:
				{
					data.enforceInterface(descriptor0);
					
					String _arg0 = data.readString();
					
					int _result = this.getTaskState(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_registerCallBack:
				{
					data.enforceInterface(descriptor0);
					
					// The callback arrives as a raw binder and is wrapped into an ICallBack the
					// service can call later.
					ICallBack _arg0 = ICallBack.Stub.asInterface(data.readStrongBinder());
					
					this.registerCallBack(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setBookPriority:
				{
					data.enforceInterface(descriptor0);
					
					String _arg0 = data.readString();
					int _arg1 = data.readInt();
					
					int _result = this.setBookPriority(_arg0,_arg1);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_isBookFailed:
				{
					data.enforceInterface(descriptor0);
					
					String _arg0 = data.readString();
					
					boolean _result = this.isBookFailed(_arg0);
					reply.writeNoException();
					// Booleans travel as an int, 1 for true and 0 for false; Proxy treats any
					// nonzero value as true.
					reply.writeInt(_result ? 1 : 0);
					return true;
				}
				case TRANSACTION_setFilePriority:
				{
					data.enforceInterface(descriptor0);
					// Argument order uuid, fileName, priority matches Proxy.setFilePriority.
					String uuid = data.readString();
					String fileName = data.readString();
					int priority  = data.readInt();
					
					int result = setFilePriority(uuid,fileName,priority);
					
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
				
				case TRANSACTION_isFileReady:
				{
					data.enforceInterface(descriptor0);
					String uuid = data.readString();
					String fileName = data.readString();
					
					boolean bReday = isFileReady(uuid,fileName);
					reply.writeNoException();
					reply.writeInt(bReday ? 1: 0);
					return true;
				}
				case TRANSACTION_query:
				{
					data.enforceInterface(descriptor0);
					String uuid = data.readString();
					
					Task task = query(uuid);
					reply.writeNoException();
					// A leading 1 or 0 tells Proxy.query whether Task data follows, so a null Task
					// crosses as just the 0.
					if(task != null)
					{
						reply.writeInt(1);
						// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Task as
						// a return value.
						task.writeToParcel(reply, 1);
					}
					else
					{
						reply.writeInt(0);
					}
					return true;
				}
				
				
			}
			
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side: holds the remote binder and turns each interface call into one synchronous
		 * transaction.
		 */
		private static class Proxy implements IDownloadService
		{
			private IBinder mRemote;
			
			Proxy(IBinder binder) 
			{
				this.mRemote = binder;
			}

			@Override
			public IBinder asBinder() 
			{
				// Returns the remote binder, not this proxy, so it can be passed on or compared.
				return this.mRemote;
			}

			public String getInterfaceDescriptor() 
			{
				return DESCRIPTOR;
			}


			
			@Override
			public void startDownloadTask(String id,String url, String root, String uuid)
					throws RemoteException 
			{
				// Both parcels come from the shared pool and are recycled in finally even if
				// transact or readException throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(id);
					data.writeString(url);
					data.writeString(root);
					data.writeString(uuid);
					
					// Flags 0 makes a blocking two-way call that waits for the Stub to write its
					// reply.
					this.mRemote.transact(Stub.TRANSACTION_startDownloadTask, data, reply, 0);
					// Rethrows any exception the service side recorded in the reply.
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
				
			}

			@Override
			public void pauseDownloadTask(String uuid) throws RemoteException 
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
										
					this.mRemote.transact(Stub.TRANSACTION_pauseDownloadTask, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeDownloadTask(String uuid) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try 
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
										
					this.mRemote.transact(Stub.TRANSACTION_removeDownloadTask, data, reply, 0);
					reply.readException();
				} 
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int getTaskState(String uuid) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;

				try 
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
										
					this.mRemote.transact(Stub.TRANSACTION_getTaskState, data, reply, 0);
					reply.readException();
					// Read after readException, matching the Stub's order of exception marker then
					// int.
					_result = reply.readInt();
				} 
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
				return _result;
			}

			@Override
			public void registerCallBack(ICallBack icb) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try 
				{
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder.
					data.writeStrongBinder((icb != null) ? icb.asBinder() : null);
					
					this.mRemote.transact(Stub.TRANSACTION_registerCallBack, data, reply, 0);
					reply.readException();
				} 
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int setBookPriority(String uuid,int priority) throws RemoteException 
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int _result;
				try 
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
					data.writeInt(priority);
					
					this.mRemote.transact(Stub.TRANSACTION_setBookPriority, data, reply, 0);
					reply.readException();
					_result = reply.readInt();
				} 
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
				return _result;
			}

			@Override
			public boolean isBookFailed(String uuid) throws RemoteException 
			{
				boolean _result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int _status;
				
				try 
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
										
					this.mRemote.transact(Stub.TRANSACTION_isBookFailed, data, reply, 0);
					reply.readException();
					_status = reply.readInt();
				} 
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
				// The int was copied into _status before the parcels were recycled, so it can
				// still be decoded here; nonzero means true.
				if(_status != 0)
				{
					_result = true;
				}
				else
				{
					_result = false;
				}
				
				return _result;
			}

			@Override
			public int setFilePriority(String uuid, String fileName, int priority)
					throws RemoteException 
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
					data.writeString(fileName);
					data.writeInt(priority);
					
					mRemote.transact(Stub.TRANSACTION_setFilePriority, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
				return result;
			}

			@Override
			public boolean isFileReady(String uuid, String fileName)
					throws RemoteException 
			{
				boolean _result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				int _status;
				
				try 
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
					data.writeString(fileName);
										
					this.mRemote.transact(Stub.TRANSACTION_isFileReady, data, reply, 0);
					reply.readException();
					_status = reply.readInt();
				} 
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
				// Same decoding as isBookFailed: 1 gives true, 0 gives false.
				if(_status != 0)
				{
					_result = true;
				}
				else
				{
					_result = false;
				}
				
				return _result;
			}

			@Override
			public Task query(String uuid) throws RemoteException {
				Task result = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(uuid);
					
					this.mRemote.transact(Stub.TRANSACTION_query, data, reply, 0);
					reply.readException();
					// Zero means the service had no Task for this uuid and null is returned;
					// otherwise CREATOR reads the fields in the order writeToParcel wrote them.
					if(reply.readInt() != 0)
					{
						result = Task.CREATOR.createFromParcel(reply);
					}
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
				return result;
			}
			
		}
	}

}
