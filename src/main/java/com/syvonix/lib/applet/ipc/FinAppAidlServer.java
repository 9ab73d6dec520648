/*
 * Defines a binder interface through which a client process reports applet lifecycle, page, menu
 * and analytics events to a server, and asks it for user info, the page stack and the opened apps
 * as maps. A caller gets a FinAppAidlServer from Stub.asInterface. When the binder belongs to the
 * same process, that is the Stub subclass itself. Otherwise it is a Proxy that flattens each
 * call's arguments into a Parcel, sends them under a transaction code and waits for the reply. On
 * the receiving side Stub.onTransact checks the interface token, reads the arguments back and
 * calls the matching abstract method. Proxy and onTransact share DESCRIPTOR and the TRANSACTION_
 * codes, so the write order in every Proxy method must mirror the read order in its case.
 */
package com.syvonix.lib.applet.ipc;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Each method is one transaction: a Stub subclass implements them, and Proxy forwards them across
 * processes. Only some methods declare RemoteException. The Proxy versions of the others can still
 * fail remotely, and they pass that failure on through sneakyThrow, so their callers may receive a
 * RemoteException that the compiler never asked them to handle.
 */
public interface FinAppAidlServer extends IInterface {

    /**
     * onPageLoaded, the lifecycle callbacks and onNavigationBarCloseButtonClicked each send a
     * single string, so their Proxy methods and Stub cases differ only in the transaction code.
     */
    void onPageLoaded(String appId);

    /**
     * itemIndex travels as a plain int with no range check on either side, so whatever value the
     * caller passes arrives at the server unchanged.
     */
    void onRegisteredMoreMenuItemClicked(String appId, int itemIndex);

    void onNavigationBarCloseButtonClicked(String appId);

    /**
     * The three process methods send FinAppProcess as a Parcelable preceded by an int presence
     * flag. A null process is carried as a lone 0 and arrives on the server as null.
     */
    void attachProcess(FinAppProcess process);

    void preloadProcess(FinAppProcess process);

    void releaseProcess(FinAppProcess process);

    void onAppStarted(String appId);

    void onAppEvent(String appId, int type, String event, String param) throws RemoteException;

    void onAppStopped(String appId) throws RemoteException;

    void onAppPaused(String appId);

    void onAppResumed(String appId);

    void onAppDestroyed(String appId);

    void addBookmark(String appId, String title, String href) throws RemoteException;

    /**
     * Returned maps travel through Parcel.writeMap on the server and readHashMap on the client.
     * Their keys and values must be types Parcel can write, and the caller always receives a
     * HashMap.
     */
    Map getUserInfo() throws RemoteException;

    /**
     * The bitmap crosses as a flagged Parcelable and the callback as a binder. The server
     * therefore receives a handle through which it can invoke the caller's ApiCallback object in
     * the caller's process.
     */
    void uploadSnapshot(String appId, Bitmap bitmap, ApiCallback callback) throws RemoteException;

    /**
     * Listeners are sent as binder handles rather than copies, so registering and unregistering
     * refer to the same object on the client side.
     */
    void registerListener(FinAppCallback callback) throws RemoteException;

    void unregisterListener(FinAppCallback callback);

    void registerCallback(String appId, ApiCallback callback);

    Map getPageStack();

    Map getOpenedApps();

    /**
     * trackAction has four overloads and trackEvent has two, and each overload has its own
     * transaction code. The receiving side can tell the argument layouts apart only by that code.
     * For example, the six-argument trackAction with a String name uses TRANSACTION_trackAction,
     * while the seven-argument one with a long before the data string uses
     * TRANSACTION_trackActionWithValue.
     */
    void trackAction(String appId, String page, int type, boolean flushImmediately, long time, String data, long interval);

    void trackEvent(String appId, String page, int type, boolean flushImmediately, String name, long interval);

    void trackEvent(String appId, String page, int type, boolean flushImmediately, String name, String group, long interval);

