/*
 * Carries thirteen kinds of calls from one process to another over Binder, each with an optional
 * FinAppProcess plus strings, ints, flags or callback binders. A caller gets an implementation
 * from asInterface. In the same process that is the local stub itself; elsewhere it is a
 * FinAppCallbackProxy that writes the arguments into a Parcel and sends them with a numeric
 * transaction code. On the receiving side FinAppCallbackStub.onTransact reads the same values back
 * in the same order and calls the matching abstract method, which a subclass supplies. Proxy and
 * stub must agree on every code, on the descriptor string and on the field order, so any change
 * has to be made on both sides together.
 */
package com.syvonix.lib.applet.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both ends share this contract, and the transaction code and argument layout named below for each
 * method must stay identical in the proxy and in onTransact.
 */
public interface FinAppCallback extends IInterface {

    /**
     * Transaction code 5. The BitmapCallback crosses as its binder, so the receiver gets a handle
     * it can call back through rather than a copy of the object.
     */
    void addListener(FinAppProcess finAppProcess, BitmapCallback bitmapCallback);

    /**
     * Transaction code 13. The string is written after the process marker and read back in that
     * order.
     */
    void sendEvent(FinAppProcess finAppProcess, String reason);

    /**
     * Transaction code 9. Title is written before message and read in that order, so swapping the
     * two writes would swap the values the receiver sees.
     */
    void sendData(FinAppProcess finAppProcess, String title, String message);

    /**
     * Transaction code 6. Fields go as process, name, params, id and then the callback binder, and
     * the id is passed through unchanged.
     */
    void invokeCallback(FinAppProcess finAppProcess, String name, String params, int id, ApiCallback callback);

    /**
     * Transaction code 2. The boolean crosses as an int, 1 for true and 0 for false, and the
     * receiver reads any non-zero value as true.
     */
    void setStatus(FinAppProcess finAppProcess, String appInfo, boolean active);

    /**
     * Transaction code 10. It carries only the process marker and, when present, the process.
     */
    void notifyForeground(FinAppProcess finAppProcess);

    /**
     * Transaction code 3. The layout is the process followed by one string.
     */
    void dispatchEvent(FinAppProcess finAppProcess, String appInfo);

    /**
     * Transaction code 7, with the same layout as invokeCallback. It is sent without the one-way
     * flag, so despite the name the caller still waits until the receiver's method returns.
     */
    void requestDataAsync(FinAppProcess finAppProcess, String name, String params, int id, ApiCallback callback);

    /**
     * Transaction code 8, with the same layout as setStatus. It also blocks the caller until the
     * receiver returns.
     */
    void setStatusAsync(FinAppProcess finAppProcess, String appInfo, boolean hasNewVersion);

    /**
     * Transaction code 1. It carries nothing beyond the interface token.
     */
    void onCloseAll();

    /**
     * Transaction code 12. The layout is the process only.
     */
    void onProcessStopped(FinAppProcess finAppProcess);

    /**
     * Transaction code 4, the only method here that returns a value. The int is written after the
     * no-exception header.
     */
    int getState();

    /**
     * Transaction code 11. The layout is the process only.
     */
    void onProcessRelease(FinAppProcess finAppProcess);

    /**
     * A subclass implements the methods on the receiving side, and this Binder turns each incoming
     * transaction into a call on one of them.
     */
    public static abstract class FinAppCallbackStub extends Binder implements FinAppCallback {

        /**
         * Returns the fallback the proxy uses when transact reports that a code was not handled.
         * It stays null until FinAppCallbackProxy.defaultImpl is assigned.
         */
        public static FinAppCallback getDefaultImpl() {
            return FinAppCallbackStub.FinAppCallbackProxy.defaultImpl;
        }

