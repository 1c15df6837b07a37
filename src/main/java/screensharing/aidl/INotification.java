/*
 * Callback type that IScreenSharing.addListener registers, letting the service side push a status
 * code or a readiness signal back to a client. NotificationStub is the receiving end: onTransact
 * checks the interface token and dispatches each transaction code to the local notifyStatus or
 * onReady. asInterface hands a foreign binder to NotificationProxy, which writes the same token
 * and arguments into a Parcel and waits on transact. Stub and proxy must agree on the descriptor
 * string and the transaction codes.
 */
package screensharing.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotification extends IInterface {

    void notifyStatus(int status) throws RemoteException;

    void onReady() throws RemoteException;

    /**
     * Subclasses supply notifyStatus and onReady. Attaching the descriptor in the constructor is
     * what lets queryLocalInterface find this object for callers in the same process.
     */
    abstract class NotificationStub extends Binder implements INotification {

        /**
         * Zero means an ordinary two-way call rather than FLAG_ONEWAY, so transact blocks until
         * the reply arrives.
         */
        public static final int DEFAULT_FLAGS = 0;

        public NotificationStub() {
            this.attachInterface(this, "io.supportvector.screensharing.aidl.INotification");
        }

        /**
         * Returns the local implementation if the binder lives in this process, otherwise a proxy.
         */
        public static INotification asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns non-null only for a binder attached with this exact descriptor in this
            // process, so same-process calls skip parceling entirely.
            IInterface iInterface = obj.queryLocalInterface("io.supportvector.screensharing.aidl.INotification");
            if (iInterface != null && iInterface instanceof INotification) {
                return (INotification) iInterface;
            }
            return new NotificationProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries from the binder framework with the same string the
                // constructor attached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("io.supportvector.screensharing.aidl.INotification");
                    return true;
                }

                case TRANSACTION_onReady: {
                    // Reads the token written by writeInterfaceToken and throws SecurityException
                    // if it names a different interface.
                    data.enforceInterface("io.supportvector.screensharing.aidl.INotification");
                    this.onReady();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_notifyStatus: {
                    data.enforceInterface("io.supportvector.screensharing.aidl.INotification");
                    // Read in the same position the proxy wrote it, right after the token.
                    int notify = data.readInt();
                    this.notifyStatus(notify);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class NotificationProxy implements INotification {

            public IBinder remote;

            public NotificationProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void notifyStatus(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.supportvector.screensharing.aidl.INotification");
                    data.writeInt(status);
                    this.remote.transact(TRANSACTION_notifyStatus, data, reply, DEFAULT_FLAGS);
                    // Rethrows any exception the remote onTransact reported in the reply; a
                    // writeNoException marker lets it return normally.
                    reply.readException();
                } finally {
                    // In finally so both pooled parcels go back even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("io.supportvector.screensharing.aidl.INotification");
                    this.remote.transact(TRANSACTION_onReady, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Offsets from FIRST_CALL_TRANSACTION shared by stub and proxy; a peer built with
         * different offsets would dispatch a call to the wrong method.
         */
        private static final int TRANSACTION_notifyStatus = (FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_onReady = (FIRST_CALL_TRANSACTION + 1);

    }
}
