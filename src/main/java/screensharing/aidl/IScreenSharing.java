/*
 * Binder interface through which a client controls the screen-sharing service: it registers or
 * removes INotification callbacks, resumes or pauses sharing, and passes a new token.
 * ScreenSharingStub unpacks each incoming transaction, checking the interface token and reading
 * arguments in the order the proxy wrote them, then calls the matching abstract method.
 * ScreenSharingProxy does the reverse: it writes the token and arguments to a Parcel, makes a
 * blocking transact and rethrows any exception reported in the reply. Callbacks travel as binders
 * and are rebuilt with NotificationStub.asInterface.
 */
package screensharing.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScreenSharing extends IInterface {

    /**
     * A null callback is allowed to cross: the proxy writes a null binder, and asInterface turns
     * it back into null for the implementation.
     */
    void addListener(INotification callback) throws RemoteException;

    void removeListener(INotification callback) throws RemoteException;

    void resume() throws RemoteException;

    void pause() throws RemoteException;

    void renewToken(String token) throws RemoteException;

    /**
     * Service-side base class; subclasses implement the five operations and receive them through
     * onTransact.
     */
    abstract class ScreenSharingStub extends Binder implements IScreenSharing {
        public static final int DEFAULT_FLAGS = 0;

        public ScreenSharingStub() {
            // Makes a same-process queryLocalInterface with this descriptor return this object.
            this.attachInterface(this, "io.supportvector.screensharing.aidl.IScreenSharing");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Replies to descriptor queries with the string attached in the constructor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.supportvector.screensharing.aidl.IScreenSharing");
                    return true;
                }

                case TRANSACTION_addListener: {
                    data.enforceInterface("io.supportvector.screensharing.aidl.IScreenSharing");
                    // If the callback lives in this process, asInterface returns the original
                    // object; otherwise it wraps it in a NotificationProxy, so calls on it become
                    // transactions back to the client.
                    INotification notification = INotification.NotificationStub.asInterface(data.readStrongBinder());
                    this.addListener(notification);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_removeListener: {
                    data.enforceInterface("io.supportvector.screensharing.aidl.IScreenSharing");
                    // asInterface builds a new NotificationProxy on each call, so an
                    // implementation matching a removal against an earlier addListener has to
                    // compare asBinder() values rather than the wrapper objects.
                    INotification notification = INotification.NotificationStub.asInterface(data.readStrongBinder());
                    this.removeListener(notification);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_resume: {
                    data.enforceInterface("io.supportvector.screensharing.aidl.IScreenSharing");
                    // resume and pause carry no arguments; only the interface token is checked.
                    this.resume();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pause: {
                    data.enforceInterface("io.supportvector.screensharing.aidl.IScreenSharing");
                    this.pause();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_renewToken: {
                    data.enforceInterface("io.supportvector.screensharing.aidl.IScreenSharing");
                    // Yields null when the proxy wrote a null token.
                    String token = data.readString();
                    this.renewToken(token);
                    reply.writeNoException();
                    return true;
                }

            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper around the service binder; each method is a blocking round trip that
         * recycles its parcels in finally.
         */
        public static class ScreenSharingProxy implements IScreenSharing {
            public IBinder remote;

            public ScreenSharingProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void addListener(INotification callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.supportvector.screensharing.aidl.IScreenSharing");
                    // Sends the callback's binder so the service can call it back; null is passed
                    // through unchanged.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(TRANSACTION_addListener, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeListener(INotification callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.supportvector.screensharing.aidl.IScreenSharing");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(TRANSACTION_removeListener, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.supportvector.screensharing.aidl.IScreenSharing");
                    // Blocks until the service's resume returns; a RemoteException from a dead
                    // binder or a rethrown remote exception reaches the caller.
                    this.remote.transact(TRANSACTION_resume, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.supportvector.screensharing.aidl.IScreenSharing");
                    // Same round trip as resume, under the pause code.
                    this.remote.transact(TRANSACTION_pause, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void renewToken(String token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.supportvector.screensharing.aidl.IScreenSharing");
                    // Written after the token, matching the readString in onTransact.
                    data.writeString(token);
                    this.remote.transact(TRANSACTION_renewToken, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Numbering is positional from FIRST_CALL_TRANSACTION, so stub and proxy must use the same
         * table for each call to reach its matching case.
         */
        private static final int TRANSACTION_addListener = (FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_removeListener = (FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_resume = (FIRST_CALL_TRANSACTION + 2);
        private static final int TRANSACTION_pause = (FIRST_CALL_TRANSACTION + 3);
        private static final int TRANSACTION_renewToken = (FIRST_CALL_TRANSACTION + 4);
    }
}