        /**
         * Picks the cheapest way to talk to the object behind a binder: a direct reference when it
         * lives in this process, otherwise a new proxy.
         */
        public static FinAppCallback asInterface(IBinder binder) {
            // A null binder yields a null interface rather than a proxy that would fail on first
            // use.
            if (binder == null) {
                return null;
            }
            // The lookup only succeeds on a binder that registered this same descriptor through
            // the stub constructor in this process.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
            // A binder from another process has no local interface, so its calls must be
            // marshalled through a proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof FinAppCallback)) {
                return new FinAppCallbackProxy(binder);
            }
            // The object is in this process, so calls go straight to it with no Parcel or
            // transaction.
            return (FinAppCallback) queryLocalInterface;
        }

        public FinAppCallbackStub() {
            // Registering under the descriptor is what lets queryLocalInterface return this
            // object, so asInterface can skip the proxy for local callers.
            attachInterface(this, "com.syvonix.lib.applet.ipc.IFinAppCallback");
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so handing it to another process sends this object.
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // It starts null so that a 0 marker in the incoming data leaves the process argument
            // null.
            FinAppProcess finAppProcess = null;
            // Ordinary codes go to the switch, and the framework's descriptor query goes to the
            // else branch.
            if (i != INTERFACE_TRANSACTION) {
                switch (i) {
                    case 1:
                        // Reads the token the proxy wrote first and rejects the call if it names
                        // another interface. This also moves the read position past the token to
                        // the first argument.
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        onCloseAll();
                        // Writes the success header that the proxy's readException consumes. If
                        // onCloseAll throws, this step is never reached.
                        parcel2.writeNoException();
                        return true;
                    case 2:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        // A non-zero marker means the process fields follow, and 0 means the
                        // caller passed null. For example, a proxy call with a process writes 1
                        // and then the process, while one with null writes only 0, so the next
                        // read here is already the string.
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // Java evaluates arguments left to right, so the string is read before the
                        // flag, matching the proxy's write order. A flag written as 1 becomes
                        // true.
                        setStatus(finAppProcess, parcel.readString(), parcel.readInt() != 0);
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // The string follows the process, exactly as the dispatchEvent proxy
                        // writes it.
                        dispatchEvent(finAppProcess, parcel.readString());
                        parcel2.writeNoException();
                        return true;
                    case 4:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        // The method runs before anything is written, so the reply holds the
                        // header first and then the int, the order in which the proxy reads them.
                        int state = getState();
                        parcel2.writeNoException();
                        parcel2.writeInt(state);
                        return true;
                    case 5:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // The binder is turned into a BitmapCallback by that type's own
                        // asInterface before the implementation sees it.
                        addListener(finAppProcess, BitmapCallback.BitmapCallbackStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 6:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // Reads name, params, id and the callback binder in exactly the order the
                        // invokeCallback proxy writes them. Reordering either side would hand
                        // wrong values to the implementation.
                        invokeCallback(finAppProcess, parcel.readString(), parcel.readString(), parcel.readInt(), ApiCallback.ApiCallbackStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 7:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // The layout is the same as code 6 but the call goes to requestDataAsync.
                        // The reply header is written only after that method returns.
                        requestDataAsync(finAppProcess, parcel.readString(), parcel.readString(), parcel.readInt(), ApiCallback.ApiCallbackStub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        return true;
                    case 8:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // The layout matches code 2, but the call goes to setStatusAsync.
                        setStatusAsync(finAppProcess, parcel.readString(), parcel.readInt() != 0);
                        parcel2.writeNoException();
                        return true;
                    case 9:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // The first string read is the title and the second the message.
                        sendData(finAppProcess, parcel.readString(), parcel.readString());
                        parcel2.writeNoException();
                        return true;
                    case 10:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // After the optional process nothing else is read.
                        notifyForeground(finAppProcess);
                        parcel2.writeNoException();
                        return true;
                    case 11:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // Process-only layout, like codes 10 and 12.
                        onProcessRelease(finAppProcess);
                        parcel2.writeNoException();
                        return true;
                    case 12:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // Process-only layout, like codes 10 and 11.
                        onProcessStopped(finAppProcess);
                        parcel2.writeNoException();
                        return true;
                    case 13:
                        parcel.enforceInterface("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (parcel.readInt() != 0) {
                            finAppProcess = FinAppProcess.CREATOR.createFromParcel(parcel);
                        }
                        // The single string after the process becomes the reason.
                        sendEvent(finAppProcess, parcel.readString());
                        parcel2.writeNoException();
                        return true;
                    default:
                        // Unknown codes go to Binder's own handling, which returns false for codes
                        // it does not know. The proxy then sees transact return false.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                // Answers the descriptor query with the same string used by attachInterface and
                // enforceInterface.
                parcel2.writeString("com.syvonix.lib.applet.ipc.IFinAppCallback");
                return true;
            }
        }

        /**
         * On the caller side, each method packs its arguments into a request Parcel, sends it
         * through remote with its fixed code and reads the reply.
         */
        public static class FinAppCallbackProxy implements FinAppCallback {
            /**
             * This fallback is shared by every proxy. It is consulted only when transact returns
             * false, never when the call is handled or throws.
             */
            public static FinAppCallback defaultImpl;
            /**
             * The binder every transaction is sent through. It can belong to another process.
             */
            public IBinder remote;

            public FinAppCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder rather than the proxy, so passing this proxy onward
                // sends the original remote object.
                return this.remote;
            }

            /**
             * Sends code 5. The request holds the token, the process marker with the optional
             * process, and the callback binder.
             */
            @Override
            public void addListener(FinAppProcess finAppProcess, BitmapCallback bitmapCallback) {
                try {
                    // obtain2 carries the request and obtain receives the reply.
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        // The token must come first because the stub's enforceInterface reads it
                        // before any argument.
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        // Writes the presence marker that the stub's readInt check expects before
                        // the process fields.
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        // A null callback is sent as a null binder, keeping the field count the
                        // same.
                        obtain2.writeStrongBinder(bitmapCallback != null ? bitmapCallback.asBinder() : null);
                        // Flags 0 make transact wait for the receiver. True means the code was
                        // handled, and readException rethrows any exception the receiver reported.
                        // False with a defaultImpl repeats the same call on that object instead of
                        // reading the reply.
                        if (this.remote.transact(5, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().addListener(finAppProcess, bitmapCallback);
                        }
                    } finally {
                        // Both parcels are recycled even when the call throws, and neither may be
                        // touched after this.
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    // A RemoteException from transact, or an exception rebuilt by readException,
                    // leaves here without being wrapped.
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 13. For example, sendEvent(null, "r") writes the token, 0 and then "r".
             */
            @Override
            public void sendEvent(FinAppProcess finAppProcess, String str) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        obtain2.writeString(str);
                        if (this.remote.transact(13, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().sendEvent(finAppProcess, str);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 9 with title and then message after the process.
             */
            @Override
            public void sendData(FinAppProcess finAppProcess, String str, String str2) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        obtain2.writeString(str);
                        obtain2.writeString(str2);
                        if (this.remote.transact(9, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().sendData(finAppProcess, str, str2);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 6. The request is the token, the process marker with the optional
             * process, name, params, id and the callback binder.
             */
            @Override
            public void invokeCallback(FinAppProcess finAppProcess, String str, String str2, int i, ApiCallback apiCallback) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        obtain2.writeString(str);
                        obtain2.writeString(str2);
                        obtain2.writeInt(i);
                        obtain2.writeStrongBinder(apiCallback != null ? apiCallback.asBinder() : null);
                        if (this.remote.transact(6, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().invokeCallback(finAppProcess, str, str2, i, apiCallback);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 2. For example, setStatus(p, "x", true) writes the token, 1, p's fields,
             * "x" and 1, and the stub calls setStatus with an equivalent process, "x" and true.
             */
            @Override
            public void setStatus(FinAppProcess finAppProcess, String str, boolean z) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        obtain2.writeString(str);
                        // Booleans cross as ints because the stub decodes them with readInt() !=
                        // 0.
                        obtain2.writeInt(z ? 1 : 0);
                        if (this.remote.transact(2, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().setStatus(finAppProcess, str, z);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 10 with only the process marker and the optional process.
             */
            @Override
            public void notifyForeground(FinAppProcess finAppProcess) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        if (this.remote.transact(10, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().notifyForeground(finAppProcess);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 3 with the process and one string.
             */
            @Override
            public void dispatchEvent(FinAppProcess finAppProcess, String str) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        obtain2.writeString(str);
                        if (this.remote.transact(3, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().dispatchEvent(finAppProcess, str);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 7 with the same layout as invokeCallback. It still blocks until the reply
             * arrives.
             */
            @Override
            public void requestDataAsync(FinAppProcess finAppProcess, String str, String str2, int i, ApiCallback apiCallback) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        obtain2.writeString(str);
                        obtain2.writeString(str2);
                        obtain2.writeInt(i);
                        obtain2.writeStrongBinder(apiCallback != null ? apiCallback.asBinder() : null);
                        if (this.remote.transact(7, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().requestDataAsync(finAppProcess, str, str2, i, apiCallback);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 8 with the same layout as setStatus.
             */
            @Override
            public void setStatusAsync(FinAppProcess finAppProcess, String str, boolean z) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        obtain2.writeString(str);
                        obtain2.writeInt(z ? 1 : 0);
                        if (this.remote.transact(8, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().setStatusAsync(finAppProcess, str, z);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 1. With no process marker, the request is only the interface token.
             */
            @Override
            public void onCloseAll() {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (this.remote.transact(1, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().onCloseAll();
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 12 with the process only.
             */
            @Override
            public void onProcessStopped(FinAppProcess finAppProcess) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        if (this.remote.transact(12, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().onProcessStopped(finAppProcess);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 4 and returns the int from the reply.
             */
            @Override
            public int getState() {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        // When the code is not handled and a fallback exists, the fallback's value
                        // is returned directly and the reply parcel is never read.
                        if (!this.remote.transact(4, obtain2, obtain, 0) && FinAppCallbackStub.getDefaultImpl() != null) {
                            return FinAppCallbackStub.getDefaultImpl().getState();
                        }
                        // The header must be consumed before the int. Reading in the other order
                        // would return the header as the state.
                        obtain.readException();
                        return obtain.readInt();
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            /**
             * Sends code 11 with the process only.
             */
            @Override
            public void onProcessRelease(FinAppProcess finAppProcess) {
                try {
                    Parcel obtain;
                    Parcel obtain2 = Parcel.obtain();
                    obtain = Parcel.obtain();
                    try {
                        obtain2.writeInterfaceToken("com.syvonix.lib.applet.ipc.IFinAppCallback");
                        if (finAppProcess != null) {
                            obtain2.writeInt(1);
                            finAppProcess.writeToParcel(obtain2, 0);
                        } else {
                            obtain2.writeInt(0);
                        }
                        if (this.remote.transact(11, obtain2, obtain, 0) || FinAppCallbackStub.getDefaultImpl() == null) {
                            obtain.readException();
                        } else {
                            FinAppCallbackStub.getDefaultImpl().onProcessRelease(finAppProcess);
                        }
                    } finally {
                        obtain.recycle();
                        obtain2.recycle();
                    }
                } catch (Throwable th) {
                    throw sneakyThrow(th);
                }
            }

            // Rethrows checked exceptions such as RemoteException without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked, so the throwable is rethrown unchanged. At a call
                // site with no constraint, T is inferred as an unchecked type. The method never
                // returns, and its RuntimeException return type only lets callers write throw
                // sneakyThrow(th) so each branch ends in a throw.
                throw (T) thrown;
            }
        }
    }
}