    void trackAction(String appId, String page, int type, boolean flushImmediately, String name, long interval);

    void trackAction(String appId, String page, int type, boolean flushImmediately, String name, String group, long interval);

    /**
     * Sends two strings followed by a long, with no boolean flag, unlike the track methods.
     */
    void updateDuration(String appId, String page, long interval);

    void trackAction(String appId, String page, int type, boolean flushImmediately, String name, String group, long interval, String title);

    /**
     * Server-side base class. A subclass supplies the interface methods, and Binder hands every
     * incoming transaction to onTransact, which decodes it into one of those calls. The same class
     * also hosts the static asInterface and the nested Proxy that clients use.
     */
    public static abstract class Stub extends Binder implements FinAppAidlServer {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks in
         * each case. Both ends must carry the same string, or every call fails that check.
         * queryLocalInterface matches against it, and INTERFACE_TRANSACTION reports it.
         */
        private static final String DESCRIPTOR = "com.syvonix.lib.applet.ipc.IFinAppAidlServer";
        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so preloadProcess is code 1 and
         * getOpenedApps is code 27. A code is the wire identity of its method: changing a number
         * makes peers built with the old numbering dispatch to the wrong method.
         */
        private static final int TRANSACTION_preloadProcess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_onAppResumed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_onAppStarted = (IBinder.FIRST_CALL_TRANSACTION + 2);
        private static final int TRANSACTION_onAppPaused = (IBinder.FIRST_CALL_TRANSACTION + 3);
        private static final int TRANSACTION_onAppDestroyed = (IBinder.FIRST_CALL_TRANSACTION + 4);
        private static final int TRANSACTION_releaseProcess = (IBinder.FIRST_CALL_TRANSACTION + 5);
        private static final int TRANSACTION_attachProcess = (IBinder.FIRST_CALL_TRANSACTION + 6);
        private static final int TRANSACTION_onAppEvent = (IBinder.FIRST_CALL_TRANSACTION + 7);
        private static final int TRANSACTION_addBookmark = (IBinder.FIRST_CALL_TRANSACTION + 8);
        private static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 9);
        private static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 10);
        private static final int TRANSACTION_onPageLoaded = (IBinder.FIRST_CALL_TRANSACTION + 11);
        private static final int TRANSACTION_updateDuration = (IBinder.FIRST_CALL_TRANSACTION + 12);
        private static final int TRANSACTION_getUserInfo = (IBinder.FIRST_CALL_TRANSACTION + 13);
        private static final int TRANSACTION_uploadSnapshot = (IBinder.FIRST_CALL_TRANSACTION + 14);
        private static final int TRANSACTION_getPageStack = (IBinder.FIRST_CALL_TRANSACTION + 15);
        /**
         * The WithValue, WithGroup and WithTitle suffixes name separate codes for the trackAction
         * and trackEvent overloads. The Java methods share names, so only these codes tell
         * onTransact which argument layout to read.
         */
        private static final int TRANSACTION_trackActionWithValue = (IBinder.FIRST_CALL_TRANSACTION + 16);
        private static final int TRANSACTION_trackAction = (IBinder.FIRST_CALL_TRANSACTION + 17);
        private static final int TRANSACTION_trackEventWithGroup = (IBinder.FIRST_CALL_TRANSACTION + 18);
        private static final int TRANSACTION_trackActionWithGroup = (IBinder.FIRST_CALL_TRANSACTION + 19);
        private static final int TRANSACTION_trackEvent = (IBinder.FIRST_CALL_TRANSACTION + 20);
        private static final int TRANSACTION_trackActionWithTitle = (IBinder.FIRST_CALL_TRANSACTION + 21);
        private static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 22);
        private static final int TRANSACTION_onRegisteredMoreMenuItemClicked = (IBinder.FIRST_CALL_TRANSACTION + 23);
        private static final int TRANSACTION_onAppStopped = (IBinder.FIRST_CALL_TRANSACTION + 24);
        private static final int TRANSACTION_onNavigationBarCloseButtonClicked = (IBinder.FIRST_CALL_TRANSACTION + 25);
        private static final int TRANSACTION_getOpenedApps = (IBinder.FIRST_CALL_TRANSACTION + 26);

        /**
         * Registering this object with attachInterface lets queryLocalInterface return it for
         * DESCRIPTOR. That is how asInterface skips creating a Proxy within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Turns a binder obtained elsewhere into this interface. A null binder yields null. A
         * same-process binder comes back as the implementing object, so its calls run directly
         * without parceling. Any other binder is wrapped in a new Proxy on every call.
         */
        public static FinAppAidlServer asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test keeps an object registered under the same descriptor but of
            // another type from being cast to this interface.
            if (iface != null && iface instanceof FinAppAidlServer)
                return (FinAppAidlServer) iface;
            return new Stub.Proxy(obj);
        }

        /**
         * Exposes the optional fallback that Proxy uses when the remote side reports that it did
         * not handle a code. It is null unless Proxy.sDefaultImpl has been assigned.
         */
        public static FinAppAidlServer getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                // Answers the framework's descriptor query. No interface token is checked here and
                // no arguments are read.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_preloadProcess: {
                    // Verifies the token the caller wrote with writeInterfaceToken. A mismatch
                    // throws before any argument is read, so a parcel meant for another interface
                    // never reaches the method.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the presence flag written by Proxy. A nonzero flag means a
                    // FinAppProcess follows and is rebuilt through its CREATOR; zero means the
                    // caller passed null and nothing follows.
                    Stub.this.preloadProcess(data.readInt() != 0 ? FinAppProcess.CREATOR.createFromParcel(data) : null);
                    // Marks the reply as successful, which is the header Proxy's readException
                    // expects before any result. If the method throws, this line is skipped.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppResumed: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onAppResumed(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onAppStarted(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onAppPaused(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppDestroyed: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onAppDestroyed(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_releaseProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.releaseProcess(data.readInt() != 0 ? FinAppProcess.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_attachProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.attachProcess(data.readInt() != 0 ? FinAppProcess.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates method arguments left to right, so these reads consume appId,
                    // type, event and param in exactly the order the Proxy wrote them. Reordering
                    // either side would shift every later field.
                    Stub.this.onAppEvent(data.readString(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addBookmark: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.addBookmark(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder handle and is wrapped back into a
                    // FinAppCallback. Calls the server makes on it reach the object living in the
                    // client process.
                    Stub.this.registerListener(FinAppCallback.FinAppCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.unregisterListener(FinAppCallback.FinAppCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPageLoaded: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onPageLoaded(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads two strings and then a long, matching the write order in
                    // Proxy.updateDuration.
                    Stub.this.updateDuration(data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The map is written after the success header, and Proxy reads it with
                    // readHashMap. Its entries must therefore be types that Parcel.writeMap
                    // accepts.
                    Map __result
                            = Stub.this.getUserInfo();
                    reply.writeNoException();
                    reply.writeMap(__result);
                    return true;
                }
                case TRANSACTION_uploadSnapshot: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads a string, then the presence flag with an optional Bitmap, then the
                    // callback binder, matching Proxy.uploadSnapshot. The binder comes after the
                    // Bitmap, so a wrong flag would misalign it.
                    Stub.this.uploadSnapshot(data.readString(), data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null, ApiCallback.ApiCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPageStack: {
                    data.enforceInterface(DESCRIPTOR);
                    Map __result = Stub.this.getPageStack();
                    reply.writeNoException();
                    reply.writeMap(__result);
                    return true;
                }
                case TRANSACTION_trackActionWithValue: {
                    data.enforceInterface(DESCRIPTOR);
                    // WithValue layout: string, string, int, flag, long, string, long. The flush
                    // flag is true for any nonzero int, so a peer writing 2 is still read as true.
                    Stub.this.trackAction(data.readString(), data.readString(), data.readInt(), 0 != data.readInt(), data.readLong(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackAction: {
                    data.enforceInterface(DESCRIPTOR);
                    // Plain layout: string, string, int, flag, string, long. The trackEvent case
                    // below reads the identical layout, so only the transaction code separates the
                    // two.
                    Stub.this.trackAction(data.readString(), data.readString(), data.readInt(), 0 == data.readInt() ? false : true, data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.trackEvent(data.readString(), data.readString(), data.readInt(), 0 == data.readInt() ? false : true, data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackActionWithGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    // The WithGroup layout adds a second string before the long. The
                    // trackEventWithGroup case reads the same layout.
                    Stub.this.trackAction(data.readString(), data.readString(), data.readInt(), 0 == data.readInt() ? false : true, data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackEventWithGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.trackEvent(data.readString(), data.readString(), data.readInt(), 0 == data.readInt() ? false : true, data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_trackActionWithTitle: {
                    data.enforceInterface(DESCRIPTOR);
                    // The WithTitle layout appends one more string after the long and reaches the
                    // eight-argument trackAction.
                    Stub.this.trackAction(data.readString(), data.readString(), data.readInt(), 0 == data.readInt() ? false : true, data.readString(), data.readString(), data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the first string and then the callback binder, in the order
                    // Proxy.registerCallback writes them.
                    Stub.this.registerCallback(data.readString(), ApiCallback.ApiCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRegisteredMoreMenuItemClicked: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onRegisteredMoreMenuItemClicked(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAppStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onAppStopped(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNavigationBarCloseButtonClicked: {
                    data.enforceInterface(DESCRIPTOR);
                    Stub.this.onNavigationBarCloseButtonClicked(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOpenedApps: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same pattern as getUserInfo: the success header first, then the map.
                    Map _result = Stub.this.getOpenedApps();
                    reply.writeNoException();
                    reply.writeMap(_result);
                    return true;
                }

                default: {
                    // Codes not listed here go to Binder's own handler. When that handler does not
                    // recognise a code it returns false, which Proxy treats as unhandled.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation that talks to a remote Stub. Every method follows one
         * pattern: obtain two Parcels, write the token and arguments, and transact synchronously.
         * If the remote reports the code unhandled, the call falls back to the default
         * implementation; otherwise the method reads the exception header and any result. Both
         * Parcels are recycled in finally.
         */
        public static class Proxy implements FinAppAidlServer {
            /**
             * Binder of the remote Stub, through which every call passes via transact. It is
             * public and not final, so each call uses whatever binder it holds at that moment.
             */
            public IBinder mRemote;
            /**
             * Optional local fallback shared by all Proxy instances; when set, it receives any
             * call whose transact returns false. Because it is static, one assignment affects
             * every Proxy in the process.
             */
            public static FinAppAidlServer sDefaultImpl;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void preloadProcess(FinAppProcess process) {
                try {
                    // Parcels come from a pool, and the finally block returns both even when
                    // transact or readException throws.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // Writes 1 followed by the flattened process, or 0 alone for null,
                        // mirroring the ternary read in onTransact.
                        if (process != null) {
                            _data.writeInt(1);
                            process.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        // Flags 0 makes this a two-way call: the thread blocks until the server's
                        // onTransact has returned and filled _reply. If the server process has
                        // died, transact throws a RemoteException.
                        boolean _status = mRemote.transact(TRANSACTION_preloadProcess, _data, _reply, 0);
                        // False means the remote did not handle this code. The call is then
                        // replayed on the default implementation, and _reply is not read because
                        // nothing was written to it.
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().preloadProcess(process);
                            return;
                        }
                        // Rethrows any exception the server side wrote into the reply. On success
                        // it just consumes the header written by writeNoException.
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    // A RemoteException from transact or readException leaves this undeclared
                    // method through sneakyThrow. The throw keyword only satisfies Java's flow
                    // rules, since sneakyThrow itself never returns.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void attachProcess(FinAppProcess process) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        if (process != null) {
                            _data.writeInt(1);
                            process.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        boolean _status = mRemote.transact(TRANSACTION_attachProcess, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().attachProcess(process);
                            return;
                        }

                        _reply.readException();
                    } finally {

                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void releaseProcess(FinAppProcess process) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        if (process != null) {
                            _data.writeInt(1);
                            process.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        boolean _status = mRemote.transact(TRANSACTION_releaseProcess, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().releaseProcess(process);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onAppStarted(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        // Every single-string lifecycle call follows this exact shape; only the
                        // code passed to transact changes.
                        boolean _status = mRemote.transact(TRANSACTION_onAppStarted, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onAppStarted(appId);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onAppEvent(String appId, int type, String message, String params) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        // Writes string, int, string, string, which the onAppEvent case reads back
                        // through left-to-right argument evaluation.
                        _data.writeInt(type);
                        _data.writeString(message);
                        _data.writeString(params);
                        boolean _status = mRemote.transact(TRANSACTION_onAppEvent, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onAppEvent(appId, type, message, params);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onAppStopped(String appId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    boolean _status = mRemote.transact(TRANSACTION_onAppStopped, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAppStopped(appId);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAppPaused(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        boolean _status = mRemote.transact(TRANSACTION_onAppPaused, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onAppPaused(appId);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onAppResumed(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        boolean _status = mRemote.transact(TRANSACTION_onAppResumed, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onAppResumed(appId);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onAppDestroyed(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        boolean _status = mRemote.transact(TRANSACTION_onAppDestroyed, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onAppDestroyed(appId);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void addBookmark(String appId, String title, String href) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(title);
                        _data.writeString(href);
                        // Three strings in a fixed order; the addBookmark case reads them back
                        // positionally, so swapping title and href on one side would swap them on
                        // the server.
                        boolean _status = mRemote.transact(TRANSACTION_addBookmark, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().addBookmark(appId, title, href);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void updateDuration(String appId, String path, long duration) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(path);
                        // The long follows the two strings, matching the updateDuration case.
                        _data.writeLong(duration);
                        boolean _status = mRemote.transact(TRANSACTION_updateDuration, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().updateDuration(appId, path, duration);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            /**
             * 获取用户信息
             */
            @Override
            public Map getUserInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_getUserInfo, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        // Returns the fallback's map directly, skipping the reply parcel entirely.
                        return Stub.getDefaultImpl().getUserInfo();
                    }
                    _reply.readException();
                    // Reads the map written by the Stub's writeMap. The Proxy's class loader
                    // resolves any Parcelable or Serializable values, so a class that loader
                    // cannot see fails here.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void uploadSnapshot(String appId, Bitmap bitmap, ApiCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        // The bitmap is written through its own writeToParcel after the flag.
                        // Binder caps transaction size, so an oversized parcel makes transact
                        // throw.
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Sends the callback's binder, or a null binder when no callback is given.
                    _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    boolean _status = mRemote.transact(TRANSACTION_uploadSnapshot, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().uploadSnapshot(appId, bitmap, callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(FinAppCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null) ?
                            callback.asBinder() : null));
                    // The listener binder is the only argument after the token, matching the
                    // registerListener case.
                    boolean _status = mRemote.transact(TRANSACTION_registerListener, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerListener(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(FinAppCallback callback) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                        // The binder must be the same object passed to registerListener for the
                        // server to match it, since only its binder identity is sent.
                        boolean _status = mRemote.transact(TRANSACTION_unregisterListener, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().unregisterListener(callback);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onPageLoaded(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        boolean _status = mRemote.transact(TRANSACTION_onPageLoaded, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onPageLoaded(appId);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void trackAction(String appId, String path, int action, boolean immediately, long value, String destination, long duration) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(path);
                        _data.writeInt(action);
                        // The boolean goes as int 1 or 0, and onTransact treats any nonzero value
                        // as true.
                        _data.writeInt(immediately ? 1 : 0);
                        _data.writeLong(value);
                        _data.writeString(destination);
                        _data.writeLong(duration);
                        boolean _status = mRemote.transact(TRANSACTION_trackActionWithValue, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().trackAction(appId, path, action, immediately, value, destination, duration);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void trackAction(String appId, String path, int action, boolean immediately, String destination, long duration) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(path);
                        _data.writeInt(action);
                        _data.writeInt(immediately ? 1 : 0);
                        _data.writeString(destination);
                        _data.writeLong(duration);
                        boolean _status = mRemote.transact(TRANSACTION_trackAction, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().trackAction(appId, path, action, immediately, destination, duration);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void trackEvent(String appId, String path, int action, boolean immediately, String destination, long duration) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(path);
                        _data.writeInt(action);
                        _data.writeInt(immediately ? 1 : 0);
                        _data.writeString(destination);
                        _data.writeLong(duration);
                        boolean _status = mRemote.transact(TRANSACTION_trackEvent, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().trackEvent(appId, path, action, immediately, destination, duration);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void trackAction(String appId, String path, int action, boolean immediately, String destination, String desc, long duration) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(path);
                        _data.writeInt(action);
                        _data.writeInt(immediately ? 1 : 0);
                        _data.writeString(destination);
                        _data.writeString(desc);
                        _data.writeLong(duration);
                        boolean _status = mRemote.transact(TRANSACTION_trackActionWithGroup, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().trackAction(appId, path, action, immediately, destination, desc, duration);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void trackEvent(String appId, String path, int action, boolean immediately, String destination, String desc, long duration) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(path);
                        _data.writeInt(action);
                        _data.writeInt(immediately ? 1 : 0);
                        _data.writeString(destination);
                        _data.writeString(desc);
                        _data.writeLong(duration);
                        boolean _status = mRemote.transact(TRANSACTION_trackEventWithGroup, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().trackEvent(appId, path, action, immediately, destination, desc, duration);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void trackAction(String appId, String path, int action, boolean immediately, String destination, String desc, long duration, String event) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeString(path);
                        _data.writeInt(action);
                        _data.writeInt(immediately ? 1 : 0);
                        _data.writeString(destination);
                        _data.writeString(desc);
                        _data.writeLong(duration);
                        _data.writeString(event);
                        boolean _status = mRemote.transact(TRANSACTION_trackActionWithTitle, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().trackAction(appId, path, action, immediately, destination, desc, duration, event);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void registerCallback(String path, ApiCallback callback) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(path);
                        _data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                        boolean _status = mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().registerCallback(path, callback);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onRegisteredMoreMenuItemClicked(String appId, int itemIndex) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        _data.writeInt(itemIndex);
                        boolean _status = mRemote.transact(TRANSACTION_onRegisteredMoreMenuItemClicked, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onRegisteredMoreMenuItemClicked(appId, itemIndex);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onNavigationBarCloseButtonClicked(String appId) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(appId);
                        boolean _status = mRemote.transact(TRANSACTION_onNavigationBarCloseButtonClicked, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onNavigationBarCloseButtonClicked(appId);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public Map getOpenedApps() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    Map _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        boolean _status = mRemote.transact(TRANSACTION_getOpenedApps, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getOpenedApps();
                        }
                        _reply.readException();
                        // The map is read with the Proxy's class loader, as in getUserInfo.
                        _result = _reply.readHashMap(getClass().getClassLoader());
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public Map getPageStack() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    Map _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        boolean _status = mRemote.transact(TRANSACTION_getPageStack, _data, _reply, 0);
                        if (!_status && Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getPageStack();
                        }
                        _reply.readException();
                        _result = _reply.readHashMap(getClass().getClassLoader());
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            /**
             * Rethrows a checked exception unchanged from methods that do not declare it.
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
