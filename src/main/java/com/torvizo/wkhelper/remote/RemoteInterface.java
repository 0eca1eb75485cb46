/*
 * Defines a Binder IPC contract for a plugin that receives parameters and commands and reports its
 * version, device name, plugin name and the actions it supports. Callers turn an IBinder into the
 * interface with asInterface. That call returns the implementing object when it lives in the same
 * process, and otherwise wraps the binder in Proxy. Proxy writes each call into a Parcel that
 * starts with the descriptor token and is sent under a transaction code. On the serving side,
 * onTransact checks the token, reads the arguments in the same order, calls the stub's method and
 * writes a no-exception header followed by any result. Both processes must agree on the
 * descriptor, the codes and the argument order.
 */
package com.torvizo.wkhelper.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteInterface extends IInterface {
	public void sendParams(int keyCode, long myValue, boolean myBool,
			float myFloat, double myDouble, String myString) throws RemoteException;
	public void sendCommand(int extraAction, int cmd, int keyCode, String text) throws RemoteException;
	public boolean isSupported(String action) throws RemoteException;
	public String getVersion() throws RemoteException;
	public String getDeviceName() throws RemoteException;
	public void disconnect() throws RemoteException;
	public String getPluginName() throws RemoteException;

	/**
	 * Implementers extend this class and supply the interface methods; the Binder base hands each
	 * incoming transaction to onTransact.
	 */
	public static abstract class RemoteInterfaceStub extends Binder implements RemoteInterface {
		/**
		 * Written as the interface token by every Proxy call, checked by enforceInterface, and
		 * used as the key for queryLocalInterface, so both processes must use this exact string.
		 */
		private static final String DESCRIPTOR = "com.torvizo.wkhelper.remoteplugin2.IRemoteInterface";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, for example getDeviceName is
		 * FIRST_CALL_TRANSACTION + 3; reordering them changes which method a peer built with the
		 * old numbering reaches.
		 */
		static final int TRANSACTION_sendParams = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getPluginVersion = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getDeviceName = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_isSupportedAction = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getPluginName = (IBinder.FIRST_CALL_TRANSACTION + 6);

		/**
		 * A null binder yields null; a same-process object is returned directly so calls skip
		 * parceling, and any other binder gets a Proxy.
		 */
		public static RemoteInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof RemoteInterface) {
				return (RemoteInterface) iin;
			}
			return new RemoteInterface.RemoteInterfaceStub.Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the descriptor query without enforceInterface, since that request carries no
			// token.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_sendParams: {
				// Consumes and checks the token that precedes the arguments, so it must run before
				// any read.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				long _arg1;
				_arg1 = data.readLong();
				boolean _arg2;
				// The boolean travels as an int; any nonzero value reads as true, matching the 1
				// or 0 written by Proxy.sendParams.
				_arg2 = (0 != data.readInt());
				float _arg3;
				_arg3 = data.readFloat();
				double _arg4;
				_arg4 = data.readDouble();
				String _arg5;
				_arg5 = data.readString();
				this.sendParams(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				// The no-exception header comes before any result because the proxy calls
				// readException before reading values.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendCommand: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				String _arg3;
				_arg3 = data.readString();
				this.sendCommand(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getPluginVersion: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getVersion();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getDeviceName: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getDeviceName();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getPluginName: {
				data.enforceInterface(DESCRIPTOR);
				String _result = this.getPluginName();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_disconnect: {
				data.enforceInterface(DESCRIPTOR);
				this.disconnect();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isSupportedAction: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.isSupported(_arg0);
				reply.writeNoException();
				// Encoded as 1 or 0; the proxy treats any nonzero value as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes not matched above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements RemoteInterface {
			/**
			 * Binder of the serving process; every call is sent through it and asBinder returns
			 * it.
			 */
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void sendParams(int keyCode, long myValue, boolean myBool,
					float myFloat, double myDouble, String myString) throws RemoteException {
				// Both parcels come from the shared pool and are recycled in the finally block,
				// even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyCode);
					_data.writeLong(myValue);
					_data.writeInt(myBool ? 1 : 0);
					_data.writeFloat(myFloat);
					_data.writeDouble(myDouble);
					_data.writeString(myString);
					// Flags 0 make the call synchronous, so it blocks until the remote onTransact
					// has filled the reply.
					mRemote.transact(TRANSACTION_sendParams, _data, _reply, 0);
					// Rethrows an exception recorded in the reply header; for void calls this is
					// the only content of the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void sendCommand(int extraAction, int cmd, int keyCode, String text)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(extraAction);
					_data.writeInt(cmd);
					_data.writeInt(keyCode);
					_data.writeString(text);
					mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Uses TRANSACTION_getPluginVersion, the code that onTransact routes to
					// getVersion.
					mRemote.transact(TRANSACTION_getPluginVersion, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getDeviceName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getDeviceName, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void disconnect() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_disconnect, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isSupported(String action) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(action);
					mRemote.transact(TRANSACTION_isSupportedAction, _data, _reply, 0);
					_reply.readException();
					// Reads the 1 or 0 written by onTransact for isSupported.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getPluginName() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getPluginName, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
