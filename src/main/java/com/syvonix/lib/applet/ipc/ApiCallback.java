/*
 * Binder interface through which the other side of an IPC link reports an outcome: success with a
 * string payload, cancellation or failure. The nested stub is extended by the receiving side and
 * turns incoming transactions 1, 2 and 3 into onSuccess, onFailure and onCancel. asInterface gives
 * callers either that local object or a proxy. The proxy sends each call as an interface token
 * plus arguments, waits for the reply and rethrows any exception the receiver wrote into it. Proxy
 * and stub must agree on codes, descriptor and the order of written values.
 */
package com.syvonix.lib.applet.ipc;

/**
 * 通用回调
 */
public interface ApiCallback extends android.os.IInterface {
    /**
     * 成功
     *
     * @param data 成功时返回给端上的数据
     */
    void onSuccess(String data);

    /**
     * 取消
     */
    void onCancel();

    /**
     * 失败
     */
    void onFailure() throws android.os.RemoteException;

    /**
     * Receiving end: subclasses implement the three callbacks, and the constructor registers this
     * object under the descriptor so asInterface in the same process can find it.
     */
    public static abstract class ApiCallbackStub extends android.os.Binder implements com.syvonix.lib.applet.ipc.ApiCallback {
        /**
         * Written as the token of every call and checked by enforceInterface; a mismatch makes the
         * receiving side reject the transaction.
         */
        private static final java.lang.String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IApiCallback";
        /**
         * Codes shared by stub and proxy; changing one side alone routes calls to the wrong
         * method.
         */
        static final int TRANSACTION_FAILURE = 2;
        static final int TRANSACTION_ON_CANCEL = 3;
        static final int TRANSACTION_ON_SUCCESS = 1;
        /**
         * Fallback used by the proxy when a transaction is not handled; null unless something sets
         * it.
         */
        public static com.syvonix.lib.applet.ipc.ApiCallback getDefaultImpl() {
            return ApiCallbackProxy.sDefaultImpl;
        }

        public ApiCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process already answers queryLocalInterface
         * with the stub, so calls stay direct Java calls; any other binder is wrapped in a proxy.
         */
        public static com.syvonix.lib.applet.ipc.ApiCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.syvonix.lib.applet.ipc.ApiCallback)) {
                return (com.syvonix.lib.applet.ipc.ApiCallback) queryLocalInterface;
            }
            return new ApiCallbackProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each known code checks the token, reads arguments in the order the proxy wrote them and
         * calls the method; the reply then carries a no-exception marker that the proxy's
         * readException consumes. Unknown codes get Binder's default handling, and
         * INTERFACE_TRANSACTION is answered with the descriptor.
         */
        public boolean onTransact(int i, android.os.Parcel parcel, android.os.Parcel parcel2, int i2) throws android.os.RemoteException {
            if (i != INTERFACE_TRANSACTION) {
                switch (i) {
                    case TRANSACTION_ON_SUCCESS:
                        parcel.enforceInterface(DESCRIPTOR);
                        onSuccess(parcel.readString());
                        break;
                    case TRANSACTION_FAILURE:
                        parcel.enforceInterface(DESCRIPTOR);
                        onFailure();
                        break;
                    case TRANSACTION_ON_CANCEL:
                        parcel.enforceInterface(DESCRIPTOR);
                        onCancel();
                        break;
                    default:
                        return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel2.writeNoException();
                return true;
            }
            parcel2.writeString(DESCRIPTOR);
            return true;
        }

        public static class ApiCallbackProxy implements com.syvonix.lib.applet.ipc.ApiCallback {
            public static com.syvonix.lib.applet.ipc.ApiCallback sDefaultImpl;
            public android.os.IBinder remote;

            public ApiCallbackProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the token then str, matching the stub's readString. Flags 0 make the call
             * wait for the reply. If transact returns false and a default implementation is set,
             * that serves the call locally; otherwise readException rethrows what the receiver
             * reported.
             */
            public void onSuccess(java.lang.String str) {
                try {
                    android.os.Parcel obtain = android.os.Parcel.obtain();
                    android.os.Parcel obtain2 = android.os.Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken(ApiCallbackStub.DESCRIPTOR);
                        obtain.writeString(str);
                        if (!this.remote.transact(ApiCallbackStub.TRANSACTION_ON_SUCCESS, obtain, obtain2, 0) && ApiCallbackStub.getDefaultImpl() != null) {
                            ApiCallbackStub.getDefaultImpl().onSuccess(str);
                        } else {
                            obtain2.readException();
                        }
                    } finally {
                        // Both parcels return to the pool even when transact or readException
                        // throws.
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    // The checked RemoteException is rethrown unchanged although onSuccess does
                    // not declare it.
                    throw sneakyThrow(thrown);
                }
            }

            public void onCancel() {
                try {
                    android.os.Parcel obtain = android.os.Parcel.obtain();
                    android.os.Parcel obtain2 = android.os.Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken(ApiCallbackStub.DESCRIPTOR);
                        if (!this.remote.transact(ApiCallbackStub.TRANSACTION_ON_CANCEL, obtain, obtain2, 0) && ApiCallbackStub.getDefaultImpl() != null) {
                            ApiCallbackStub.getDefaultImpl().onCancel();
                        } else {
                            obtain2.readException();
                        }
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Same sequence as onCancel, but this method declares RemoteException, so it passes
             * through without sneakyThrow.
             */
            public void onFailure() throws android.os.RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(ApiCallbackStub.DESCRIPTOR);
                    if (!this.remote.transact(ApiCallbackStub.TRANSACTION_FAILURE, obtain, obtain2, 0) && ApiCallbackStub.getDefaultImpl() != null) {
                        ApiCallbackStub.getDefaultImpl().onFailure();
                    } else {
                        obtain2.readException();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            // Rethrows a checked exception from a method that does not declare it.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
