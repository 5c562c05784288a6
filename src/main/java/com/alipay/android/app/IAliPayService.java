/*
 * Defines a Binder IPC contract for a payment service with four calls: pay, getInfo, and
 * registering or unregistering a callback. A caller gets an implementation from Stub.asInterface.
 * In the same process that is the service object itself; otherwise it is a Proxy that writes the
 * interface token and arguments into a Parcel, sends them under a transaction code and reads back
 * the reply. On the service side, Stub.onTransact checks the token, reads the arguments in the
 * order the Proxy wrote them, calls the matching abstract method and writes the result. Both sides
 * must agree on the descriptor string, the transaction codes and the argument order.
 */
package com.alipay.android.app;

public interface IAliPayService extends android.os.IInterface {

    public abstract static class Stub extends android.os.Binder implements IAliPayService {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * onTransact, so a caller built against a different string fails that check; it is also
         * the answer to INTERFACE_TRANSACTION.
         */
        private static final java.lang.String DESCRIPTOR = "com.alipay.android.app.IAliPay";

        /**
         * Transaction codes name the method across the process boundary; Proxy and onTransact must
         * use the same number for each method, or calls land on the wrong method.
         */
        static final int TRANSACTION_getInfo = 2;

        static final int TRANSACTION_pay = 1;

        static final int TRANSACTION_registerCallback = 3;

        static final int TRANSACTION_unregisterCallback = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface returns
            // it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null; a binder that is local and implements the interface is returned
         * as is; anything else is wrapped in a Proxy that marshals each call.
         */
        public static IAliPayService asInterface(android.os.IBinder obj) {
            IAliPayService localIAliPayService = null;
            if (obj == null)
                return null;
            android.os.IInterface localIInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localIInterface != null && (localIInterface instanceof IAliPayService))
                localIAliPayService = (IAliPayService) localIInterface;
            else
                localIAliPayService = new Proxy(obj);
            return localIAliPayService;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            // Stays true for every code handled in the switch; only unknown codes take their
            // answer from Binder.onTransact.
            boolean result = true;
            String _arg0;
            String _arg1;
            String _result;
            switch (code) {
                // A descriptor query is answered without enforceInterface, since the caller is
                // asking which interface this is.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_pay: {
                    // The three strings are read in the order Proxy.pay writes them (orderInfo1,
                    // orderInfo2, callbackUrl); reading them in another order would hand pay the
                    // wrong fields.
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readString();
                    _arg1 = data.readString();
                    String _arg2 = data.readString();
                    _result = this.pay(_arg0, _arg1, _arg2);
                    // The no-exception header must come before the value, because the Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    _result = this.getInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    break;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null callback arrives as a null binder, and asInterface turns that into
                    // null, which registerCallback receives as is.
                    IRemoteServiceCallback _arg02 = IRemoteServiceCallback.Stub
                            .asInterface(data.readStrongBinder());
                    this.registerCallback(_arg02);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IRemoteServiceCallback _arg0x = IRemoteServiceCallback.Stub
                            .asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0x);
                    reply.writeNoException();
                    break;
                }
                default:
                    result = super.onTransact(code, data, reply, flags);
            }
            return result;
        }

        private static class Proxy implements IAliPayService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getInfo() throws android.os.RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they go back
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getInfo, _data, _reply, 0);
                    // Rethrows an exception reported by the service before any return value is
                    // read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String pay(String orderInfo1, String orderInfo2, String callbackUrl)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(orderInfo1);
                    _data.writeString(orderInfo2);
                    _data.writeString(callbackUrl);
                    // Flags 0 makes this a blocking two-way call: the thread waits until the
                    // service's pay returns.
                    mRemote.transact(Stub.TRANSACTION_pay, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(com.alipay.android.app.IRemoteServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing on asBinder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(com.alipay.android.app.IRemoteServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public String getInfo() throws android.os.RemoteException;

    public String pay(String orderInfo1, String orderInfo2, String callbackUrl)
            throws android.os.RemoteException;

    public void registerCallback(com.alipay.android.app.IRemoteServiceCallback callback)
            throws android.os.RemoteException;

    public void unregisterCallback(com.alipay.android.app.IRemoteServiceCallback callback)
            throws android.os.RemoteException;
}
