/*
 * Binder interface for sending one Bitmap, possibly null, across processes. The proxy writes the
 * interface token, a presence flag and, when present, the bitmap's parcel form under transaction
 * code 1. The stub's onTransact reads them back in the same order and calls onBitmap on the
 * receiving object. asInterface returns the local stub when the binder lives in this process and a
 * proxy otherwise.
 */
package com.syvonix.lib.applet.ipc;

public interface BitmapCallback extends android.os.IInterface {
    void onBitmap(android.graphics.Bitmap bitmap);

    public static abstract class BitmapCallbackStub extends android.os.Binder implements com.syvonix.lib.applet.ipc.BitmapCallback {
        private static final java.lang.String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IBitmapCallback";
        public static com.syvonix.lib.applet.ipc.BitmapCallback getDefaultImpl() {
            return BitmapCallbackProxy.sDefaultImpl;
        }

        public BitmapCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a binder from this process yields the stub itself, any other is wrapped
         * in a proxy.
         */
        public static com.syvonix.lib.applet.ipc.BitmapCallback asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof com.syvonix.lib.applet.ipc.BitmapCallback)) {
                return (com.syvonix.lib.applet.ipc.BitmapCallback) queryLocalInterface;
            }
            return new BitmapCallbackProxy(iBinder);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 is the only method: the flag read first decides whether a Bitmap is rebuilt from
         * the parcel, e.g. 0 delivers null without reading further. Other codes get Binder's
         * default handling.
         */
        public boolean onTransact(int i, android.os.Parcel parcel, android.os.Parcel parcel2, int i2) throws android.os.RemoteException {
            if (i == INTERFACE_TRANSACTION) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                onBitmap(parcel.readInt() != 0 ? (android.graphics.Bitmap) android.graphics.Bitmap.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                return true;
            }
        }

        public static class BitmapCallbackProxy implements com.syvonix.lib.applet.ipc.BitmapCallback {
            public static com.syvonix.lib.applet.ipc.BitmapCallback sDefaultImpl;
            public android.os.IBinder remote;

            public BitmapCallbackProxy(android.os.IBinder iBinder) {
                this.remote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.remote;
            }

            public void onBitmap(android.graphics.Bitmap bitmap) {
                try {
                    android.os.Parcel obtain = android.os.Parcel.obtain();
                    android.os.Parcel obtain2 = android.os.Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken(BitmapCallbackStub.DESCRIPTOR);
                        // The 1/0 flag precedes the bitmap so the stub knows whether bitmap data
                        // follows.
                        if (bitmap != null) {
                            obtain.writeInt(1);
                            bitmap.writeToParcel(obtain, 0);
                        } else {
                            obtain.writeInt(0);
                        }
                        // Waits for the reply; when the call is unhandled and a default
                        // implementation is set, that receives the same bitmap locally, otherwise
                        // readException surfaces the receiver's error.
                        if (!this.remote.transact(1, obtain, obtain2, 0) && BitmapCallbackStub.getDefaultImpl() != null) {
                            BitmapCallbackStub.getDefaultImpl().onBitmap(bitmap);
                        } else {
                            obtain2.readException();
                        }
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    // Lets a RemoteException escape a method that declares none.
                    throw sneakyThrow(thrown);
                }
            }

            // Rethrows a checked exception from a method that does not declare it.
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
