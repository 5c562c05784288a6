package com.alipay.android.app;

/**
 * Binder callback that the pay service (IAliPayService) is given through registerCallback.
 */
public interface IRemoteServiceCallback extends android.os.IInterface {

    public abstract static class Stub extends android.os.Binder implements IRemoteServiceCallback {
        private static final java.lang.String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteServiceCallback asInterface(android.os.IBinder obj) {
            if (obj == null)
                return null;
            android.os.IInterface localIInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localIInterface != null && (localIInterface instanceof IRemoteServiceCallback))
                return (IRemoteServiceCallback) localIInterface;
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRemoteServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
